/*
 * Calls getCarListAPI from a bare activity twice, once against the server and once with no
 * network, and watches the dialogs it shows.
 */
package com.talsatix.prowheels.NetworkAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: API_Implementation.getCarListAPI(activity). */
public class API_ImplementationTest extends AppDriver {

    @Test
    public void carListLoadsWithoutAMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        API_Implementation.getCarListAPI(activity);
        // The call shows a progress dialog at once.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil("the answer", () -> !progress.isShowing());
        // Once the progress dialog closes it is still the latest dialog, so no message was shown.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void networkFailureShowsNetworkIssue() throws Exception {
        // offline points Retrofit at a closed port, so the call fails and the app shows its
        // NETWORK_ISSUE text.
        offline();
        API_Implementation.getCarListAPI(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(context().getString(R.string.NETWORK_ISSUE), awaitMessage());
    }
}
