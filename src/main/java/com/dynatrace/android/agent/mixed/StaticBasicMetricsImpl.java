/*
 * Immutable set of process-wide device and app facts, assembled with the nested Builder and read
 * through the StaticBasicMetrics getters. build copies the builder's current values into a new
 * instance, so one builder can produce several snapshots that differ only in what was set between
 * calls.
 */
package com.dynatrace.android.agent.mixed;

import androidx.annotation.Nullable;

import com.dynatrace.agent.metrics.AppVersion;
import com.dynatrace.agent.metrics.StaticBasicMetrics;

final class StaticBasicMetricsImpl implements StaticBasicMetrics {

    private final String deviceManufacturer;
    private final String deviceModelIdentifier;
    private final boolean deviceIsRooted;
    private final String osName;
    private final String osVersion;
    private final String bundle;
    private final AppVersion appVersion;

    /**
     * Private so that instances come only from Builder.build, which passes itself here.
     */
    private StaticBasicMetricsImpl(Builder builder) {
        deviceManufacturer = builder.deviceManufacturer;
        deviceModelIdentifier = builder.deviceModelIdentifier;
        deviceIsRooted = builder.deviceIsRooted;
        osName = builder.osName;
        osVersion = builder.osVersion;
        bundle = builder.bundle;
        appVersion = builder.appVersion;
    }

    @Override
    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    @Override
    public String getDeviceModelIdentifier() {
        return deviceModelIdentifier;
    }

    /**
     * Kotlin exposes the interface's deviceIsRooted property to Java as getDeviceIsRooted, because
     * only property names that start with is get an is-prefixed getter.
     */
    @Override
    public boolean getDeviceIsRooted() {
        return deviceIsRooted;
    }

    @Override
    public String getOsName() {
        return osName;
    }

    @Override
    public String getOsVersion() {
        return osVersion;
    }

    @Override
    public String getBundle() {
        return bundle;
    }

    @Nullable
    @Override
    public AppVersion getAppVersion() {
        return appVersion;
    }

    /**
     * Unset fields keep Java defaults: null for the strings and the app version, and false for
     * deviceIsRooted, so a builder that skips withDeviceIsRooted reports the device as not rooted.
     */
    static final class Builder {
        private String deviceManufacturer;
        private String deviceModelIdentifier;
        private boolean deviceIsRooted;
        private String osName;
        private String osVersion;
        private String bundle;
        private AppVersion appVersion;

        Builder withDeviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
            return this;
        }

        Builder withDeviceModelIdentifier(String deviceModelIdentifier) {
            this.deviceModelIdentifier = deviceModelIdentifier;
            return this;
        }

        Builder withDeviceIsRooted(boolean deviceIsRooted) {
            this.deviceIsRooted = deviceIsRooted;
            return this;
        }

        Builder withOsName(String osName) {
            this.osName = osName;
            return this;
        }

        Builder withOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        Builder withBundle(String bundle) {
            this.bundle = bundle;
            return this;
        }

        Builder withAppVersion(AppVersion appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        StaticBasicMetrics build() {
            return new StaticBasicMetricsImpl(this);
        }
    }
}
