/*
 * Static root check that returns true on the first sign found: the build tags contain test-keys,
 * or one of the listed su paths exists; otherwise it returns false.
 */
package com.dynatrace.android.agent;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or an su binary on one of
 * the usual paths.
 */
public final class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    private RootDetector() {
    }

    public static boolean isDeviceRooted() {
        // The null check keeps a build without tags from throwing; such a build goes straight to
        // the file checks.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
