/*
 * Process-wide holder of device readings. attach stores the application context,
 * updateCommonMetrics refreshes screen size, orientation and battery level from it, and readers
 * use the public fields or getScreenMetrics. Until the first update after attach, the screen
 * metrics are null and the other fields keep their initial values.
 */
package com.dynatrace.android.agent.metrics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.BatteryManager;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.dynatrace.android.lifecycle.activitytracking.metrics.ScreenMetrics;

/**
 * The device values shared by all events, read from Android by {@link #updateCommonMetrics()}
 * once a context is attached.
 */
public final class AndroidMetrics {

    private static final AndroidMetrics INSTANCE = new AndroidMetrics();

    private Context context;
    private ScreenMetrics screenMetrics;

    /** One of Configuration's ORIENTATION_ values. */
    public int deviceOrientation = Configuration.ORIENTATION_UNDEFINED;
    /** Battery charge in percent, -1 when unknown. */
    public int batteryLevel = -1;
    /** A location the app hands in for its events; null when it gives none. */
    public Location mockDeviceLocation;

    private AndroidMetrics() {
    }

    public static AndroidMetrics getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(Context context) {
        // Keeping the application context rather than the caller's stops an Activity passed here
        // from being retained by this singleton.
        this.context = context.getApplicationContext();
    }

    public synchronized void updateCommonMetrics() {
        // Without attach the call does nothing, and earlier values stay.
        if (context == null) {
            return;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenMetrics = new ScreenMetrics(displayMetrics.widthPixels, displayMetrics.heightPixels);
        deviceOrientation = context.getResources().getConfiguration().orientation;
        // The battery state is a sticky broadcast: registering no receiver just reads it.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 37 on scale 50 gives 37 * 100 / 50 = 74; a missing extra or a scale of 0
        // gives -1 instead of dividing by zero.
        batteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    @Nullable
    public synchronized ScreenMetrics getScreenMetrics() {
        return screenMetrics;
    }
}
