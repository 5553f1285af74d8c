/*
 * Books appointments straight through the API with book, signs in, and checks AppointmentFragment
 * from the drawer. It checks the row text, the edit screen a row opens, rebooking through
 * VerifyBookOTP and cancelling from a row's icon. The server's appointment and booking-history
 * endpoints are read afterwards to confirm each change. The static helpers date, book,
 * openDrawerRow, rowText and shown are also used by BookingHistoryFragmentTest. date advances the
 * shared days counter, so each call gives a later day than the last.
 */
package com.talsatix.prowheels.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.actvities.AddAppointmentActivity;
import com.talsatix.prowheels.actvities.HomeActivity;
import com.talsatix.prowheels.actvities.VerifyBookOTP;
import com.talsatix.prowheels.models.AppointmentSendModel;
import com.talsatix.prowheels.models.AppointmentsList;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 11: the user's booked appointments, editing one and cancelling one. */
public class AppointmentFragmentTest extends AppDriver {

    /** Days ahead for the next booking date: far out and apart from other runs' dates. */
    static long days = 400 + System.nanoTime() / 1000 % 3000;

    @Test
    public void listsBookedAppointmentsAndARowEditsItsBookingThroughTheOtp() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1", "KA05MN4321");
        // Each date() call is one day after the previous one, so first is always before second.
        String first = date(), second = date();
        // The first booking has pick-drop set to 1, coupon FIRSTWASH with a 59.7 discount, and
        // services 101 and 103; the second has one service, no pick-drop and no coupon.
        book(mobile, first, "10:00-11:00", "398.0", 1, "FIRSTWASH", 59.7, 101, 103);
        book(mobile, second, "14:30-15:30", "399.0", 0, "", 0, 201);
        HomeActivity home = signIn(mobile, "secret1");

        RecyclerView list = openDrawerRow(home, 1);
        // Two service ids show as two names joined by a slash, and the date appears in the form
        // shown returns.
        assertEquals("Booked KA05MN4321 Exterior Foam Wash/Tyre Polish " + shown(first) + " 10:00-11:00 ₹398.0", rowText(list, 0));
        assertEquals("Booked KA05MN4321 Interior Vacuum Cleaning " + shown(second) + " 14:30-15:30 ₹399.0", rowText(list, 1));

