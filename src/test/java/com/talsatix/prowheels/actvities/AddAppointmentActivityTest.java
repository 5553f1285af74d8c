/*
 * Robolectric tests of the booking screen. Most tests sign up a fresh number through the API, sign
 * in through the app, and store the car type and name in preferences. They then open
 * AddAppointmentActivity with the service ids and total that CarServicesActivity would pass. The
 * helpers appointment and appointments read the field mobile, so signInNewUser must run first.
 * Bookings made straight through the API take slots or earn points, and results are checked on
 * screen and by reading the server's appointment and wallet lists back. Each booking date comes
 * from the static days counter, which advances by one per use.
 */
package com.talsatix.prowheels.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.models.AppointmentSendModel;
import com.talsatix.prowheels.models.AppointmentsList;
import com.talsatix.prowheels.models.RedeemPointsList;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: booking an appointment on AddAppointmentActivity, and the rules it checks. */
public class AddAppointmentActivityTest extends AppDriver {

    /** Days ahead for the next booking date: far out and apart from other runs' dates. */
    static long days = 400 + System.nanoTime() / 1000 % 3000;

    /**
     * The number signInNewUser signed up. appointment() and appointments() send it, so it is null
     * until signInNewUser has run.
     */
    String mobile;

    @Test
    public void bookingTakesCarLocationDateSlotCouponAndPickUpThroughTheOtp() throws Exception {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        // A GPS location taken just now; the map camera is later expected to centre on it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Grants both location permissions so the screen's location lookup is allowed.
        shadowOf((Application) context()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Takes the next unused date and advances days, so a later test in the same run books a
        // different day.
        String date = LocalDate.now().plusDays(days++).toString();
        signInNewUser("Sedan", "Honda City");
        // Two service ids joined by a comma, with their 498.0 total.
        AddAppointmentActivity booking = openBooking("101,103", "498.0");
        // Books 9:00-10:00 on the same date through the API first, so the slot list the app loads
        // later must leave that slot out.
        assertTrue(api().addappointment_details(appointment(date, "9:00-10:00", "299.0", 101), creds(mobile)).execute().isSuccessful());

        // The car field shows the registration number given at sign-up and cannot be edited.
        assertEquals("KA01AB1234", text(booking, R.id.edtcar));
        assertFalse(booking.findViewById(R.id.edtcar).isEnabled());
        assertEquals("498.0", text(booking, R.id.txtAmount));
        // The camera target equals the location set above.
        assertEquals(new LatLng(12.9716, 77.5946), booking.gMap.getCameraPosition().target);

        List<String> slots = pickDate(booking, date);
        // The spinner must hold exactly what get_time_slots returns for that date, in the same
        // order.
        assertEquals(Arrays.asList(api().getTimeSlots(mobile, "secret1", date).execute().body().getTimeSlots()), slots);
        assertFalse(slots.contains("9:00-10:00"));
        ((Spinner) booking.findViewById(R.id.spinnertime)).setSelection(slots.indexOf("12:00-13:00"));
        // Ticks the pick-up box, which shows up later as pickDrop 1 in the stored booking.
        booking.findViewById(R.id.checkboxSelect).performClick();
        type(booking, R.id.edtcupon, "FIRSTWASH");
        tap(booking, R.id.btnapply);
        // 74.7 is 15% of 498.0. The test waits because the coupon is checked by a server call.
        waitUntil("the discount", () -> text(booking, R.id.txtdiscount).equals("DiscountAmount : 74.7"));

        tap(booking, R.id.btnbook);
        // Book first opens VerifyBookOTP, and the OTP is read from the SMS line the server
        // printed.
        VerifyBookOTP verify = next(booking, VerifyBookOTP.class);
        type(verify, R.id.edtotp, otpSentTo(mobile));
        tap(verify, R.id.btngo);
        assertTrue(awaitMessage().startsWith("Your appointment is booked."));
        tapOk();
        // After OK, the OTP screen moves on to Home.
        next(verify, HomeActivity.class);

        // The assertion expects the app's booking at index 1, after the one made through the API.
        AppointmentsList booked = appointments().get(1);
        // Every field the app sent, joined with spaces: date, slot, location from the GPS reading,
        // pick-up flag, total, coupon, discount, car type and name from preferences, and
        // registration number.
        assertEquals(date + " 12:00-13:00 12.9716,77.5946 1 498.0 FIRSTWASH 74.7 Sedan Honda City KA01AB1234",
                booked.getPickDate() + " " + booked.getTimeSlot() + " " + booked.getLocation() + " " + booked.getPickDrop()
                        + " " + booked.getTotalAmt() + " " + booked.getCouponCode() + " " + booked.getDiscount()
                        + " " + booked.getCarType() + " " + booked.getCarName() + " " + booked.getCarRegNo());
        // The second service row holds 103, the second id in the extras.
        assertEquals("103", booked.getCarServicesList().get(1).getCarServiceId());
    }

    @Test
    public void couponDiscountIsAPercentCappedByMaxDiscountAndNoneUnderMinPurchase() throws Exception {
        signInNewUser("SUV", "Tata Nexon");
        AddAppointmentActivity booking = openBooking("102", "799.0");

        // WELCOME10 on 799.0 gives 79.9, which is 10%.
        applyCoupon(booking, "WELCOME10");
        waitUntil("10%", () -> text(booking, R.id.txtdiscount).equals("DiscountAmount : 79.9"));
        applyCoupon(booking, "SHINE20");
        // SHINE20 hides the discount line; the test's name says 799.0 falls under that coupon's
        // minimum purchase.
        waitUntil("under min purchase", () -> booking.findViewById(R.id.txtdiscount).getVisibility() == View.GONE);
        applyCoupon(booking, "FIRSTWASH");
        // At the 15% seen in the first test, FIRSTWASH would give 119.85 on 799.0, so the cap
        // brings it to 100.0. The line must also become visible again after SHINE20 hid it.
        waitUntil("max 100", () -> text(booking, R.id.txtdiscount).equals("DiscountAmount : 100.0")
                && booking.findViewById(R.id.txtdiscount).getVisibility() == View.VISIBLE);
        applyCoupon(booking, "NOSUCH");
        // An unknown code brings the server's message, and the discount line stays hidden.
        assertEquals("Invalid coupon code NOSUCH.", awaitMessage());
        assertEquals(View.GONE, booking.findViewById(R.id.txtdiscount).getVisibility());
    }

    @Test
    public void theTimePickerOutlivesTheScreenBeingRecreated() {
        ActivityController<AddAppointmentActivity> screen = Robolectric.buildActivity(AddAppointmentActivity.class,
                new Intent(context(), AddAppointmentActivity.class).putExtra("serviceId", "101").putExtra("totalAmt", "299.0")).setup();
        // Tapping the time field shows its picker as a dialog fragment.
        tap(screen.get(), R.id.edttime);
        idle();
        // After recreation the picker must still exist; the test finds it under the tag DatePicker
        // in the new activity's fragment manager.
        screen.recreate();
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag("DatePicker")).getDialog();
        // 9 hours and 5 minutes are written zero-padded, as 09:05.
        picker.updateTime(9, 5);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("09:05", text(screen.get(), R.id.edttime));
    }

