/*
 * Checks that enrichment suppliers turn their sources into attribute name and value pairs. The
 * network supplier maps the active network's transport to a word, the time supplier reports a
 * start time and a duration, and the view supplier reports the view's id and name. Robolectric's
 * connectivity shadow stands in for the device network, so each transport can be set in turn.
 */
package com.dynatrace.agent.events.enrichment

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dynatrace.agent.metrics.NetworkMetricsProvider
import com.dynatrace.agent.view.ViewContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import kotlin.time.Duration.Companion.microseconds

@RunWith(RobolectricTestRunner::class)
class SuppliersTest {

    @Test
    fun networkTypeOfTheActiveNetworkBecomesItsWord() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val supplier = NetworkMetricsSupplier(NetworkMetricsProvider(context))
        // Transports that have a word of their own; Bluetooth has none and falls back to unknown.
        val words = mapOf(
            NetworkCapabilities.TRANSPORT_WIFI to "wifi",
            NetworkCapabilities.TRANSPORT_CELLULAR to "cell",
            NetworkCapabilities.TRANSPORT_ETHERNET to "wired",
            NetworkCapabilities.TRANSPORT_BLUETOOTH to "unknown",
        )
        for ((transport, word) in words) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            // Replacing the active network's capabilities each round means only the one transport
            // just added is present when supply reads it.
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)

            assertEquals(listOf(EnrichmentAttribute("network.connection.type", word)), supplier.supply())
        }

        // With no active network, the supplier reports unavailable instead of a transport word.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertEquals(listOf(EnrichmentAttribute("network.connection.type", "unavailable")), supplier.supply())
    }

    @Test
    fun timeAndViewAttributes() {
        // 1900 microseconds is 1.9 ms and is reported as 1, so the duration is in whole
        // milliseconds with the fraction dropped.
        val time = TimeMetricsSupplier(TimeMetrics(1_000L, 1_900.microseconds)).supply()
        val view = ViewContextSupplier(ViewContext("v1", "Home")).supply()

        assertEquals(listOf(EnrichmentAttribute("start_time", 1_000L), EnrichmentAttribute("duration", 1L)), time)
        assertEquals(listOf(EnrichmentAttribute("view.id", "v1"), EnrichmentAttribute("view.name", "Home")), view)
    }
}