        row(list, 0).performClick();
        // peekNextStartedActivity leaves the intent queued, so next() below can still take it.
        assertEquals("Tata Tiago", shadowOf(home).peekNextStartedActivity().getStringExtra("carName"));
        AddAppointmentActivity edit = next(home, AddAppointmentActivity.class);
        // The edit screen is filled from the booking: date, car registration number, total, coupon
        // and the discount line.
        assertEquals(first + " KA05MN4321 398.0 FIRSTWASH DiscountAmount : 59.7", text(edit.findViewById(R.id.edtdate))
                + " " + text(edit.findViewById(R.id.edtcar)) + " " + text(edit.findViewById(R.id.txtAmount))
                + " " + text(edit.findViewById(R.id.edtcupon)) + " " + text(edit.findViewById(R.id.txtdiscount)));
        // The checkbox reflects the booking's pick-drop value of 1.
        assertTrue(((CheckBox) edit.findViewById(R.id.checkboxSelect)).isChecked());
        Spinner slots = (Spinner) edit.findViewById(R.id.spinnertime);
        // The booking's own slot is added after the free ones, so the wait polls the last item of
        // the adapter until it is that slot.
        waitUntil("the free slots and the appointment's own after them",
                () -> slots.getAdapter().getItem(slots.getAdapter().getCount() - 1).equals("10:00-11:00"));
        assertEquals("10:00-11:00", slots.getSelectedItem());
        // Selects 16:30-17:30 by its value, wherever it falls among the free slots.
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            if (slots.getAdapter().getItem(i).equals("16:30-17:30")) {
                slots.setSelection(i);
            }
        }
        tap(edit, R.id.btnbook);
        VerifyBookOTP verify = next(edit, VerifyBookOTP.class);
        type(verify, R.id.edtotp, otpSentTo(mobile));
        tap(verify, R.id.btngo);
        assertTrue(awaitMessage().endsWith(" has been updated."));
        tapOk();
        next(verify, HomeActivity.class);

        // Reads the bookings back through the API: there are still two, and the first keeps its
        // date, coupon and pick-drop but now has the new slot.
        List<AppointmentsList> booked = api().getappointment_details(creds(mobile)).execute().body().getAppointmentsList();
        assertEquals(2, booked.size());
        assertEquals(first + " 16:30-17:30 FIRSTWASH 1", booked.get(0).getPickDate() + " " + booked.get(0).getTimeSlot()
                + " " + booked.get(0).getCouponCode() + " " + booked.get(0).getPickDrop());
    }

    @Test
    public void theCancelIconCancelsTheAppointmentAndOkReturnsHome() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1", "KA05MN4321");
        String first = date(), second = date();
        book(mobile, first, "9:00-10:00", "299.0", 0, "", 0, 101);
        book(mobile, second, "11:00-12:00", "1299.0", 0, "", 0, 301);
        HomeActivity home = signIn(mobile, "secret1");

        RecyclerView list = openDrawerRow(home, 1);
        // The cancel icon of row 1 cancels the second booking, 11:00-12:00.
        row(list, 1).findViewById(R.id.imgcancel).performClick();
        assertTrue(awaitMessage().endsWith(" has been cancelled."));
        tapOk();
        // After OK, Home's fragment and title have replaced the appointment list.
        assertEquals("Home", text(home.findViewById(R.id.toolbar_title)));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment_GridView);

        List<AppointmentsList> booked = api().getappointment_details(creds(mobile)).execute().body().getAppointmentsList();
        assertEquals(1, booked.size());
        assertEquals(first, booked.get(0).getPickDate());
        // The cancelled booking now appears in booking history, with status Cancelled.
        AppointmentsList cancelled = api().getbookinghistory_details(creds(mobile)).execute().body().getAppointmentsList().get(0);
        assertEquals(second + " Cancelled", cancelled.getPickDate() + " " + cancelled.getStatus());
    }

    static String date() {
        // Uses the counter and then moves it on: with days at 400 this returns today plus 400 days
        // and leaves days at 401.
        return LocalDate.now().plusDays(days++).toString();
    }

    /** Books through the app's API as AddAppointmentActivity's booking sends it. */
    static void book(String mobile, String date, String slot, String total, int pickDrop, String coupon, double discount,
            Integer... ids) throws Exception {
        // Car name, registration number, car type and location are the same for every booking; the
        // mobile, date, slot, total, service ids, pick-drop, coupon and discount come from the
        // caller.
        AppointmentSendModel model = new AppointmentSendModel("Tata Tiago", "KA05MN4321", "Hatchback", date, slot,
                "12.9,77.6", total, mobile, new ArrayList<>(Arrays.asList(ids)), "", pickDrop, coupon, discount);
        // The add endpoint must answer with status code 201, or the setup fails before the screens
        // are opened.
        assertEquals("201", api().addappointment_details(model, creds(mobile)).execute().body().getStatusCode());
    }

    /** Taps a drawer row and waits for the list of the fragment it shows. */
    static RecyclerView openDrawerRow(HomeActivity home, int position) {
        row((RecyclerView) home.findViewById(R.id.drawerList), position).performClick();
        idle();
        // Position 2 (Wallet) shows its list in wallet_view; the other rows use recycler_view.
        RecyclerView list = (RecyclerView) home.findViewById(position == 2 ? R.id.wallet_view : R.id.recycler_view);
        waitUntil("the list", () -> list.getAdapter() != null);
        return list;
    }

    /** A row of the appointment lists: status, car reg no, services, date and slot, price. */
    static String rowText(RecyclerView list, int position) {
        View row = row(list, position);
        return text(row.findViewById(R.id.txtstatus)) + " " + text(row.findViewById(R.id.txtcarreg)) + " "
                + text(row.findViewById(R.id.txtcarservicename)) + " " + text(row.findViewById(R.id.txtdate)) + " "
                + text(row.findViewById(R.id.txtprice));
    }

    /** The date as the rows show it. */
    static String shown(String date) throws Exception {
        // Reparses the yyyy-MM-dd date into yyyy-MMM-dd in the default locale, for example
        // 2026-01-31 becomes 2026-Jan-31 in English.
        return new SimpleDateFormat("yyyy-MMM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
    }
}
