// Stand-in for Play services' FusedLocationProviderClient: answers from the platform
// LocationManager (its GPS, network and fused providers) instead of Google Play services.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
  /** getCurrentLocation answers null when no fix arrives within this time. */
  private static final long CURRENT_LOCATION_TIMEOUT_MS = 30_000L;

  private final LocationManager manager;
  private final Map<LocationCallback, LocationListener> listeners = new IdentityHashMap<>();

  FusedLocationProviderClient(Context context) {
    manager = (LocationManager)
        context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
  }

  /** The newest last-known fix of the device's providers; null when none has one. */
  public Task<Location> getLastLocation() {
    try {
      return Tasks.forResult(newestKnown());
    } catch (SecurityException e) {
      return Tasks.forException(e);
    }
  }

  /**
   * The last-known fix when there is one; otherwise the next fix the providers report, or null
   * if none comes within the timeout. Cancelling the token cancels the task.
   */
  public Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
    // In this stub the priority argument is ignored and any last-known fix is returned however old
    // it is, unlike Play services, which weighs priority and reuses only a recent cached fix.
    TaskCompletionSource<Location> source = new TaskCompletionSource<>(cancellationToken);
    try {
      Location known = newestKnown();
      if (known != null) {
        source.trySetResult(known);
        return source.getTask();
      }
      Handler main = new Handler(Looper.getMainLooper());
      LocationListener once = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
          manager.removeUpdates(this);
          main.removeCallbacksAndMessages(null); // this handler holds only the timeout
          source.trySetResult(location);
        }
      };
      for (String provider : updateProviders()) {
        manager.requestLocationUpdates(provider, 0L, 0f, once, Looper.getMainLooper());
      }
      Runnable timeout = () -> {
        manager.removeUpdates(once);
        source.trySetResult(null);
      };
      main.postDelayed(timeout, CURRENT_LOCATION_TIMEOUT_MS);
      cancellationToken.onCanceledRequested(() -> {
        main.removeCallbacksAndMessages(null);
        manager.removeUpdates(once);
      });
    } catch (SecurityException e) {
      source.trySetException(e);
    }
    return source.getTask();
  }

  /**
   * Delivers each fix of the GPS provider (and the network provider when enabled) to the callback
   * on the given looper. A callback already registered is registered anew. Throws
   * SecurityException without location permission.
   */
  public Task<Void> requestLocationUpdates(
      LocationRequest request, LocationCallback callback, Looper looper) {
    removeLocationUpdates(callback);
    LocationListener listener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
      }
    };
    for (String provider : updateProviders()) {
      // In this stub the request's priority is ignored and every present GPS provider plus an
      // enabled network provider is asked, unlike Play services, where priority chooses accuracy
      // and power use.
      manager.requestLocationUpdates(
          provider, request.getIntervalMillis(), 0f, listener, looper);
    }
    synchronized (listeners) {
      listeners.put(callback, listener);
    }
    return Tasks.forResult(null);
  }

  public Task<Void> removeLocationUpdates(LocationCallback callback) {
    LocationListener listener;
    synchronized (listeners) {
      listener = listeners.remove(callback);
    }
    if (listener != null) manager.removeUpdates(listener);
    return Tasks.forResult(null);
  }

  private Location newestKnown() {
    List<String> present = manager.getAllProviders();
    Location newest = null;
    // In this stub the newest fix by time across the platform providers is picked, unlike Play
    // services, whose last location comes from its own fused estimate.
    for (String provider : new String[] {
        LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
        LocationManager.FUSED_PROVIDER}) {
      if (!present.contains(provider)) continue;
      Location l = manager.getLastKnownLocation(provider);
      if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
    }
    return newest;
  }

  private List<String> updateProviders() {
    List<String> present = manager.getAllProviders();
    List<String> out = new ArrayList<>();
    if (present.contains(LocationManager.GPS_PROVIDER)) out.add(LocationManager.GPS_PROVIDER);
    if (present.contains(LocationManager.NETWORK_PROVIDER)
        && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      out.add(LocationManager.NETWORK_PROVIDER);
    }
    return out;
  }
}
