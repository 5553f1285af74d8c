/*
 * Signs up and signs in a fresh number, picks a car through Home's car picker search, and opens
 * the first service tile. It then checks the MAIN and ADD ON lists in CarServicesActivity and the
 * intent that Book sends. Rows are laid out through row before any click, and a selection is made
 * either by clicking the row or by clicking its checkbox.
 */
package com.talsatix.prowheels.actvities;

import static com.talsatix.prowheels.fragments.HomeFragmentGridViewTest.openCarPicker;
import static com.talsatix.prowheels.fragments.HomeFragmentGridViewTest.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;

import java.util.Arrays;

import org.junit.Test;

/** Job 9: a service tile lists its MAIN and ADD ON services; Book takes one main and any add-ons. */
public class CarServicesActivityTest extends AppDriver {

    @Test
    public void tileListsServicesAndBookSendsOneMainWithAddOnsSummed() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret9", "KA09CS0009");
        HomeActivity home = signIn(mobile, "secret9");
        // Picks the first result of searching swift in the car picker; the service tiles then load
        // for that car.
        row(search(openCarPicker(home), "swift", 1), 0).performClick();
        GridView grid = home.findViewById(R.id.gridview);
        waitUntil("tiles", () -> grid.getAdapter() != null);
        // Tile 0 leads to service "1" for a Hatchback, as the next lines check.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        CarServicesActivity services = next(home, CarServicesActivity.class);
        assertEquals("Hatchback", services.getIntent().getStringExtra("carType"));
        assertEquals("1", services.getIntent().getStringExtra("serviceId"));
        RecyclerView mains = services.findViewById(R.id.recycler_view_main);
        RecyclerView addOns = services.findViewById(R.id.recycler_view_addon);
        waitUntil("services", () -> mains.getAdapter() != null && addOns.getAdapter() != null);
        assertRow(mains, 0, "Exterior Foam Wash", "₹ 299");
        assertRow(mains, 1, "Premium Wash", "₹ 549");
        assertRow(addOns, 0, "Tyre Polish", "₹ 99");
        assertRow(addOns, 1, "Dashboard Polish", "₹ 149");

        tap(services, R.id.btnbook);
        assertEquals("Please select car sevice", awaitMessage());
        tapOk();
        // An add-on alone still fails, because Book needs one main service.
        row(addOns, 0).performClick();
        tap(services, R.id.btnbook);
        assertEquals("Please select car sevice", awaitMessage());
        tapOk();

        row(mains, 0).performClick();
        // Checking Premium Wash after Exterior Foam Wash unchecks the first, so only one main
        // service stays checked.
        row(mains, 1).findViewById(R.id.checkboxSelect).performClick();
        assertEquals(false, checked(mains, 0));
        assertEquals(true, checked(mains, 1));
        // Both add-ons are now checked: the first one from the row click above.
        row(addOns, 1).findViewById(R.id.checkboxSelect).performClick();
        tap(services, R.id.btnbook);
        Intent book = shadowOf(services).getNextStartedActivity();
        assertEquals(AddAppointmentActivity.class.getName(), book.getComponent().getClassName());
        // The main service's id comes first. The add-on order is not fixed, so the rest are sorted
        // before comparing.
        String[] ids = book.getStringExtra("serviceId").split(",");
        assertEquals("102", ids[0]);
        Arrays.sort(ids, 1, ids.length);
        assertEquals("[102, 103, 104]", Arrays.toString(ids));
        // 797.0 is 549 + 99 + 149: the chosen main service plus both add-ons.
        assertEquals("797.0", book.getStringExtra("totalAmt"));
    }

    private static void assertRow(RecyclerView list, int position, String name, String price) {
        assertEquals(name, ((TextView) row(list, position).findViewById(R.id.txtcarservicename)).getText().toString());
        assertEquals(price, ((TextView) row(list, position).findViewById(R.id.txtprice)).getText().toString());
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.checkboxSelect)).isChecked();
    }
}
