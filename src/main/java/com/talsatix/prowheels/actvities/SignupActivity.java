/*
 * Takes a mobile number and requests an OTP for it, then opens VerifyOTPActivity. The send button
 * first checks that the field is not empty and that its trimmed text is exactly 10 characters. If
 * the ForgotPsw_Key flag in shared preferences is set, it calls forgotPasswordAPI; otherwise it
 * calls generateOTPAPI. Both methods open a progress dialog and enqueue their call. On status
 * "200" they clear the stored OTP, save the number and start the verify screen; any other outcome
 * closes the dialog and shows an alert. A "Login" link switches to LoginActivity and finishes this
 * screen.
 */
package com.talsatix.prowheels.actvities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity
{
    /**
     * Used both as a Context for dialogs and, cast to Activity, as the owner of the alerts shown
     * from the callbacks.
     */
    final Context context = this;

    SharedPreferences sharedPreferences;

    EditText edtmobile;

    Button btnsendsms;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signup_ui);

        // Holds the ForgotPsw_Key flag read on send and receives the mobile number and cleared OTP
        // after a successful request.
        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), MODE_PRIVATE);

        edtmobile = (EditText)findViewById(R.id.edtmobile);

        btnsendsms = (Button)findViewById(R.id.btnsendsms);

        TextView textLink = (TextView)findViewById(R.id.txtlink);

        // "Already have an account? " is 25 characters long, so the span from 25 to 30 colours
        // exactly the word "Login" red.
        Spannable WordtoSpan = new SpannableString("Already have an account? Login");
        // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the span would not take
        // the colour.
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")),
                25,30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textLink.setText(WordtoSpan);

        textLink.setText(WordtoSpan);

        textLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(i);
                // Finishing removes this screen from the back stack, so pressing Back on the login
                // screen does not return here.
                finish();
            }
        });

        btnsendsms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The untrimmed text is tested here, so a field of only spaces passes this check
                // but then fails the length test (trimmed length 0).
                if(!edtmobile.getText().toString().equals(""))
                {
                    // Only the trimmed length is checked; for example " 9876543210 " trims to 10
                    // characters and passes.
                    if(edtmobile.getText().toString().trim().length() == 10)
                    {
                        // Writes the trimmed value back because both request methods read the
                        // field again rather than taking a parameter.
                        edtmobile.setText(edtmobile.getText().toString().trim());
                        // The flag defaults to false, so the sign-up OTP path is taken unless the
                        // preference was explicitly set.
                        if (sharedPreferences.getBoolean("ForgotPsw_Key", false))
                        {
                            //CALL FORGOT PASSWORD API
                            forgotPasswordAPI();
                        }
                        else
                        {
                            generateOTPAPI();
                        }
                    }
                    else
                    {
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage
                        (SignupActivity.this, "Alert!!",
                                "Mobile number should be of length is 10.", false);
                    }
                }
                else
                {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage
                    (SignupActivity.this, "Alert!!",
                            "Please enter mobile number.", false);
                }
            }
        });
    }

    /**
     * Requests a password-reset OTP for the number currently in edtmobile. Unlike generateOTPAPI,
     * it forwards the server's message id to the verify screen.
     */
    public void forgotPasswordAPI()
    {
        // Each branch of the callbacks below closes this dialog, and the success path closes it
        // before navigating.
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");

        APIMethod methodService = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        Call<SignupModel> call = methodService.forgot_password_otp(edtmobile.getText().toString());

        call.enqueue(new Callback<SignupModel>() {
            @Override
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response)
            {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                // Same three-level check as in the car list screen: a successful body, then a
                // usable status code, then "200". Each failed level has its own alert.
                if(response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals("200")) {


                            AppController.getInstance().closeProgressDialog(context);

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Resets the OTP value stored under the key from R.string.s_otpno to
                            // an empty string before verification starts.
                            editor.putString(getString(R.string.s_otpno), "");
                            editor.putString("MobileNo_Key", edtmobile.getText().toString());
                            // commit writes synchronously, so the new values are on disk before
                            // VerifyOTPActivity starts.
                            editor.commit();

                            Intent i1 = new Intent(SignupActivity.this, VerifyOTPActivity.class);
                            i1.putExtra("MobileNo_Key", edtmobile.getText().toString());
                            // Only this path adds MessageID_Key; the sign-up path starts the same
                            // activity without it.
                            i1.putExtra("MessageID_Key", response.body().getMessageId());
                            // This activity is not finished, so Back from the verify screen
                            // returns to the number entry.
                            startActivity(i1);
                        }
                        else
                        {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            // A non-"200" reply shows the server's own status message.
                            showDialog.showCustomMessage((Activity) context, "Alert!!",response.body().getStatusMessage(), false);
                        }
                    }
                    else
                    {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }
                }
                else
                {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // Timeouts get SOCKET_ISSUE; any other failure gets NETWORK_ISSUE.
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
     * Requests a sign-up OTP for the number in edtmobile. On success it stores the number and
     * opens VerifyOTPActivity with only the mobile number as an extra.
     */
    public void generateOTPAPI()
    {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");


        APIMethod methodService = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        /*Creating Json Request Start*/
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("mobileNo", edtmobile.getText().toString());
        /*Creating Json Request End*/

        Call<SignupModel> call = methodService.generate_otp(edtmobile.getText().toString());
        // The response handling mirrors forgotPasswordAPI; only the endpoint and the missing
        // message id differ.
        call.enqueue(new Callback<SignupModel>() {
            @Override
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response)
            {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                if(response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals("200")) {

                            AppController.getInstance().closeProgressDialog(context);

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(getString(R.string.s_otpno), "");
                            editor.putString("MobileNo_Key", edtmobile.getText().toString());
                            // Committed synchronously for the same reason as in forgotPasswordAPI,
                            // before the next screen starts.
                            editor.commit();

                            Intent i1 = new Intent(SignupActivity.this, VerifyOTPActivity.class);
                            i1.putExtra("MobileNo_Key", edtmobile.getText().toString());
                            startActivity(i1);
                        }
                        else
                        {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            // Shows the server's status message for any status code other than
                            // "200".
                            showDialog.showCustomMessage((Activity) context, "Alert!!",response.body().getStatusMessage(), false);
                        }
                    }
                    else
                    {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        // Reached when the status code is null, empty or the text "null", so the
                        // generic ERROR string is shown.
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }
                }
                else
                {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // The same timeout-versus-network split as the other requests, each branch closing
                // the dialog first.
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
