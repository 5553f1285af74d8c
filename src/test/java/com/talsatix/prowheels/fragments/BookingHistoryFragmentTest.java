/*
 * Books three appointments through the API, cancels every one except the middle date with the
 * cancel endpoint, and then opens Booking History from the drawer. It checks that the list holds
 * only the two cancelled bookings, with the latest date first. It reuses AppointmentFragmentTest's
 * static helpers, so its dates follow on from that class's days counter.
 */
package com.talsatix.prowheels.fragments;

import static com.talsatix.prowheels.fragments.AppointmentFragmentTest.book;
import static com.talsatix.prowheels.fragments.AppointmentFragmentTest.date;
import static com.talsatix.prowheels.fragments.AppointmentFragmentTest.openDrawerRow;
import static com.talsatix.prowheels.fragments.AppointmentFragmentTest.rowText;
import static com.talsatix.prowheels.fragments.AppointmentFragmentTest.shown;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.actvities.HomeActivity;
import com.talsatix.prowheels.models.AppointmentsList;

import java.util.Map;

import org.junit.Test;

/** Job 12: the booking history lists the user's cancelled (and past) appointments, newest first. */
public class BookingHistoryFragmentTest extends AppDriver {

    @Test
    public void listsCancelledAppointmentsNewestFirstAndNotUpcomingOnes() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1", "KA05MN4321");
        String first = date(), second = date(), third = date();
        book(mobile, first, "9:00-10:00", "299.0", 0, "", 0, 101);
        book(mobile, second, "10:00-11:00", "399.0", 0, "", 0, 201);
        book(mobile, third, "15:30-16:30", "4998.0", 0, "", 0, 402, 403);
        // appointmentNo is put into this map before each cancel, each time replacing the previous
        // number.
        Map<String, String> cancel = creds(mobile);
        for (AppointmentsList a : api().getappointment_details(creds(mobile)).execute().body().getAppointmentsList()) {
            // Bookings are matched by pick date, since each has its own; the one on second stays
            // booked.
            if (!a.getPickDate().equals(second)) {
                cancel.put("appointmentNo", a.getAppointmentNo());
                assertEquals("200", api().cancelappointment_details(cancel).execute().body().getStatusCode());
            }
        }
        HomeActivity home = signIn(mobile, "secret1");

        RecyclerView list = openDrawerRow(home, 5);
        assertEquals("Booking History", text(home.findViewById(com.talsatix.prowheels.R.id.toolbar_title)));
        // Only two rows appear: the booking that is still upcoming is not listed.
        assertEquals(2, list.getAdapter().getItemCount());
        // third has the latest date, so it comes first; its two service ids, 402 and 403, show as
        // two names joined by a slash.
        assertEquals("Cancelled KA05MN4321 Comprehensive Service/Wheel Alignment " + shown(third) + " 15:30-16:30 ₹4998.0", rowText(list, 0));
        assertEquals("Cancelled KA05MN4321 Exterior Foam Wash " + shown(first) + " 9:00-10:00 ₹299.0", rowText(list, 1));
    }
}
