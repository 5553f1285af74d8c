/*
 * Verifies a six-digit one-time password for the mobile number passed in by the caller, then opens
 * the next step of either password recovery or signup. The boolean "ForgotPsw_Key" in shared
 * preferences picks the branch throughout: which resend endpoint is called, whether a message id
 * is kept, and which screen follows a verified code. Codes can be typed, or filled in from
 * preferences on resume and when a local "OTP SMS received" broadcast arrives, which also verifies
 * right away. All three Retrofit calls open a progress dialog first, and every branch of their
 * callbacks closes it before showing any message or moving on.
 */
package com.talsatix.prowheels.actvities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyOTPActivity extends AppCompatActivity {


    /**
     * The fully qualified class name, used as the tag for the OTP log line in the SMS receiver.
     */
    final String TAG = getClass().getName();
    /**
     * The activity itself; the callbacks cast it back to Activity to show dialogs.
     */
    final Context context = this;

    /**
     * Set in onCreate and set again in onResume and the receiver, always on the same named
     * preferences file, so all three read the same stored flag and OTP values.
     */
    SharedPreferences sharedPreferences;

    Button btngo;
    TextView mobileno, resend;
    EditText edtotp;
    /**
     * Message id for the password-recovery flow, first taken from the intent, then replaced by
     * each successful resend, and forwarded to ConfirmPasswordActivity as "messageId".
     */
    String g_messageId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp_ui);

        // Holds the recovery flag, the stored mobile number and the OTP keys that the SMS path
        // writes.
        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mobileno = (TextView) findViewById(R.id.mobileno);
        btngo = (Button) findViewById(R.id.btngo);
        edtotp = (EditText) findViewById(R.id.edtotp);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("VerifyOtp");
        // SRC_ATOP keeps the arrow's shape and alpha but paints it black.
        final Drawable upArrow = getResources().getDrawable(R.mipmap.ic_arrow_back_black);
        upArrow.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);

        resend = (TextView) findViewById(R.id.resend);
        // OR-ing the underline flag into the current flags keeps any paint flags already set.
        resend.setPaintFlags(resend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Intent i = getIntent();

        // This displayed number is also what VerifyCodeAPI sends, whereas the resend calls read
        // "MobileNo_Key" from preferences instead.
        mobileno.setText(i.getStringExtra("MobileNo_Key"));

        // The message id is only wanted in the recovery flow, so outside it g_messageId stays
        // null.
        if (sharedPreferences.getBoolean("ForgotPsw_Key",false)) {
            g_messageId=i.getStringExtra("MessageID_Key");
        }

        btngo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs on the raw text and the length check on the trimmed text;
                // for example three spaces pass the first test, trim to length 0 and get the
                // length alert. VerifyCodeAPI reads the field again itself, so it sends the text
                // as typed.
                if (!edtotp.getText().toString().equals("")) {
                    if (edtotp.getText().toString().trim().length() == 6) {
                        VerifyCodeAPI();
                    } else {
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage(VerifyOTPActivity.this, "Alert!!", "OTP number should be of length is 6.", false);
                    }
                } else {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(VerifyOTPActivity.this, "Alert!!", "Please enter OTP number.", false);
                }
            }
        });


        // Resending uses the recovery endpoint or the plain OTP endpoint, chosen by the same
        // preference flag as the rest of the screen.
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPreferences.getBoolean("ForgotPsw_Key",false)) {
                    forgotPasswordAPI();
                }else{
                    generateOTPAPI();
                }
            }
        });

    }


    /**
     * Requests a fresh OTP for the number stored in preferences, or for "" if none is stored. On
     * status "200" it only closes the dialog; the code arrives by other means.
     */
    public void generateOTPAPI() {

        AppController.getInstance().initializeProgressDialog(context, "Please wait...");

        APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        Call<SignupModel> call = api.generate_otp(sharedPreferences.getString("MobileNo_Key", ""));

        // enqueue runs the request in the background and reports back through one of the two
        // callbacks.
        call.enqueue(new Callback<SignupModel>() {

            @Override
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {

                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");

                // isSuccessful means an HTTP 2xx code; a null body or any other code falls through
                // to the generic ERROR message.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {

                    String statuscode = response.body().getStatusCode();

                    // A missing or blank status code in a successful body is treated like a failed
                    // response.
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {

                        // Only the exact string "200" counts as success; any other code shows the
                        // server's own status message.
                        if (response.body().getStatusCode().equals("200")) {

                            AppController.getInstance().closeProgressDialog(context);

                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }

                    } else {

                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }

                } else {

                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);

                }

            }

            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {

                Log.d("INSIDE FAILURE", "****");

                // Timeouts get their own message; every other failure, such as no connection, is
                // reported as a network issue.
                if (t instanceof SocketTimeoutException) {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.SOCKET_ISSUE), false);

                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                }

            }
        });
    }

    /**
     * Same request and response handling as generateOTPAPI, but on the recovery endpoint, and a
     * success also saves the new message id and clears the stored OTP.
     */
    public void forgotPasswordAPI() {

        AppController.getInstance().initializeProgressDialog(context, "Please wait...");

        APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        Call<SignupModel> call = api.forgot_password_otp(sharedPreferences.getString("MobileNo_Key", ""));

        call.enqueue(new Callback<SignupModel>() {

            @Override
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {

                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");

                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {

                    String statuscode = response.body().getStatusCode();

                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {

                        if (response.body().getStatusCode().equals("200")) {

                            // Replacing the id means a later verified code sends
                            // ConfirmPasswordActivity the id of the latest request, not the one
                            // from the intent.
                            g_messageId=response.body().getMessageId();

                            AppController.getInstance().closeProgressDialog(context);

                            // Emptying the stored OTP stops onResume and the receiver from filling
                            // in the code that belonged to the previous request; commit writes it
                            // before returning.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(getString(R.string.s_otpno), "");
                            editor.commit();

                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }

                    } else {

                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }

                } else {

                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);

                }

            }

            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {

                Log.d("INSIDE FAILURE", "****");

                if (t instanceof SocketTimeoutException) {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.SOCKET_ISSUE), false);

                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                }

            }
        });
    }


    /**
     * Fills the field only when the "received" marker is "1" and a non-empty OTP is stored. If the
     * marker is anything else the field is cleared, and if it is "1" but no OTP is stored, the
     * field keeps whatever it held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reopened through the application context; being the same named file, it gives the same
        // data as in onCreate.
        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);
        String otpNo = sharedPreferences.getString(getString(R.string.s_otpno), "");
        String otpSMSReceived =  sharedPreferences.getString(getString(R.string.s_otpreceived), "");
        if (otpSMSReceived.equals("1")) {
            if (!otpNo.equals(""))
            {
                otpNo=otpNo.trim();
                edtotp.setText(otpNo);
            }
        }else{
            edtotp.setText("");
        }
        // Registered here and unregistered in onPause, so SMS broadcasts reach this screen only
        // while it is in the foreground. The local broadcast manager takes only the app's own.
        LocalBroadcastManager.getInstance(this).registerReceiver(mIntentReceiver1, new IntentFilter(getString(R.string.otpsmsreceiver)));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is never registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mIntentReceiver1);
    }

    // Fills in the OTP stored on SMS arrival and verifies it right away.
    private BroadcastReceiver mIntentReceiver1 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Calling equals on the literal means a missing extra reads as null and simply fails
            // the test rather than throwing.
            if ("1".equals(intent.getStringExtra(context.getString(R.string.otpsmsreceiverIntent)))){
                sharedPreferences = context.getSharedPreferences(getString(R.string.sPreference), MODE_PRIVATE);
                String otpNo = sharedPreferences.getString(getString(R.string.s_otpno), "");
                Utility.Log(TAG,"OTP:"+otpNo);
                if (!otpNo.equals(""))
                {
                    otpNo=otpNo.trim();
                    edtotp.setText(otpNo);
                    // Verifies at once with the stored code, skipping the six-digit check that the
                    // button applies.
                    VerifyCodeAPI();
                }
            }

        }
    };

    /**
     * Up closes this screen and returns to whatever started it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends the displayed number and the field text for checking. A "200" status starts the next
     * activity without finishing this one, so Back returns here.
     */
    public void VerifyCodeAPI() {

        AppController.getInstance().initializeProgressDialog(context, "Please wait...");

        APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        Call<SignupModel> call = api.verify_otp(mobileno.getText().toString(), edtotp.getText().toString());

        call.enqueue(new Callback<SignupModel>() {

            @Override
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {

                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");

                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {

                    String statuscode = response.body().getStatusCode();

                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {

                        if (response.body().getStatusCode().equals("200")) {

                            AppController.getInstance().closeProgressDialog(context);
                            // Read at response time, so the branch follows the flag as it stands
                            // when the answer arrives.
                            if (sharedPreferences.getBoolean("ForgotPsw_Key",false)) {
                                Intent i1 = new Intent(VerifyOTPActivity.this, ConfirmPasswordActivity.class);
                                // Passes the id from the intent or from the last successful
                                // resend; outside the recovery flow this branch is not taken.
                                i1.putExtra("messageId",g_messageId);
                                startActivity(i1);
                            }else{
                                // Outside password recovery, a verified code continues the signup
                                // flow.
                                Intent i1 = new Intent(VerifyOTPActivity.this, SignupNextActivity.class);
                                startActivity(i1);
                            }
                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }

                    } else {

                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }

                } else {

                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);

                }

            }

            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {

                Log.d("INSIDE FAILURE", "****");

                // Same failure handling as the two resend calls: timeout message, otherwise
                // network message, both after closing the dialog.
                if (t instanceof SocketTimeoutException) {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.SOCKET_ISSUE), false);

                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                }

            }
            });
    }
}
