package com.talsatix.prowheels;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.server.StandInServer;

/**
 * Drives the app's own screens against the stand-in server, as a user would: typing, tapping,
 * and idling the main looper until the server's answer has been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    /** What the stand-in server prints (its SMS lines among it), copied from System.out. */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    static int numbers;

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
    }

    Dialog lastMessage;

    @Before
    public void startServer() throws Exception {
        // The app's base_url setting names the port.
        StandInServer.start(Uri.parse(context().getString(R.string.base_url)).getPort());
        // Each test has a new application: the local broadcast manager is made again for it.
        Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        local.set(null, null);
        retrofit().set(null, null);
    }

    private static Field retrofit() throws Exception {
        Field retrofit = ClientServiceGenerator.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        return retrofit;
    }

    /** The phone loses its network: the app's calls go to a port where nothing listens. */
    protected static void offline() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Handler main = new Handler(Looper.getMainLooper());
        retrofit().set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closedPort + "/")
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.sPreference), Context.MODE_PRIVATE);
    }

    protected static APIMethod api() {
        return ClientServiceGenerator.getUrlClient().create(APIMethod.class);
    }

    /** A 10-digit number no earlier test of this run has used. */
    protected static String newMobile() {
        return String.valueOf(9000000000L + (System.nanoTime() / 1000 + numbers++) % 1000000000L);
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen that {@code from} starts, and opens it with its intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** A list row, after laying the list out as the screen would. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The stored sign-in as the signed-in calls send it. */
    protected static Map<String, String> creds(String mobile) {
        Map<String, String> m = new HashMap<>();
        m.put("username", mobile);
        m.put("password", "secret1");
        return m;
    }

    /** Waits for a new message dialog (the app's errordisplaydialog) and returns its text. */
    protected String awaitMessage() {
        waitUntil("a message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != lastMessage && d.isShowing() && d.findViewById(R.id.dialog_message) != null;
        });
        lastMessage = ShadowDialog.getLatestDialog();
        return ((TextView) lastMessage.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Taps OK on the message dialog last returned by awaitMessage. */
    protected void tapOk() {
        assertTrue(lastMessage.findViewById(R.id.ok).performClick());
        idle();
    }

    /** The OTP in the latest SMS the stand-in server sent to this number. */
    protected static String otpSentTo(String mobile) {
        String out;
        synchronized (console) {
            out = console.toString();
        }
        Matcher m = Pattern.compile("SMS to " + mobile + " from [A-Z]{2}-PRWHLS: (\\d{6})").matcher(out);
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        assertNotNull("no SMS to " + mobile, otp);
        return otp;
    }

    /** An account made through the app's own API calls, as sign-up makes it. */
    protected static void signUp(String mobile, String password, String carRegNo) throws Exception {
        assertTrue(api().generate_otp(mobile).execute().isSuccessful());
        assertTrue(api().verify_otp(mobile, otpSentTo(mobile)).execute().body().getStatusCode().equals("200"));
        Map<String, String> form = new HashMap<>();
        form.put("name", "Test User");
        form.put("email", "user@example.com");
        form.put("carRegNo", carRegNo);
        form.put("dob", "1990-01-01");
        form.put("password", password);
        form.put("carId", api().getcarlistapi(new HashMap<>()).execute().body().getCarsList().get(0).getId());
        form.put("mobileNo", mobile);
        SignupModel answer = api().sign_up(form).execute().body();
        org.junit.Assert.assertEquals(answer.getStatusMessage(), "201", answer.getStatusCode());
    }

    /** Signs in on the launcher screen and returns the Home screen it opens. */
    protected static com.talsatix.prowheels.actvities.HomeActivity signIn(String mobile, String password) {
        Activity login = open(com.talsatix.prowheels.actvities.LoginActivity.class);
        type(login, R.id.edtmobile, mobile);
        type(login, R.id.edtpassword, password);
        tap(login, R.id.btnlogin);
        return next(login, com.talsatix.prowheels.actvities.HomeActivity.class);
    }
}
