/*
 * A single Java callback, so a lambda can implement it.
 */
package au.com.melmeren.point.net.engine;

import androidx.annotation.Nullable;

/**
 * Answers ServiceManager.reset: a null error means the SDK was reset.
 */
public interface ResetResultReceiver {
    void onResetFinished(@Nullable BDError error);
}
