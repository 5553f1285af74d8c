/*
 * Shows the stored mobile number and takes a six-digit OTP, either typed by the user or filled in
 * from shared preferences when a local broadcast reports that an SMS arrived. It sends that OTP to
 * the server for verification. A verification status of "200" chains straight into adding or
 * updating the appointment passed in the intent; the update path is used when the "isEdit_Key"
 * extra is true. Each network step opens a progress dialog and closes it in every callback branch
 * before any message appears. The stored OTP is removed on create, so a code saved before this
 * screen opened is never filled in.
 */
package com.talsatix.prowheels.actvities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.AppointmentSendModel;
import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An OTP sent to the registered mobile number is entered here, either by the user or
 * automatically when it is received. Once it is verified the appointment is added or updated.
 */

public class VerifyBookOTP extends AppCompatActivity {
    final String TAG = getClass().getName();
    /**
     * The activity itself, kept as a field so the anonymous callbacks can cast it to Activity for
     * dialogs and finishing checks.
     */
    final Context context = this;
    /**
     * The one result dialog built by showCustomMessage; it is kept in a field so that a dialog
     * already showing is dismissed before a new one replaces it.
     */
    Dialog lDialogresume;
    TextView mobileno,resend;
    EditText edtotp;
    Button btngo;
    SharedPreferences sharedPreferences;
    AppointmentSendModel appointmentSendModel;
    /**
     * Chooses between the update and add appointment calls in addAppointmentDetailsAPI; it is set
     * once from the intent in onCreate.
     */
    boolean isedit=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp_ui);

        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);
        // commit() writes synchronously, so the old OTP is already gone when onResume reads the
        // same key right after onCreate.
        sharedPreferences.edit().remove(getString(R.string.s_otpno)).commit();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbartitle = (TextView)findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        toolbartitle.setText("Verify Book OTP");

        // To show Back Button on the Toolbar
        Drawable upArrow = getResources().getDrawable(R.mipmap.ic_arrow_back_black);
        // Tints the back arrow white with SRC_ATOP, so only the arrow's own pixels change colour.
        upArrow.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);

        mobileno= (TextView) findViewById(R.id.mobileno);
        btngo=(Button)findViewById(R.id.btngo);
        edtotp=(EditText)findViewById(R.id.edtotp);
        resend= (TextView) findViewById(R.id.resend);
        resend.setPaintFlags(resend.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Intent i=getIntent();
        // Defaults to false, so a caller that omits the extra gets the add-appointment path.
        isedit = i.getBooleanExtra("isEdit_Key",false);

        // The number shown here is also the one VerifyCodeAPI sends, since that method reads it
        // back from this TextView rather than from preferences.
        mobileno.setText(sharedPreferences.getString("MobileNo_Key",""));
        // getSerializableExtra returns null when the extra is absent; the model is passed
        // unchanged to the add or update call.
        appointmentSendModel = (AppointmentSendModel) i.getSerializableExtra("Appointment_Object");

        btngo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Emptiness is tested on the raw text but length on the trimmed text. "   "
                 // passes the first test, trims to length 0 and gets the length alert. " 123456 "
                 // trims to 6 and is verified, but VerifyCodeAPI sends the untrimmed text.
                 if(!edtotp.getText().toString().equals("")){
                        if(edtotp.getText().toString().trim().length()==6){
                            VerifyCodeAPI();
                        }else{
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage(VerifyBookOTP.this, "Alert!!", "OTP number should be of length is 6.", false);
                        }

                }else{
                     CustomMessageHelper showDialog=new CustomMessageHelper(context);
                     showDialog.showCustomMessage(VerifyBookOTP.this, "Alert!!", "Please enter OTP number.", false);
                }
            }
        });

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the server for a fresh OTP for the stored number; the OTP field is left as
                // it is.
                generateOTPAPI();
            }
        });
    }
    /**
     * On status "200" this only closes the progress dialog and shows no message. Any other status
     * shows the server's message, and a missing or empty status, or an unsuccessful response,
     * shows the generic ERROR string.
     */
    public void generateOTPAPI() {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        // Uses the number from preferences, the same key that onCreate displays, so resending
        // targets the number the user sees.
        Call<SignupModel> call = api.generatebooking_otp(sharedPreferences.getString("MobileNo_Key",""));

        call.enqueue(new retrofit2.Callback<SignupModel>() {
            @Override
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                // Execution continues only with a non-null body on an HTTP-successful response;
                // everything else falls to the generic error branch.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    // A status code that is null, empty or the literal text "null" is treated as a
                    // malformed reply and gets the generic error.
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals("200")){
                            AppController.getInstance().closeProgressDialog(context);
                        }else{
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage(((Activity) context), "Alert!!", response.body().getStatusMessage(), false);
                        }
                    } else {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.ERROR), false);
                    }
                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // Timeouts are told apart from other failures so that the user sees the
                // SOCKET_ISSUE text instead of NETWORK_ISSUE.
                if (t instanceof SocketTimeoutException) {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.SOCKET_ISSUE), false);
                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                }
            }
        });
    }
    /**
     * Handles the local OTP broadcast. It acts only when the extra named by otpsmsreceiverIntent
     * equals "1", then reads the OTP that was saved to preferences, trims it, fills the field and
     * verifies at once. This path skips the six-digit check that the Go button applies.
     */
    private BroadcastReceiver mIntentReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("1".equals(intent.getStringExtra(context.getString(R.string.otpsmsreceiverIntent)))) {
                // Reassigns the shared field, so later reads of credentials in
                // addAppointmentDetailsAPI use this same preferences file.
                sharedPreferences = context.getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);
                String otpNumber = sharedPreferences.getString(getString(R.string.s_otpno), "");
                Utility.Log(TAG, "OTP received");
                // An empty stored value means no code was saved, so nothing is filled in or sent.
                if (!otpNumber.equals("")) {
                    otpNumber = otpNumber.trim();
                    edtotp.setText(otpNumber);
                    VerifyCodeAPI();
                }
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Fills the field only when the s_otpreceived flag is "1" and a code is stored, and it
        // does not verify here. Without the flag the field is cleared, so a partly typed OTP is
        // lost on each resume.
        sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);
        String otpNumber = sharedPreferences.getString(getString(R.string.s_otpno), "");
        if(sharedPreferences.getString(getString(R.string.s_otpreceived), "").equals("1")) {
                if (!otpNumber.equals("")) {
                otpNumber = otpNumber.trim();
                edtotp.setText(otpNumber);
            }
        }else{
            edtotp.setText("");
        }
        // The receiver is registered on every resume and unregistered in onPause, so broadcasts
        // are handled only while this screen is in the foreground and the register and unregister
        // calls stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mIntentReceiver1, new IntentFilter(getString(R.string.otpsmsreceiver)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that was never
        // registered throws an IllegalArgumentException.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mIntentReceiver1);
    }

    @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // The toolbar's up arrow simply finishes this activity, returning to whatever
                // started it.
                case android.R.id.home:
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the displayed number and the OTP field text. Only status "200" continues to
     * addAppointmentDetailsAPI; every other outcome shows an error and stays on this screen so the
     * user can retry or resend.
     */
    public void VerifyCodeAPI() {
         AppController.getInstance().initializeProgressDialog(context, "Please wait...");
         APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
         Call<SignupModel> call = api.verify_otp(mobileno.getText().toString(),edtotp.getText().toString());

         call.enqueue(new retrofit2.Callback<SignupModel>() {
                     @Override
                     public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {
                         Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                         if (response.body() != null && !response.body().equals("")
                                 && !response.body().equals("null") && response.isSuccessful()) {
                             String statuscode = response.body().getStatusCode();
                             if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                                 if (response.body().getStatusCode().equals("200")) {
                                     // The progress dialog is closed before
                                     // addAppointmentDetailsAPI opens its own, so the two network
                                     // steps each show and close their own dialog.
                                     AppController.getInstance().closeProgressDialog(context);
                                     addAppointmentDetailsAPI();
                                 } else {
                                     AppController.getInstance().closeProgressDialog(context);
                                     CustomMessageHelper showDialog = new CustomMessageHelper(context);
                                     showDialog.showCustomMessage(((Activity) context), "Alert!!", response.body().getStatusMessage(), false);
                                 }
                             } else {
                                 AppController.getInstance().closeProgressDialog(context);
                                 CustomMessageHelper showDialog = new CustomMessageHelper(context);
                                 showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.ERROR), false);
                             }
                         } else {
                             AppController.getInstance().closeProgressDialog(context);
                             CustomMessageHelper showDialog = new CustomMessageHelper(context);
                             showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.ERROR), false);

                         }
                     }

                     @Override
                     public void onFailure(Call<SignupModel> call, Throwable t) {
                         Log.d("INSIDE FAILURE", "****");
                         if (t instanceof SocketTimeoutException) {
                             AppController.getInstance().closeProgressDialog(context);
                             CustomMessageHelper showDialog = new CustomMessageHelper(context);
                             showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.SOCKET_ISSUE), false);

                         } else {
                             AppController.getInstance().closeProgressDialog(context);
                             CustomMessageHelper showDialog = new CustomMessageHelper(context);
                             showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                         }
                     }
         });
 }


    /**
     * Sends the appointment model with the username and password from preferences. It calls the
     * update endpoint when isedit is true and the add endpoint otherwise, and both share one
     * callback.
     */
    public void addAppointmentDetailsAPI() {
            AppController.getInstance().initializeProgressDialog(context, "Please wait...");
            APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
            Call<SignupModel> call;
            HashMap<String,String> map1=new HashMap<String, String>();
            // Missing keys become empty strings, so the request is still sent rather than failing
            // locally.
            map1.put("username", sharedPreferences.getString("UserName_Key",""));
            map1.put("password",sharedPreferences.getString("Password_Key",""));

            if(isedit){
                call = api.updateappointment_details(appointmentSendModel,map1);
            }else{
                call = api.addappointment_details(appointmentSendModel,map1);
            }

            call.enqueue(new retrofit2.Callback<SignupModel>() {
                @Override
                public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {
                    Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                    if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                        String statuscode = response.body().getStatusCode();
                        if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                            // Here success is status "201", not "200". A "201" opens the result
                            // dialog with bFlag true, which leads to HomeActivity. Any other
                            // status shows the server's message with bFlag false, which finishes
                            // this screen when OK is pressed.
                            if (response.body().getStatusCode().equals("201")){
                                AppController.getInstance().closeProgressDialog(context);
                                showCustomMessage(((Activity) context), "Alert!!", response.body().getStatusMessage(), true);
                            }else{
                                AppController.getInstance().closeProgressDialog(context);
                                showCustomMessage(((Activity) context), "Alert!!", response.body().getStatusMessage(), false);
                            }
                        } else {
                            // Malformed replies use CustomMessageHelper instead of this class's
                            // own dialog, so OK there does not run the navigation in
                            // showCustomMessage.
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.ERROR), false);
                        }
                    } else {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.ERROR), false);

                    }
                }

                @Override
                public void onFailure(Call<SignupModel> call, Throwable t) {
                    Log.d("INSIDE FAILURE", "****");
                    if (t instanceof SocketTimeoutException) {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.SOCKET_ISSUE), false);

                    } else {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage(((Activity) context), "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                    }
                }
            });
    }

        /**
         * Builds a title-less, transparent-background dialog with a fixed "ProWheels" heading and
         * msg as its body. Its OK button decides the next screen from bFlag: true starts
         * HomeActivity and finishes this one, and false finishes the given activity.
         */
        public void showCustomMessage(final Activity activity, String title, String msg, final Boolean bFlag){

            // Dismisses a previous result dialog first so two do not stack. The finishing check
            // avoids touching the window of an activity that is being torn down.
            if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
                lDialogresume.dismiss();
            }

            lDialogresume = new Dialog(context);
            lDialogresume.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lDialogresume.setCanceledOnTouchOutside(false);
            // Neither outside touches nor the back key close it, so OK is the only way out, and OK
            // always ends this screen.
            lDialogresume.setCancelable(false);
            lDialogresume.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lDialogresume.setContentView(R.layout.errordisplaydialog);

            TextView dialog_title = (TextView)lDialogresume.findViewById(R.id.dialog_title);
            dialog_title.setText("ProWheels");

            TextView dialog_message = (TextView)lDialogresume.findViewById(R.id.dialog_message);
            dialog_message.setText(msg);

            Button ok = (Button)lDialogresume.findViewById(R.id.ok);
            ok.setText("OK");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bFlag){
                        if (lDialogresume != null && lDialogresume.isShowing() && !((Activity)context).isFinishing()) {
                            lDialogresume.dismiss();
                        }

                        // HomeActivity is started before finish(), so the app moves to it instead
                        // of returning to the screen below this one.
                        Intent i = new Intent(VerifyBookOTP.this, HomeActivity.class);
                        startActivity(i);
                        finish();

                    }else{
                        if (lDialogresume != null && lDialogresume.isShowing() && !((Activity)context).isFinishing()) {
                            lDialogresume.dismiss();
                        }
                        // Finishes the activity that was passed in; the callers here pass this
                        // same activity, so the user returns to the previous screen.
                        activity.finish();
                    }
                }
            });
            // Showing a dialog for an activity that is finishing can fail with a window error, so
            // nothing is shown in that case.
            if (!((Activity)context).isFinishing())        {
                lDialogresume.show();
            }
    }
}
