package com.google.android.gms.tagmanager;

import android.content.Context;

/** Stand-in for Play services tag manager's (not served) network client, bound to an app. */
public final class zzbx {
    final Context context;

    zzbx(Context context) {
        this.context = context;
    }
}
