// Stand-in for the Google Play services library, for running the app under Robolectric.
// The app only fetches this object; it reads none of its members.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