    @Test
    public void aLastFixOlderThanFiveMinutesAsksForAFreshOne() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location old = new Location(LocationManager.GPS_PROVIDER);
        old.setLatitude(12.9716);
        old.setLongitude(77.5946);
        // One hour old, past the five minutes the test name allows, so getcurrentlatlng must ask
        // for updates instead of using it.
        old.setTime(System.currentTimeMillis() - 60 * 60 * 1000);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, old);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Utility.getcurrentlatlng(Robolectric.buildActivity(Activity.class).setup().get());
        // A registered update listener shows that a fresh location was requested.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void pointsFieldTakesNoMoreThanTheStoredPointsOrTheTotalAndTheBookingRedeemsThem() throws Exception {
        HomeActivity home = signInNewUser("SUV", "Toyota Innova Crysta");
        String date = LocalDate.now().plusDays(days++).toString();
        // Books services 402 and 403 for 7198.0 through the API; afterwards the wallet balance
        // checked below is 359.
        assertTrue(api().addappointment_details(appointment(date, "9:00-10:00", "7198.0", 402, 403), creds(mobile)).execute().isSuccessful());
        // Drawer row 2 opens the wallet, which stores the balance under PointRedem_Key; the test
        // waits for that value.
        row((RecyclerView) home.findViewById(R.id.drawerList), 2).performClick();
        waitUntil("the wallet", () -> "359".equals(prefs().getString("PointRedem_Key", null)));
        AddAppointmentActivity booking = openBooking("101", "299.0");
        // The booking screen labels the field with the stored balance.
        assertEquals("RedemPoints (359)", text(booking, R.id.txtredem));

        // 300 is within the 359 points but over the 299.0 total, so the total message appears and
        // the field is cleared.
        type(booking, R.id.edtredempoint, "300");
        assertEquals("Please enter less than equals total amount", awaitMessage());
        assertEquals("", text(booking, R.id.edtredempoint));
        tapOk();
        // 360 exceeds both limits, yet the points message appears, so the points check runs before
        // the total check.
        type(booking, R.id.edtredempoint, "360");
        assertEquals("Please enter less than equals redem points", awaitMessage());
        assertEquals("", text(booking, R.id.edtredempoint));
        tapOk();
        Dialog before = ShadowDialog.getLatestDialog();
        // 299 passes both checks: it stays in the field, and assertSame shows no new dialog
        // appeared.
        type(booking, R.id.edtredempoint, "299");
        assertEquals("299", text(booking, R.id.edtredempoint));
        assertSame(before, ShadowDialog.getLatestDialog());

        pickDate(booking, date);
        tap(booking, R.id.btnbook);
        VerifyBookOTP verify = next(booking, VerifyBookOTP.class);
        type(verify, R.id.edtotp, otpSentTo(mobile));
        tap(verify, R.id.btngo);
        assertTrue(awaitMessage().startsWith("Your appointment is booked."));
        String appointmentNo = appointments().get(1).getAppointmentNo();
        List<String> redeemed = new ArrayList<>();
        // Keeps only this appointment's negative entries, and exactly one, of -299, must be found.
        for (RedeemPointsList.RedeemPoints entry : api().getWalletHistory(creds(mobile)).execute().body().getRedeemPointsList()) {
            if (entry.getAppointmentNo().equals(appointmentNo) && entry.getPoints() < 0) {
                redeemed.add(entry.getDescription() + " " + entry.getPoints());
            }
        }
        assertEquals(Arrays.asList("Redeemed on appointment no. " + appointmentNo + " -299"), redeemed);
    }

    @Test
    public void aSlotTakenMeanwhileShowsTheServersMessage() throws Exception {
        String date = LocalDate.now().plusDays(days++).toString();
        signInNewUser("Hatchback", "Hyundai i20");
        AddAppointmentActivity booking = openBooking("101", "299.0");
        // Picks the third slot in the app. The next line books that same slot through the API, and
        // 201 confirms the API booking, so the app's attempt must fail.
        List<String> slots = pickDate(booking, date);
        ((Spinner) booking.findViewById(R.id.spinnertime)).setSelection(2);
        assertEquals("201", api().addappointment_details(appointment(date, slots.get(2), "299.0", 101), creds(mobile)).execute().body().getStatusCode());

        tap(booking, R.id.btnbook);
        VerifyBookOTP verify = next(booking, VerifyBookOTP.class);
        type(verify, R.id.edtotp, otpSentTo(mobile));
        tap(verify, R.id.btngo);
        // The server's message names both the slot and the date.
        assertEquals("The time slot " + slots.get(2) + " on " + date + " is already booked. Please pick another slot.", awaitMessage());
        tapOk();
        // After OK the OTP screen finishes without starting another screen, and the account still
        // holds only the API booking.
        assertTrue(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertEquals(1, appointments().size());
    }

    /** Signs a new user in and picks the car type as Home's car picker stores it. */
    private HomeActivity signInNewUser(String carType, String carName) throws Exception {
        mobile = newMobile();
        signUp(mobile, "secret1", "KA01AB1234");
        HomeActivity home = signIn(mobile, "secret1");
        // Stores the car type and name under the keys Home's car picker uses; the stored booking
        // later carries these values.
        prefs().edit().putString("carType_Key", carType).putString("carName_Key", carName).commit();
        return home;
    }

    /** Opens booking as CarServicesActivity does: comma-joined service ids and their total. */
    private AddAppointmentActivity openBooking(String ids, String total) {
        AddAppointmentActivity booking = open(AddAppointmentActivity.class, new Intent(context(), AddAppointmentActivity.class)
                .putExtra("serviceId", ids).putExtra("totalAmt", total).putExtra("isedit", false));
        // Runs the work the screen posted while starting.
        idle();
        return booking;
    }

    /** Taps the date field, sets the date in its picker and waits for the day's slots in the spinner. */
    private List<String> pickDate(AddAppointmentActivity booking, String date) {
        Spinner spinner = (Spinner) booking.findViewById(R.id.spinnertime);
        // Keeps the current adapter; a different adapter object marks that the day's slots have
        // arrived.
        SpinnerAdapter shown = spinner.getAdapter();
        tap(booking, R.id.edtdate);
        // Tapping the date field makes a DatePickerDialog the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate d = LocalDate.parse(date);
        // DatePickerDialog counts months from 0, so LocalDate's month of 1 to 12 is lowered by
        // one.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // Pressing the positive button sends the set date to the screen's listener.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(date, text(booking, R.id.edtdate));
        List<String> slots = new ArrayList<>();
        waitUntil("the slots", () -> spinner.getAdapter() != shown);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            slots.add((String) spinner.getAdapter().getItem(i));
        }
        return slots;
    }

    private void applyCoupon(AddAppointmentActivity booking, String code) {
        type(booking, R.id.edtcupon, code);
        tap(booking, R.id.btnapply);
    }

    /**
     * Builds a booking for the current mobile with fixed car fields, location 12.0,77.0, and the
     * given date, slot, total and service ids.
     */
    private AppointmentSendModel appointment(String date, String slot, String total, Integer... ids) {
        return new AppointmentSendModel("Tata Tiago", "KA01AB1234", "Hatchback", date, slot, "12.0,77.0", total, mobile,
                new ArrayList<>(Arrays.asList(ids)), "", 0, "", 0);
    }

    private List<AppointmentsList> appointments() throws Exception {
        // Reads the account's bookings back from the server with the stored credentials.
        return api().getappointment_details(creds(mobile)).execute().body().getAppointmentsList();
    }

}
