/*
 * Resolves a React Native promise with a map from each requested permission to granted, denied or
 * never_ask_again, built from the grant results and activity passed to invoke. The map is filled
 * in place, and the promise is resolved once after the loop.
 */
package permissions;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;

import java.util.ArrayList;

public final class PermissionsMapCallback implements Callback {
    public final WritableMap result;
    public final Promise promise;
    public final ArrayList permissions;

    public PermissionsMapCallback(ArrayList permissions, WritableNativeMap writableMap, Promise promise) {
        this.permissions = permissions;
        result = writableMap;
        this.promise = promise;
    }

    @Override
    public final void invoke(Object... args) {
        final int[] grantResults = (int[]) args[0];
        final PermissionAwareActivity activity = (PermissionAwareActivity) args[1];
        // Result i is paired with permission i, so both lists must be in the same order. An empty
        // result array marks every permission as not granted, and the activity then picks the
        // denial string.
        for (int i = 0; i < this.permissions.size(); i++) {
            String permission = (String) this.permissions.get(i);
            this.result.putString(permission, grantResults.length <= 0 || grantResults[i] != 0 ? activity.shouldShowRequestPermissionRationale(permission) ? "denied" : "never_ask_again" : "granted");
        }
        this.promise.resolve(this.result);
    }
}
