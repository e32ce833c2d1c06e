package com.google.android.gms.tagmanager;

import android.util.Log;

/** Stand-in for Play services tag manager's (not served) logger. */
public final class zzdi {
    private static final String TAG = "GoogleTagManager";

    private zzdi() {
    }

    /** A warning. */
    public static void zzab(String message) {
        Log.w(TAG, message);
    }

    /** An error. */
    public static void zzac(String message) {
        Log.e(TAG, message);
    }
}
