/*
 * Checks the Home fragment of a newly signed-in account: the GridView of five service tiles, the
 * three coupon pages in dealspager, and the car picker dialog opened from the car-type box.
 * Picking a car changes txtcartype and stores the car's type and name in preferences.
 * openCarPicker and search are public static helpers: one moves the clock forward and opens the
 * dialog, the other sets a query and polls the filtered RecyclerView. The second test uses them to
 * show the search ignores case and an empty query brings back all nine cars.
 */
package com.talsatix.prowheels.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.actvities.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 8: the Home screen's service tiles, car-type picker and today's deals. */
public class HomeFragmentGridViewTest extends AppDriver {

    @Test
    public void homeShowsTilesAndDealsAndStoresThePickedCarType() throws Exception {
        HomeActivity home = signedIn();
        GridView grid = home.findViewById(R.id.gridview);
        // The grid's adapter is set after the fragment loads, so it is polled until it is not
        // null.
        waitUntil("tiles", () -> grid.getAdapter() != null);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Car Wash", tileTitle(grid, 0));
        assertEquals("AC Service", tileTitle(grid, 4));

        ViewPager deals = home.findViewById(R.id.dealspager);
        // Also waits for more than one page view, since the coupon text is read from the pager's
        // child views.
        waitUntil("deals", () -> deals.getAdapter() != null && deals.getChildCount() > 1);
        assertEquals(3, deals.getAdapter().getCount());
        String shown = pageTexts(deals);
        // A ViewPager keeps only the pages near the current one as children, so the third page may
        // be missing at first; jumping to page 2 without animation creates it, and the text from
        // both passes is joined.
        deals.setCurrentItem(2, false);
        shown += pageTexts(deals);
        // Each sentence is looked for anywhere in the joined text, so the order of the child views
        // does not matter.
        assertTrue(shown.contains("Get 10.0 discount on minimum order of 500.0 rupees on Prowheels\n"
                + "Use Code WELCOME10 maximum discount 150.0"));
        assertTrue(shown.contains("Get 20.0 discount on minimum order of 1000.0 rupees on Prowheels\n"
                + "Use Code SHINE20 maximum discount 300.0"));
        assertTrue(shown.contains("Get 15.0 discount on minimum order of 0.0 rupees on Prowheels\n"
                + "Use Code FIRSTWASH maximum discount 100.0"));

        Dialog picker = openCarPicker(home);
        RecyclerView cars = search(picker, "verna", 1);
        row(cars, 0).performClick();
        // Picking a car closes the dialog.
        assertFalse(picker.isShowing());
        assertEquals("Hyundai Verna", ((TextView) home.findViewById(R.id.txtcartype)).getText().toString());
        // The car's type, Sedan, is stored next to its name.
        assertEquals("Sedan", prefs().getString("carType_Key", null));
        assertEquals("Hyundai Verna", prefs().getString("carName_Key", null));
    }

    @Test
    public void carSearchIgnoresCaseAndAnEmptyQueryShowsAllCars() throws Exception {
        Dialog picker = openCarPicker(signedIn());
        // An upper-case query still finds both Tata models.
        RecyclerView cars = search(picker, "TATA", 2);
        assertEquals("Tata Tiago", ((TextView) row(cars, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Tata Nexon", ((TextView) row(cars, 1).findViewById(R.id.tv_name)).getText().toString());
        // A query with no match leaves 0 rows, and an empty query brings all 9 back.
        search(picker, "zzz", 0);
        search(picker, "", 9);
    }

    private HomeActivity signedIn() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret8", "KA08HG0008");
        return signIn(mobile, "secret8");
    }

    /** Taps the car-type box (it ignores taps within 500 ms of start) and waits for the list. */
    public static Dialog openCarPicker(HomeActivity home) {
        // Moves the system clock forward one second so that the click below is not ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        home.findViewById(R.id.relativecartype).performClick();
        // Waits until there is a dialog and it holds card_recycler_view, so the dialog returned is
        // the car picker once its list has been created.
        waitUntil("the car picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.card_recycler_view) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the picker's search box and waits for the filtered rows. */
    public static RecyclerView search(Dialog picker, String query, int rows) {
        ((SearchView) picker.findViewById(R.id.searchview)).setQuery(query, false);
        RecyclerView cars = picker.findViewById(R.id.card_recycler_view);
        // The row count is polled until it equals the expected number, instead of being read just
        // once after setQuery.
        waitUntil(rows + " cars", () -> cars.getAdapter().getItemCount() == rows);
        return cars;
    }

    /** The coupon sentences of the pages the pager holds now. */
    private static String pageTexts(ViewPager deals) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < deals.getChildCount(); i++) {
            // A '|' after each page keeps the sentences of neighbouring pages apart in the joined
            // text.
            texts.append(((TextView) deals.getChildAt(i).findViewById(R.id.coupon_text)).getText()).append('|');
        }
        return texts.toString();
    }

    private static String tileTitle(GridView grid, int position) {
        // Asks the adapter for a new tile view with no view to reuse, so the grid itself does not
        // need to be laid out.
        View tile = grid.getAdapter().getView(position, null, grid);
        return ((TextView) tile.findViewById(R.id.txttitle)).getText().toString();
    }
}
