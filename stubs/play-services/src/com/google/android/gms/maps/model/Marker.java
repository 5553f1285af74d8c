// Stand-in for the Google Play services library, for running the app under Robolectric.
// The app only declares a Marker field; it never gets one or calls a member.
package com.google.android.gms.maps.model;

public final class Marker {
    private Marker() {
    }
}
