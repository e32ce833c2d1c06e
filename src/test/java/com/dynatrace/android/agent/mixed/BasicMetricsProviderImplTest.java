/*
 * Checks that the metrics provider reads device, system and package facts once and caches them.
 * Screen size and orientation come from the current configuration each time they are asked for.
 * Robolectric's package manager shadow supplies the version, and a qualifiers string sets the
 * screen.
 */
package com.dynatrace.android.agent.mixed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.dynatrace.agent.metrics.AppVersion;
import com.dynatrace.agent.metrics.DynamicBasicMetrics;
import com.dynatrace.agent.metrics.StaticBasicMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BasicMetricsProviderImplTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void staticMetricsComeFromTheDeviceAndTheInstalledPackageOnce() {
        // Edits the package info Robolectric already holds for the app, so the provider reads
        // these values through the normal package manager.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.1";
        // The long version code and the version name together make up the app version.
        info.setLongVersionCode(7L);
        BasicMetricsProviderImpl provider = new BasicMetricsProviderImpl(app);

        StaticBasicMetrics metrics = provider.obtainStaticBasicMetrics();

        assertEquals(Build.MANUFACTURER, metrics.getDeviceManufacturer());
        assertEquals(Build.MODEL, metrics.getDeviceModelIdentifier());
        assertEquals("Android", metrics.getOsName());
        assertEquals(Build.VERSION.RELEASE, metrics.getOsVersion());
        assertEquals("au.com.melmeren.point", metrics.getBundle());
        assertEquals(new AppVersion(7L, "2.1"), metrics.getAppVersion());
        // A second call returns the same object, so static metrics are built once per provider.
        assertSame(metrics, provider.obtainStaticBasicMetrics());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-port-mdpi")
    public void dynamicMetricsReadScreenSizeAndOrientation() {
        DynamicBasicMetrics metrics = new BasicMetricsProviderImpl(app).obtainDynamicBasicMetrics();

        assertEquals(400, metrics.getDeviceScreenWidth());
        assertEquals(700, metrics.getDeviceScreenHeight());
        assertEquals(Configuration.ORIENTATION_PORTRAIT, metrics.getDeviceScreenOrientation());
    }
}
