/*
 * Checks HomeActivity's navigation drawer for a freshly signed-up account: its eight rows and
 * their titles, the fragment and toolbar title each row leaves in container_body, and that Logout
 * clears the stored credentials and starts LoginActivity. A second test taps rows while offline
 * and expects the network-issue message once the requests fail, even after their screens have been
 * replaced. tapRow and assertShows hold the shared steps. They open the drawer without animation,
 * settle its closing slide, and read the fragment and title only after the main looper has run.
 */
package com.talsatix.prowheels.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.fragments.AppointmentFragment;
import com.talsatix.prowheels.fragments.BookingHistoryFragment;
import com.talsatix.prowheels.fragments.HomeFragment_GridView;
import com.talsatix.prowheels.fragments.WalletFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 7: the Home screen's toolbar and drawer. */
public class HomeActivityTest extends AppDriver {

    @Test
    public void drawerRowsOpenTheirScreensAndLogoutSignsOut() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret7", "KA07HM0007");
        HomeActivity home = signIn(mobile, "secret7");
        RecyclerView drawer = home.findViewById(R.id.drawerList);
        String[] titles = {"Home", "Appointment", "Wallet", "Advice", "Rate", "Booking History", "Support", "Logout"};
        // The count must equal the titles exactly, so a drawer row added or removed fails here
        // until the array is changed to match.
        assertEquals(titles.length, drawer.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(drawer, i).findViewById(R.id.title)).getText().toString());
        }
        assertShows(home, HomeFragment_GridView.class, "Home");

        tapRow(home, 1);
        assertShows(home, AppointmentFragment.class, "Appointment");
        tapRow(home, 2);
        assertShows(home, WalletFragment.class, "Wallet");
        tapRow(home, 5);
        assertShows(home, BookingHistoryFragment.class, "Booking History");
        // Rows 3, 4 and 6 (Advice, Rate, Support) open no screen of their own: each tap leaves the
        // fragment and title from row 5, Booking History.
        for (int noScreen : new int[] {3, 4, 6}) {
            tapRow(home, noScreen);
            assertShows(home, BookingHistoryFragment.class, "Booking History");
        }
        // Calls updateFragment directly with the position as the string "0" to return to Home
        // before logging out.
        home.updateFragment("0");
        assertShows(home, HomeFragment_GridView.class, "Home");

        // Row 7 is Logout.
        tapRow(home, 7);
        // A default of null makes these pass only if the keys are removed; a key set to an empty
        // string would still fail.
        assertNull(prefs().getString("UserName_Key", null));
        assertNull(prefs().getString("Password_Key", null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // isFinishing is true, so Home closes itself after it starts the login screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void screensLeftBeforeTheirAnswersComeStillTellTheNetworkIsDown() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret7", "KA07HM0007");
        HomeActivity home = signIn(mobile, "secret7");
        // Taken after signIn, so the sign-in itself still works and only the requests started by
        // the drawer rows are affected.
        offline();
        RecyclerView drawer = home.findViewById(R.id.drawerList);
        // Rows are clicked directly, with no idle between clicks, so each fragment is replaced
        // before its request can answer; the list ends on 0 so that Home is showing when the
        // failures come back.
        for (int position : new int[] {0, 1, 2, 5, 0}) {
            assertTrue(row(drawer, position).performClick());
        }
        idle();
        assertShows(home, HomeFragment_GridView.class, "Home");
        // Waits one second of wall-clock time for the failed requests to return; the message must
        // still appear although the screens that sent them are gone.
        long until = System.currentTimeMillis() + 1000;
        waitUntil("the failures", () -> System.currentTimeMillis() > until);
        assertEquals(home.getString(R.string.NETWORK_ISSUE), awaitMessage());
    }

    /** Opens the drawer, taps a row and checks the drawer has closed. */
    private static void tapRow(HomeActivity home, int position) {
        DrawerLayout layout = home.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once, without animating, so the row can be clicked
        // straight away.
        layout.openDrawer(GravityCompat.START, false);
        assertTrue(row(home.findViewById(R.id.drawerList), position).performClick());
        // The close slides; Robolectric draws no frames, so end the slide's time and step it by hand.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // After the clock jump, computeScroll moves the drawer's scroller to its end position.
        layout.computeScroll();
        idle();
        // The drawer must have closed after the row was tapped.
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
    }

    private static void assertShows(HomeActivity home, Class<?> fragment, String title) {
        // idle() runs pending main-looper work first, so the fragment transaction a tap queued is
        // applied before findFragmentById reads it.
        idle();
        // Compares exact classes, so a subclass of the expected fragment would fail.
        assertEquals(fragment, home.getSupportFragmentManager().findFragmentById(R.id.container_body).getClass());
        assertEquals(title, ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
