/*
 * Supplies the agent's basic device and app metrics on Android. Static metrics are collected on
 * the first request and cached in a field for every later call on the same instance. These cover
 * manufacturer, model, rooted state, OS, package name and app version. Dynamic metrics are re-read
 * from the shared AndroidMetrics singleton on each call, after asking it to update. The
 * constructor attaches that singleton to the context before any read. Session details for internal
 * events are derived from the currently active session.
 */
package com.dynatrace.android.agent.mixed;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dynatrace.agent.metrics.AppVersion;
import com.dynatrace.agent.metrics.BasicMetricsProvider;
import com.dynatrace.agent.metrics.DynamicBasicMetrics;
import com.dynatrace.agent.metrics.SessionInformationMetrics;
import com.dynatrace.agent.metrics.StaticBasicMetrics;
import com.dynatrace.android.agent.RootDetector;
import com.dynatrace.android.agent.data.Session;
import com.dynatrace.android.agent.metrics.AndroidMetrics;
import com.dynatrace.android.agent.metrics.AppVersionTracker;
import com.dynatrace.android.agent.util.SdkVersionProviderImpl;
import com.dynatrace.android.lifecycle.activitytracking.metrics.ScreenMetrics;

public class BasicMetricsProviderImpl implements BasicMetricsProvider {


    @NonNull
    private final Context applicationContext;
    /**
     * Null until obtainStaticBasicMetrics first runs; after that it holds the single cached
     * snapshot.
     */
    private StaticBasicMetrics staticMetrics = null;

    public BasicMetricsProviderImpl(@NonNull final Context applicationContext) {
        this.applicationContext = applicationContext;
        // Attaches the shared singleton to the application context before any metrics are read
        // through it.
        AndroidMetrics.getInstance().attach(applicationContext);
    }

    @NonNull
    private StaticBasicMetrics collectStaticMetrics() {
        // Resolves the app version from the context, with an SDK version provider supplied to the
        // tracker.
        AppVersionTracker appVersionTracker = new AppVersionTracker(
                applicationContext,
                new SdkVersionProviderImpl()
        );
        final AppVersion appVersion = appVersionTracker.determineAppVersion();

        return new StaticBasicMetricsImpl.Builder()
                .withDeviceManufacturer(Build.MANUFACTURER)
                .withDeviceModelIdentifier(Build.MODEL)
                .withDeviceIsRooted(RootDetector.isDeviceRooted())
                .withOsName("Android")
                .withOsVersion(Build.VERSION.RELEASE)
                .withBundle(applicationContext.getPackageName())
                .withAppVersion(appVersion)
                .build();
    }

    @NonNull
    @Override
    public SessionInformationMetrics getSessionForInternalEvent() {
        Session session = Session.determineActiveSessionForInternalEvent();
        return SessionInformationGenerator.generate(session);
    }

    @Override
    public DynamicBasicMetrics obtainDynamicBasicMetrics() {
        AndroidMetrics androidMetrics = AndroidMetrics.getInstance();
        // Runs before the field reads below, so the values taken from the singleton are read after
        // this update.
        androidMetrics.updateCommonMetrics();
        @Nullable ScreenMetrics screenMetrics = androidMetrics.getScreenMetrics();
        return new DynamicBasicMetricsImpl.Builder()
                .withDeviceScreenWidth(screenMetrics == null ? -1 : screenMetrics.getScreenWidth())
                .withDeviceScreenHeight(screenMetrics == null ? -1 : screenMetrics.getScreenHeight())
                .withDeviceScreenOrientation(androidMetrics.deviceOrientation)
                .withDeviceBatteryLevel(androidMetrics.batteryLevel)
                .withGeoLocation(androidMetrics.mockDeviceLocation)
                .build();
    }

    @Override
    public StaticBasicMetrics obtainStaticBasicMetrics() {
        // The collection runs once per instance, and later calls return the same object without
        // re-reading device or version data.
        if (staticMetrics == null) {
            staticMetrics = collectStaticMetrics();
        }
        return staticMetrics;
    }
}
