/*
 * Task that gives a pending location request one second, then stops it and copies the last known
 * position into the shared params map under x-location.
 */
package auth.onelogin;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import app.util2.CoreUtils;

import java.util.Map;

/**
 * location fetcher task
 */
public final class LocationFetcher implements Runnable {
    public final LocationManager locationManager;
    public final Map params;

    public LocationFetcher(LocationManager locationManager, Map params) {
        this.locationManager = locationManager;
        this.params = params;
    }

    @Override
    public final void run() {
        try {
            // Blocks the running thread; an interrupt only cuts the wait short and the task goes
            // on.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LocationListener listener = CoreUtils.locationListener;
        if (listener != null) {
            locationManager.removeUpdates(listener);
            CoreUtils.locationListener = null;
        }
        // Uses the provider stored in CoreUtils.locationProvider. With no cached fix, params is
        // left unchanged; otherwise the entry looks like lat=1.5,lon=2.25.
        Location location = locationManager.getLastKnownLocation(CoreUtils.locationProvider);
        if (location != null) {
            params.put("x-location", "lat=" + location.getLatitude() + "," + "lon=" + location.getLongitude());
        }
    }
}
