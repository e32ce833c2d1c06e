/*
 * Resolves a React Native promise with the outcome of a single-permission request, as one of the
 * strings granted, denied or never_ask_again.
 */
package permissions;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.PermissionAwareActivity;

public final class PermissionResultCallback implements Callback {
    public final Promise promise;
    public final String permission;

    public PermissionResultCallback(Promise promise, String permission) {
        this.promise = promise;
        this.permission = permission;
    }

    @Override
    public final void invoke(Object... args) {
        // Only the first result is read, and 0 is Android's granted code; an empty array counts as
        // not granted.
        final int[] grantResults = (int[]) args[0];
        // The activity is only needed when the permission was not granted
        promise.resolve(grantResults.length <= 0 || grantResults[0] != 0 ? ((PermissionAwareActivity) args[1]).shouldShowRequestPermissionRationale(permission) ? "denied" : "never_ask_again" : "granted");
    }
}
