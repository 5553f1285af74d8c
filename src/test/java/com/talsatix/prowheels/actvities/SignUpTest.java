/*
 * Walks sign-up from LoginActivity's link through SignupActivity, VerifyOTPActivity and
 * SignupNextActivity, using toVerifyScreen to reach the OTP screen with a new number each time.
 * The long test fills the form with a car picked from a searchable dialog and with three dates
 * from DatePickerDialogs. It then proves the account exists by calling the auth endpoint directly.
 * The other tests check each screen's validation messages, which appear one at a time in a fixed
 * field order. Helpers lay out the picker's RecyclerView before its rows are counted or clicked.
 */
package com.talsatix.prowheels.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.models.LoginModel;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2, 3 and 5: sign-up from the launcher's link through the OTP screen and the form. */
public class SignUpTest extends AppDriver {

    @Test
    public void signUpLinkSendsAnOtpAndShowsTheNumber() {
        String mobile = newMobile();
        VerifyOTPActivity verify = toVerifyScreen(mobile);

        assertEquals(mobile, text(verify, R.id.mobileno));
        // The returned code is discarded; the call only checks that a code can be read for this
        // number.
        otpSentTo(mobile);
        // The typed number is kept in preferences under MobileNo_Key.
        assertEquals(mobile, prefs().getString("MobileNo_Key", null));
    }

    @Test
    public void resendSendsANewOtpThatOpensTheSignUpForm() {
        String mobile = newMobile();
        VerifyOTPActivity verify = toVerifyScreen(mobile);
        String first = otpSentTo(mobile);

        tap(verify, R.id.resend);
        // Polls until the code for this number differs from the first, so the code typed next is
        // the resent one.
        waitUntil("a second SMS", () -> !first.equals(otpSentTo(mobile)));
        type(verify, R.id.edtotp, otpSentTo(mobile));
        tap(verify, R.id.btngo);

        // Without the forgot flag, the OTP screen leads to the sign-up form rather than to
        // ConfirmPasswordActivity.
        next(verify, SignupNextActivity.class);
    }

    @Test
    public void signUpFormWithSearchedCarAndDatesCreatesTheAccountAndOpensLogin() throws Exception {
        String mobile = newMobile();
        VerifyOTPActivity verify = toVerifyScreen(mobile);
        type(verify, R.id.edtotp, otpSentTo(mobile));
        tap(verify, R.id.btngo);
        SignupNextActivity form = next(verify, SignupNextActivity.class);

        RecyclerView cars = openCarPicker(form);
        // All 9 cars are listed before the search; the query below narrows them to the 2 Hyundai
        // models.
        assertEquals(9, rows(cars));
        ((SearchView) ShadowDialog.getLatestDialog().findViewById(R.id.searchview)).setQuery("hyundai", false);
        assertEquals(2, rows(cars));
        // The click goes to the row's R.id.linear child rather than to the item view itself; the
        // second row is Hyundai Verna.
        cars.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.linear).performClick();
        assertEquals("Hyundai Verna", text(form, R.id.edtvehicle));

        // DatePickerDialog months start at 0: month 4 is May, so 1990, 4, 17 shows as 1990-05-17,
        // and month 0 gives January in 2026-01-31.
        pickDate(form, R.id.edtdatebirth, 1990, 4, 17);
        pickDate(form, R.id.edtanniversarydate, 2015, 10, 2);
        pickDate(form, R.id.edtinsurencedate, 2026, 0, 31);
        assertEquals("1990-05-17", text(form, R.id.edtdatebirth));
        assertEquals("2015-11-02", text(form, R.id.edtanniversarydate));
        assertEquals("2026-01-31", text(form, R.id.edtinsurencedate));

