/*
 * A single Java callback, so it can be a lambda. RemoteConfigCallback calls it with null after a
 * successful fetch.
 */
package au.com.melmeren.point.net.engine;

import androidx.annotation.Nullable;

/**
 * Answers ServiceManager.initialize: a null error means the SDK is initialized.
 */
public interface InitializationResultListener {
    void onInitializationFinished(@Nullable BDError error);
}
