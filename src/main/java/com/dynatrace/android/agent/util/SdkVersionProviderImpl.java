/*
 * Returns Build.VERSION.SDK_INT, the API level of the running device, for example 28 on Android 9.
 */
package com.dynatrace.android.agent.util;

import android.os.Build;

/**
 * The API level of the device the app runs on.
 */
public class SdkVersionProviderImpl implements SdkVersionProvider {
    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
