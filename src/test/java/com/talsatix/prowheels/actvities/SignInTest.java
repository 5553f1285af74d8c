/*
 * Signs a new account up with signUp and then in with signIn, and checks what the login stores in
 * shared preferences and that Home opens. The second test checks how the login screen answers
 * empty fields and a wrong password. A failed login must start nothing and store no user name.
 */
package com.talsatix.prowheels.actvities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;

import org.junit.Test;

/** Job 1: sign in from the launcher screen. */
public class SignInTest extends AppDriver {

    @Test
    public void signInStoresTheAccountAndOpensHome() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1", "KA01AB1234");

        HomeActivity home = signIn(mobile, "secret1");

        // The mobile number is stored under both UserName_Key and MobileNo_Key, together with the
        // password and the registration number given at sign-up.
        assertEquals(mobile, prefs().getString("UserName_Key", null));
        assertEquals(mobile, prefs().getString("MobileNo_Key", null));
        assertEquals("secret1", prefs().getString("Password_Key", null));
        assertEquals("KA01AB1234", prefs().getString("carRegNo_Key", null));
        assertEquals("Home", ((android.widget.TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        // The password goes in the request's body, out of the address that logs keep.
        assertEquals(null, api().auth(mobile, "secret1").request().url().queryParameter("password"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsCallNothing() throws Exception {
        String mobile = newMobile();
        signUp(mobile, "secret1", "KA01AB1234");
        LoginActivity login = open(LoginActivity.class);

        // Empty fields are reported one at a time, mobile first and then password.
        tap(login, R.id.btnlogin);
        assertEquals("Please enter mobile number.", awaitMessage());
        type(login, R.id.edtmobile, mobile);
        tap(login, R.id.btnlogin);
        assertEquals("Please enter password.", awaitMessage());

        type(login, R.id.edtpassword, "wrong");
        tap(login, R.id.btnlogin);
        String message = awaitMessage();
        // The server's wording is not fixed here; the test only requires that some non-empty
        // message arrives.
        assertEquals(false, message.isEmpty());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // A default of null makes this pass only if a failed login left no user name stored.
        assertEquals(null, prefs().getString("UserName_Key", null));
    }
}
