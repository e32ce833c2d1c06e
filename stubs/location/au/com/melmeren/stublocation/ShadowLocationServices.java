package au.com.melmeren.stublocation;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Play services' fused location provider, which a Robolectric device lacks (its
 * tasks fail for want of the GMS app). A Robolectric shadow of LocationServices: the SDK's callers
 * get a fused client that answers like Play services with no fix known yet, and keeps the
 * LocationCallbacks and PendingIntents that the SDK registers until it removes them; the device's
 * fixes reach the callbacks through {@link #deliver}. Use it with
 * {@code @Config(shadows = ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")}.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {
    public static final List<LocationCallback> callbacks = new CopyOnWriteArrayList<>();
    public static final List<PendingIntent> pendingIntents = new CopyOnWriteArrayList<>();

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "FusedLocationProviderClient";
                    }
                    if (method.getName().equals("requestLocationUpdates") && args[1] instanceof LocationCallback
                            && !callbacks.contains(args[1])) {
                        callbacks.add((LocationCallback) args[1]);
                    } else if (method.getName().equals("requestLocationUpdates") && args[1] instanceof PendingIntent) {
                        pendingIntents.add((PendingIntent) args[1]);
                    } else if (method.getName().equals("removeLocationUpdates")) {
                        callbacks.remove(args[0]);
                        pendingIntents.remove(args[0]);
                    }
                    // Every call gets a task already complete with null, even one whose Play
                    // services task carries a value, such as getLocationAvailability.
                    return Tasks.forResult(null);
                });
    }

    /** A fused fix of the device, 10 m accurate. */
    public static Location fix(double latitude, double longitude, long time) {
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(time);
        return fix;
    }

    /** Hands a batch of the device's fixes to each registered callback, as Play services does. */
    public static void deliver(Location... fixes) {
        // Callbacks run at once on the caller's thread, unlike Play services, which posts to the
        // Looper or Executor given with the request; registered PendingIntents receive nothing.
        for (LocationCallback callback : callbacks) {
            callback.onLocationResult(LocationResult.create(List.of(fixes)));
        }
    }
}
