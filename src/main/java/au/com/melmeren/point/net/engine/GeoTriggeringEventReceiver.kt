/*
 * Dispatches each broadcast to one of three abstract callbacks that a subclass implements. The
 * extras are checked in the order entry, exit, zone info. A broadcast carrying several of them
 * therefore reaches only the first match.
 */
package au.com.melmeren.point.net.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import au.com.melmeren.point.net.engine.event.GeoTriggerEvent

/**
 * Class for receiving geo-triggering events from the SDK: zone entries and exits, and updates of
 * the known zones, broadcast with the [ACTION_GEOTRIGGER] action.
 */
abstract class GeoTriggeringEventReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_GEOTRIGGER) return
        @Suppress("DEPRECATION")
        when {
            // If a present extra does not hold a GeoTriggerEvent, getParcelableExtra yields null.
            // Then no callback runs, and the later branches are not tried either, because the when
            // has already chosen this branch.
            intent.hasExtra(EXTRA_ZONE_ENTRY) ->
                intent.getParcelableExtra<GeoTriggerEvent>(EXTRA_ZONE_ENTRY)?.let { onZoneEntryEvent(it, context) }
            intent.hasExtra(EXTRA_ZONE_EXIT) ->
                intent.getParcelableExtra<GeoTriggerEvent>(EXTRA_ZONE_EXIT)?.let { onZoneExitEvent(it, context) }
            // The zone list is not in the broadcast; it is read from the SDK.
            intent.hasExtra(EXTRA_ZONE_INFO) ->
                onZoneInfoUpdate(ServiceManagerWorker.obtainInstance(context).getZones(), context)
        }
    }

    abstract fun onZoneInfoUpdate(zoneInfos: List<ZoneInfo>, context: Context)

    abstract fun onZoneEntryEvent(entryEvent: GeoTriggerEvent, context: Context)

    abstract fun onZoneExitEvent(exitEvent: GeoTriggerEvent, context: Context)

    companion object {
        // These strings are the contract between sender and receiver; both sides must use the same
        // values.
        const val ACTION_GEOTRIGGER = "io.bluedot.point.GEOTRIGGER"
        const val EXTRA_ZONE_ENTRY = "zoneEntry"
        const val EXTRA_ZONE_EXIT = "zoneExit"
        const val EXTRA_ZONE_INFO = "zoneInfo"
    }
}
