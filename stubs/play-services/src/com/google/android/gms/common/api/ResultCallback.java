// Stand-in for the Google Play services library, for running the app under Robolectric.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
