package com.google.android.gms.tagmanager;

import app.hits.Hit;

/** Stand-in for Play services tag manager's (not served) hit dispatcher: its result callbacks. */
public final class zzm {
    private zzm() {
    }

    /** Told how the dispatch of a hit ended: sent, failed for good, or failed for now. */
    public interface zza {
        void zza(Hit hit);

        void zzb(Hit hit);

        void zzc(Hit hit);
    }
}
