/*
 * Static helpers for logging, checking Google Play services, finding the current position and
 * testing whether today falls in a date range. getcurrentlatlng ties them together. It only looks
 * for a location when Play services is available, tries the fused provider first and GPSTracker
 * second, and stores any accepted coordinates in CurrentLatModel's static fields as well as
 * returning them.
 */
package com.talsatix.prowheels;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talsatix.prowheels.models.CurrentLatModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {
    public static void Log(String TAG, String Message) {
        Log.i(TAG, Message);
    }

    public static boolean checkPlayServices(Context context) {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS returns false; a recoverable status shows Play services'
        // own error dialog, and any other status shows a toast.
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                showErrorDialog(status, context);
            } else {
                Toast.makeText(context, "This device is not supported.", Toast.LENGTH_LONG).show();

            }
            return false;
        }
        return true;
    }


    static void showErrorDialog(int code, Context context) {
        // The context must be an Activity, since it is cast to one; 1 is the request code the
        // dialog reports back with.
        GooglePlayServicesUtil.getErrorDialog(code, (Activity) context,
                1).show();
    }

    public static String getcurrentlatlng(Context context) {
        // Returned unchanged when Play services is missing, no location is found, the GPS provider
        // is off, or latitude is exactly 0.
        String LatLong = "0.0,0.0";
        if (checkPlayServices(context)) {
            double lati = 0, longi = 0;
            FusedLocationService fusedLocationService = new FusedLocationService(context);
            // Returns whatever fix the new service already holds; when that is null, the
            // GPSTracker branch below is used instead.
            Location location = fusedLocationService.getLocation1();
            Log.i("VMA", "location " + location);

            if (location != null) {
                lati = location.getLatitude();
                longi = location.getLongitude();
                LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Coordinates are accepted only while the GPS provider is enabled, even though
                // they came from the fused provider.
                boolean enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (enabled) {
                    String Latitude = String.valueOf(lati).toString();
                    String Longitude = String.valueOf(longi).toString();
                    // Only latitude is tested: a latitude of 0.0 keeps the default, while for
                    // example 12.5 and 77.25 give "12.5,77.25".
                    if (!Latitude.equals("0.0") && !Latitude.equals("") &&
                            !Latitude.equals("null") && !Latitude.equals(null)) {
                        LatLong = Latitude + "," + Longitude;
                        CurrentLatModel.current_lati = Double.parseDouble(Latitude);
                        CurrentLatModel.current_longi = Double.parseDouble(Longitude);
                    }
                }
            } else {
                // creating GPS Class object
                GPSTracker gps = new GPSTracker(context);
                //check if GPS location can get
                if (gps.canGetLocation()) {
                    lati = gps.getLatitude();
                    longi = gps.getLongitude();
                    LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    boolean enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (enabled) {
                        String Latitude = String.valueOf(lati).toString();
                        String Longitude = String.valueOf(longi).toString();
                        Log.i("VMA", "GPS Tracker lat " + Latitude);
                        if (!Latitude.equals("0.0") && !Latitude.equals("") &&
                                !Latitude.equals("null") && !Latitude.equals(null)) {
                            LatLong = Latitude + "," + Longitude;
                            CurrentLatModel.current_lati = Double.parseDouble(Latitude);
                            CurrentLatModel.current_longi = Double.parseDouble(Longitude);
                        }
                    }
                }
            }
        }
        // Logs the shared latitude, which keeps its earlier value when this call accepted nothing.
        Log.i("VMA", "lat and lng " + CurrentLatModel.current_lati);
        return LatLong;
    }

    public static String currentDate() {

        // Formats today in the device's default time zone as year-month-day, the same pattern
        // compareTwoDateTimes parses.
        String DATEFORMAT1 = "yyyy-MM-dd";
        SimpleDateFormat sdf1 = new SimpleDateFormat(DATEFORMAT1);
        String LastUpdatedTime = "";

        LastUpdatedTime = sdf1.format(new Date());
        return LastUpdatedTime;
    }
    /**
     * Returns true when today lies between start and end, both inclusive and both in yyyy-MM-dd
     * form, so a start equal to today counts. An unparseable start or end is caught and yields
     * false.
     */
    public static boolean compareTwoDateTimes(String start, String end) {
        boolean flag = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date_current = sdf.parse(Utility.currentDate());
            Date date_end = sdf.parse(end);
            Date date_start = sdf.parse(start);
            if (date_current.compareTo(date_start) >= 0 && date_current.compareTo(date_end) <= 0) {
                Utility.Log("compareTwoDateTimes", "Date1 is after Date2");
                flag = true;
            } else {
                flag = false;
                Log.i("compareTwoDateTimes", "How to get here?");
            }

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return flag;
    }

}
