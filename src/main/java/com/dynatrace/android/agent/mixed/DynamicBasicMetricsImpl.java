/*
 * Immutable snapshot of per-event device readings, built through the nested Builder: callers chain
 * the with methods and then call build, which copies the builder's current values into a new
 * instance. A builder can be reused, and later setter calls do not change instances already built,
 * though the Location is shared by reference.
 */
package com.dynatrace.android.agent.mixed;

import android.location.Location;

import androidx.annotation.Nullable;

import com.dynatrace.agent.metrics.DynamicBasicMetrics;

final class DynamicBasicMetricsImpl implements DynamicBasicMetrics {

    private final int deviceScreenWidth;
    private final int deviceScreenHeight;
    private final int deviceScreenOrientation;
    private final int deviceBatteryLevel;
    private final Location geoLocation;

    /**
     * Reads the builder's fields directly, which is why the constructor is private and only build
     * calls it.
     */
    private DynamicBasicMetricsImpl(Builder builder) {
        deviceScreenWidth = builder.deviceScreenWidth;
        deviceScreenHeight = builder.deviceScreenHeight;
        deviceScreenOrientation = builder.deviceScreenOrientation;
        deviceBatteryLevel = builder.deviceBatteryLevel;
        geoLocation = builder.geoLocation;
    }

    @Override
    public int getDeviceScreenWidth() {
        return deviceScreenWidth;
    }

    @Override
    public int getDeviceScreenHeight() {
        return deviceScreenHeight;
    }

    @Override
    public int getDeviceScreenOrientation() {
        return deviceScreenOrientation;
    }

    @Override
    public int getDeviceBatteryLevel() {
        return deviceBatteryLevel;
    }

    @Nullable
    @Override
    public Location getGeoLocation() {
        return geoLocation;
    }

    /**
     * Fields that are never set keep Java defaults: screen sizes and battery level are 0 rather
     * than the -1 that means unknown, orientation is 0, which equals
     * Configuration.ORIENTATION_UNDEFINED, and the location is null.
     */
    static final class Builder {
        private int deviceScreenWidth;
        private int deviceScreenHeight;
        private int deviceScreenOrientation;
        private int deviceBatteryLevel;
        private Location geoLocation;

        Builder withDeviceScreenWidth(int deviceScreenWidth) {
            this.deviceScreenWidth = deviceScreenWidth;
            return this;
        }

        Builder withDeviceScreenHeight(int deviceScreenHeight) {
            this.deviceScreenHeight = deviceScreenHeight;
            return this;
        }

        Builder withDeviceScreenOrientation(int deviceScreenOrientation) {
            this.deviceScreenOrientation = deviceScreenOrientation;
            return this;
        }

        Builder withDeviceBatteryLevel(int deviceBatteryLevel) {
            this.deviceBatteryLevel = deviceBatteryLevel;
            return this;
        }

        /**
         * A null location is accepted and returned as is by getGeoLocation.
         */
        Builder withGeoLocation(Location geoLocation) {
            this.geoLocation = geoLocation;
            return this;
        }

        DynamicBasicMetrics build() {
            return new DynamicBasicMetricsImpl(this);
        }
    }
}
