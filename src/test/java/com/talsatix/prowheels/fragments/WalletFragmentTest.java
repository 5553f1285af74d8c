/*
 * Signs up a new mobile number, books twice for it through helpers shared with
 * AppointmentFragmentTest, then signs in and opens the wallet from the drawer. It checks the
 * points balance on screen and in shared preferences, and the rows of the points history.
 */
package com.talsatix.prowheels.fragments;

import static com.talsatix.prowheels.fragments.AppointmentFragmentTest.book;
import static com.talsatix.prowheels.fragments.AppointmentFragmentTest.date;
import static com.talsatix.prowheels.fragments.AppointmentFragmentTest.openDrawerRow;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.actvities.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Job 13: the wallet shows and stores the points left, and lists the points history. */
public class WalletFragmentTest extends AppDriver {

    @Test
    public void showsAndStoresPointsLeftAndListsThePointsHistoryNewestFirst() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1", "KA05MN4321");
        book(mobile, date(), "9:00-10:00", "7198.0", 0, "", 0, 402, 403);   // earns 5%: 359
        book(mobile, date(), "9:00-10:00", "299.0", 0, "", 0, 101);         // redeems 1, earns 14
        HomeActivity home = signIn(mobile, "secret1");

        // Opens the drawer row at position 2, which the assertions below expect to be the wallet
        // with its history list.
        RecyclerView history = openDrawerRow(home, 2);
        // 372 is the 359 earned on the first booking, minus the 1 redeemed and plus the 14 earned
        // on the second.
        assertEquals("372", text(home.findViewById(R.id.txt_points_left)));
        // The balance is also kept as a string under this preference key, and it must match the
        // screen.
        assertEquals("372", prefs().getString("PointRedem_Key", null));
        String today = new SimpleDateFormat("yyyy-MMM-dd").format(new Date());
        assertEquals(3, history.getAdapter().getItemCount());
        // Newest first: the second booking's earning heads the list, its redemption comes next and
        // the first booking's earning is last.
        assertEquals(today + " Earned 14", entry(history, 0));
        assertEquals(today + " Redeemed -1", entry(history, 1));
        assertEquals(today + " Earned 359", entry(history, 2));
        // The earn and redeem rows from the second booking must show the same appointment number.
        assertEquals(text(row(history, 0).findViewById(R.id.txt_appointmentNo)),
                text(row(history, 1).findViewById(R.id.txt_appointmentNo)));
    }

    /** A history row: date, the first word of its description, points. */
    private static String entry(RecyclerView history, int position) {
        View row = row(history, position);
        return text(row.findViewById(R.id.txt_date)) + " " + text(row.findViewById(R.id.txt_desc)).split(" ")[0]
                + " " + text(row.findViewById(R.id.txt_points));
    }
}
