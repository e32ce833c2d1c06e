/*
 * Carries a kind, an owner and an argument so one object can act as either a geo-triggering reset
 * callback or a location success listener. Each callback casts owner and argument to the types it
 * needs, so a dispatcher must be built with the pair its callback expects.
 */
package au.com.melmeren.point.net.engine;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

public final class ResultDispatcher implements OnSuccessListener, GeoTriggeringStatusListener {
   public final int kind;
   public final Object owner;
   public final Object argument;

   public ResultDispatcher(int kind, Object owner, Object argument) {
      this.kind = kind;
      this.owner = owner;
      this.argument = argument;
   }

   @Override
   public final void onGeoTriggeringResult(BDError error) {
      // Ignores kind and passes the reset result to the owning worker.
      ServiceManagerWorker.onResetFinished((ServiceManagerWorker)this.owner, (ResetResultReceiver)this.argument, error);
   }

   @Override
   public final void onSuccess(Object result) {
      PageEngine engine = (PageEngine)this.owner;
      SdkPreferences preferences = (SdkPreferences)this.argument;
      // The success result is cast to a Location before it is routed.
      Location location = (Location)result;
      // kind 0 goes to forwardLocation, and any other value to requestLocation.
      switch (kind) {
         case 0:
            engine.forwardLocation(preferences, location);
            return;
         default:
            engine.requestLocation(preferences, location);
            return;
      }
   }
}
