/*
 * Abstracts the API level so that callers such as AppVersionTracker can branch on it.
 */
package com.dynatrace.android.agent.util;

/**
 * Gives the Android API level that decides which platform calls are available.
 */
public interface SdkVersionProvider {
    int getSdkVersion();
}
