/*
 * Static wrapper that executes an OkHttp call synchronously on the calling thread; any IOException
 * from the call reaches the caller unchanged.
 */
package com.dynatrace.android.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Runs OkHttp calls for the app.
 */
public final class OkCallback {

    private OkCallback() {
    }

    /**
     * Runs the call on this thread and gives its response; the caller closes it.
     */
    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
