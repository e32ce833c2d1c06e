package com.google.android.gms.tagmanager;

/** Stand-in for Play services tag manager's (not served) source of a network client. */
public interface zzfw {
    zzbx zzgx();
}