        type(form, R.id.edtusername, "Asha Rao");
        type(form, R.id.edtemail, "asha@example.com");
        type(form, R.id.edtcarregno, "KA05MN4321");
        type(form, R.id.edtpassword, "pass123");
        tap(form, R.id.btncreateaccount);
        // The create-account message must be confirmed with OK before the next screen is checked.
        assertEquals("Your account has been created. Please sign in.", awaitMessage());
        tapOk();
        // After OK, the next activity the form started must be the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // Checks the server side: the new password authenticates, and the account holds the
        // registration number typed into the form.
        LoginModel account = api().auth(mobile, "pass123").execute().body();
        assertEquals("200", account.getStatusCode());
        assertEquals("KA05MN4321", account.getCarRegNo());
    }

    @Test
    public void emptyOrShortMobileNumberGetsTheAppsMessages() {
        SignupActivity signup = open(SignupActivity.class);

        tap(signup, R.id.btnsendsms);
        assertEquals("Please enter mobile number.", awaitMessage());
        type(signup, R.id.edtmobile, "98765");
        tap(signup, R.id.btnsendsms);
        // A 5-digit number gets the length message instead of a request.
        assertEquals("Mobile number should be of length is 10.", awaitMessage());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void otpMustBeSixDigitsAndAWrongOneGetsTheServersMessage() {
        String mobile = newMobile();
        VerifyOTPActivity verify = toVerifyScreen(mobile);

        tap(verify, R.id.btngo);
        assertEquals("Please enter OTP number.", awaitMessage());
        type(verify, R.id.edtotp, "12345");
        tap(verify, R.id.btngo);
        assertEquals("OTP number should be of length is 6.", awaitMessage());
        // Picks a six-digit code that cannot be the real one: if the code sent is 000000 it types
        // 111111, otherwise 000000.
        type(verify, R.id.edtotp, otpSentTo(mobile).equals("000000") ? "111111" : "000000");
        tap(verify, R.id.btngo);
        assertEquals("Invalid OTP. Please enter the latest OTP sent to " + mobile + ".", awaitMessage());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void signUpFormNamesTheFirstMissingField() {
        SignupNextActivity form = open(SignupNextActivity.class);
        // There are six messages but only five fields: each pass fills the field just named with
        // "x", so the next submit names the next missing one. The vehicle is never filled, so the
        // last pass gets the vehicle message.
        String[] messages = {"Please enter name.", "Please enter email.", "Please enter car regno.",
                "Please select date of birth.", "Please enter Password.", "Please select vehicle."};
        int[] fields = {R.id.edtusername, R.id.edtemail, R.id.edtcarregno, R.id.edtdatebirth, R.id.edtpassword};
        for (int i = 0; i < messages.length; i++) {
            tap(form, R.id.btncreateaccount);
            assertEquals(messages[i], awaitMessage());
            if (i < fields.length) {
                type(form, fields[i], "x");
            }
        }
    }

    /** From the launcher: the sign-up link, a new number, Send → the OTP screen. */
    private VerifyOTPActivity toVerifyScreen(String mobile) {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.txtlink);
        SignupActivity signup = next(login, SignupActivity.class);
        type(signup, R.id.edtmobile, mobile);
        tap(signup, R.id.btnsendsms);
        return next(signup, VerifyOTPActivity.class);
    }

    /** Waits for the car list, then taps the vehicle field (a while after opening, past its 500 ms debounce). */
    private RecyclerView openCarPicker(SignupNextActivity form) {
        // Waits until the latest dialog, which the form shows while the car list loads, is no
        // longer showing.
        waitUntil("the car list", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Running the main looper one second ahead puts the tap below past the vehicle field's
        // start window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(form, R.id.edtvehicle);
        // The picker's list lives in the new dialog, not in the form's own views.
        return ShadowDialog.getLatestDialog().findViewById(R.id.card_recycler_view);
    }

    private static int rows(RecyclerView list) {
        idle();
        // A RecyclerView creates row views only when it is laid out, so it is measured and laid
        // out at 1000 by 1000 before rows are counted or clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getAdapter().getItemCount();
    }

    private static void pickDate(Activity activity, int field, int year, int month, int day) {
        tap(activity, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate also takes a month that starts at 0; onClick with BUTTON_POSITIVE acts as
        // pressing OK, which hands the date to the dialog's listener.
        picker.updateDate(year, month, day);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }
}
