/*
 * Builds an AppVersion from the PackageInfo of the app's own package, using the provider's API
 * level to choose between the long and the int version code.
 */
package com.dynatrace.android.agent.metrics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.dynatrace.agent.metrics.AppVersion;
import com.dynatrace.android.agent.util.SdkVersionProvider;

/**
 * Reads the version of the installed app from the PackageManager.
 */
public class AppVersionTracker {

    private final Context context;
    private final SdkVersionProvider sdkVersionProvider;

    public AppVersionTracker(Context context, SdkVersionProvider sdkVersionProvider) {
        this.context = context;
        this.sdkVersionProvider = sdkVersionProvider;
    }

    /**
     * Gives null when the package is not installed.
     */
    @Nullable
    @SuppressWarnings("deprecation")
    public AppVersion determineAppVersion() {
        final PackageInfo info;
        try {
            // Flags 0 asks for no extra package details; only the version fields are read.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // The long version code (with its major part) exists from API 28 on.
        long versionCode = sdkVersionProvider.getSdkVersion() >= Build.VERSION_CODES.P
                ? info.getLongVersionCode() : info.versionCode;
        // The branch above follows the injected provider's level, not Build directly; versionName
        // may be null in PackageInfo and is passed on as is.
        return new AppVersion(versionCode, info.versionName);
    }
}
