/*
 * LocationListener that stops location updates once a fix arrives. On any location it unregisters
 * the listener kept in the shared CoreUtils.locationListener field and clears that field. The
 * provider and status callbacks do nothing.
 */
package auth.onelogin;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.util2.CoreUtils;

/**
 * location cleaner
 */
public final class LocationCleaner implements LocationListener {

    public final LocationManager locationManager;

    public LocationCleaner(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    @Override
    public final void onLocationChanged(Location location) {
        LocationListener locationListener = CoreUtils.locationListener;
        if (locationListener != null) {
            // The listener removed is the one stored in the shared field, which is not necessarily
            // this object.
            locationManager.removeUpdates(locationListener);
        }
        CoreUtils.locationListener = null;
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
