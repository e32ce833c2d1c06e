package com.google.android.gms.tagmanager;

import android.content.Context;

/** Stand-in for Play services tag manager's (not served) network client factory. */
public final class zzbb {
    private zzbb() {
    }

    public static zzbx zzg(Context context) {
        return new zzbx(context.getApplicationContext());
    }
}
