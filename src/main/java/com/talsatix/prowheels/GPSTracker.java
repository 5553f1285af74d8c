/*
 * Reads a location once, in the constructor, and keeps it. GPS is tried first and the network
 * provider only while nothing has been found, each only if it is enabled. A SecurityException from
 * a missing permission leaves no location.
 */
package com.talsatix.prowheels;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/*
 * Last known location from the GPS or network provider, for when the fused location has none.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Without a location both getters return 0.0, which is also a real coordinate, so check
        // canGetLocation() first.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }
}
