// Stand-in for the Google Play services library, for running the app under Robolectric.
// Places is only named when building a GoogleApiClient; no Places call is made.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");

    private Places() {
    }
}
