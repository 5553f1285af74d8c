/*
 * Drives the forgot-password flow end to end: an account is made with signUp, and the login
 * screen's forgot link sets ForgotPsw_Key in shared preferences. SignupActivity and
 * VerifyOTPActivity, the same screens sign-up uses, then end at ConfirmPasswordActivity instead of
 * the sign-up form. After the change, the old password must fail and the new one must work. The
 * second test opens the confirm screen on its own to check its input rules.
 */
package com.talsatix.prowheels.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;

import org.junit.Test;

/** Job 6: forgot password from the launcher's link to signing in with the new password. */
public class ForgotPasswordTest extends AppDriver {

    @Test
    public void resetWithResentOtpChangesThePassword() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "oldpass", "KA01AB1234");
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.txtforgot);
        // The default of false makes this fail both when the flag is absent and when it is false,
        // so the forgot link must have stored true.
        assertTrue(prefs().getBoolean("ForgotPsw_Key", false));
        SignupActivity signup = next(login, SignupActivity.class);
        type(signup, R.id.edtmobile, mobile);
        tap(signup, R.id.btnsendsms);
        VerifyOTPActivity verify = next(signup, VerifyOTPActivity.class);
        // Keeps the first code so that the wait below can tell when the resend has produced a
        // different one.
        String first = otpSentTo(mobile);

        tap(verify, R.id.resend);
        // Resend answers later, so the code for this number is polled until it changes; the code
        // typed next is then the newest one.
        waitUntil("a second SMS", () -> !first.equals(otpSentTo(mobile)));
        type(verify, R.id.edtotp, otpSentTo(mobile));
        tap(verify, R.id.btngo);
        ConfirmPasswordActivity confirm = next(verify, ConfirmPasswordActivity.class);
        type(confirm, R.id.edtpassword, "newpass");
        type(confirm, R.id.edtconfirmpassword, "newpass");
        tap(confirm, R.id.btnsubmit);

        assertEquals("Your password has been changed. Please sign in.", awaitMessage());
        tapOk();
        next(confirm, LoginActivity.class);
        // With a default of true, a removed key would also fail this, so the finished flow must
        // store the flag as false.
        assertFalse(prefs().getBoolean("ForgotPsw_Key", true));
        signIn(mobile, "newpass");
        // A new login screen with the old password must be refused, which shows the change
        // replaced the old password.
        LoginActivity again = open(LoginActivity.class);
        type(again, R.id.edtmobile, mobile);
        type(again, R.id.edtpassword, "oldpass");
        tap(again, R.id.btnlogin);
        assertEquals("Invalid mobile number or password.", awaitMessage());
        // Builds the update request without sending it and checks that the password is not a query
        // parameter of its URL.
        assertEquals(null, api().update_password(mobile, "newpass", "1").request().url().queryParameter("password"));
    }

    @Test
    public void newPasswordMustBeTypedTwiceAlike() {
        ConfirmPasswordActivity confirm = open(ConfirmPasswordActivity.class);

        // An empty form and a form with only the first box filled give the same message, so both
        // boxes must hold text before they are compared.
        tap(confirm, R.id.btnsubmit);
        assertEquals("Please enter the new password twice.", awaitMessage());
        type(confirm, R.id.edtpassword, "newpass");
        tap(confirm, R.id.btnsubmit);
        assertEquals("Please enter the new password twice.", awaitMessage());
        type(confirm, R.id.edtconfirmpassword, "newpasz");
        tap(confirm, R.id.btnsubmit);
        assertEquals("Passwords do not match.", awaitMessage());
        // A rejected submit starts no activity and leaves the user on this screen.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }
}
