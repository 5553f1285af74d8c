/*
 * Obtains a device location through the Google Play services fused provider. The constructor
 * builds a high-accuracy request and starts connecting the API client. Once connected, onConnected
 * either takes a recent last-known fix or requests updates for about two seconds, and
 * onLocationChanged keeps the most accurate fix seen. The result lives in the location field,
 * which getLocation and getLocation1 return as it stands at call time; getLocation1 also checks
 * the device location settings asynchronously. The request object is static, so every new instance
 * replaces the one shared by all.
 */
package com.talsatix.prowheels;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FusedLocationService implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static LocationRequest locationRequest;
    Context locationActivity;
    /**
     * Updates are requested every 30 seconds (30000 ms) but accepted as often as every 5 seconds
     * (5000 ms).
     */
    private static final long INTERVAL = 1000 * 30;
    private static final long FASTEST_INTERVAL = 1000 * 5;
    private Location location;
    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
    private GoogleApiClient googleApiClient;
    /**
     * Accuracy radius in metres below which a fix is good enough and updates stop.
     */
    private static final float MINIMUM_ACCURACY = 50.0f;
    private static final long ONE_MIN = 1000 * 60;
    /**
     * A last-known fix younger than 5 minutes (300000 ms) is reused instead of requesting updates.
     */
    private static final long REFRESH_TIME = ONE_MIN * 5;

    public FusedLocationService(Context activity) {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        // Used for permission checks and, in getLocation1, cast to an Activity to show the
        // settings dialog.
        locationActivity = activity;

        Log.i("VMA", "FusedLocation Serverice");
        googleApiClient = new GoogleApiClient.Builder(activity).addApi
                (LocationServices.API).addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).build();
        Log.i("VMA", "FusedLocation Serverice googleApiClient " + googleApiClient);

        if (googleApiClient != null) {
            // connect is asynchronous and onConnected runs later, so the location field is still
            // null right after the constructor returns.
            googleApiClient.connect();
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                    addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Either fine or coarse permission is enough; with neither, nothing happens and location
        // stays unchanged.
        if (ActivityCompat.checkSelfPermission(locationActivity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(locationActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location location1 = fusedLocationProviderApi.getLastLocation(googleApiClient);
            Log.i("VMA", "FusedLocation Serverice onConnected currentLocation " + location1);

            // Example: a fix taken 2 minutes ago (120000 ms) is kept, while one taken 6 minutes
            // ago, or no fix at all, triggers fresh updates.
            if (location1 != null && System.currentTimeMillis() - location1.getTime() < REFRESH_TIME) {
                this.location = location1;

            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

                /*******************To remove the updating after 2sec**************************/
                ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
                scheduledExecutorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        fusedLocationProviderApi.removeLocationUpdates(googleApiClient, FusedLocationService.this);
                    }
                }, 2, TimeUnit.SECONDS);
                scheduledExecutorService.shutdown();
            }
            Log.i("VMA", "FusedLocation Serverice onConnected  " + location);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override

    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // A new fix replaces the stored one only if none is stored or its accuracy radius is
        // smaller. Example: an 80 m fix is stored first; a 30 m fix then replaces it and, being
        // under 50 m, stops updates; a later 90 m fix would be ignored.
        if (this.location == null || location.getAccuracy() < this.location.getAccuracy()) {
            this.location = location;
            if (this.location.getAccuracy() < MINIMUM_ACCURACY) {
                fusedLocationProviderApi.removeLocationUpdates(googleApiClient, this);
            }
        }
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Returns the stored fix immediately; the settings check completes later in the callback and
     * does not change the returned value.
     */
    public Location getLocation1() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.
                checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();

                final LocationSettingsStates state = result.getLocationSettingsStates();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    // When settings need changing, the system dialog is launched on the activity
                    // with request code 1000, and its result arrives in that activity's
                    // onActivityResult.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:


                        try {
                            Activity context = (Activity) locationActivity;
                            // Show the dialog by calling startResolutionForResult().

                            status.startResolutionForResult(context, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
        Log.i("VMA", "FusedLocation Serverice location1  " + location);
        return location;
    }

    public static void disconnect() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.addLocationRequest(null);
        builder.setAlwaysShow(false);
    }
}
