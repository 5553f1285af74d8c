/*
 * Opens ShowCarsListActivity by itself and waits for its car adapter. It then types a query into
 * the SearchView and checks the two rows that remain by their tv_name text. Tapping the second of
 * them must lead to HomeActivity.
 */
package com.talsatix.prowheels.actvities;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;

import org.junit.Test;

/** Job 14: the cars list the host starts; search narrows it and a row opens Home. */
public class ShowCarsListActivityTest extends AppDriver {

    @Test
    public void carListFiltersBySearchAndARowOpensHome() {
        ShowCarsListActivity screen = open(ShowCarsListActivity.class);
        RecyclerView cars = screen.findViewById(R.id.cars_recycler_view);
        // The adapter is set some time after the screen opens, so it is polled until it is not
        // null.
        waitUntil("the cars", () -> cars.getAdapter() != null);
        assertEquals(9, cars.getAdapter().getItemCount());

        ((SearchView) screen.findViewById(R.id.searchview)).setQuery("hyundai", false);
        // The filtered count is polled rather than read once: the 9 cars narrow to the 2 Hyundai
        // models, in list order.
        waitUntil("the filter", () -> cars.getAdapter().getItemCount() == 2);
        assertEquals("Hyundai i20", name(cars, 0));
        assertEquals("Hyundai Verna", name(cars, 1));
        // Tapping the Hyundai Verna row must start HomeActivity, which next() picks up.
        row(cars, 1).performClick();
        next(screen, HomeActivity.class);
    }

    private static String name(RecyclerView cars, int position) {
        return ((TextView) row(cars, position).findViewById(R.id.tv_name)).getText().toString();
    }
}
