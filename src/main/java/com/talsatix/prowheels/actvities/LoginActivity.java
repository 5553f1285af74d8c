/*
 * Checks the mobile and password fields and sends auth. On a "200" statusCode it stores the mobile
 * number, password and car registration number in shared preferences, opens HomeActivity and
 * finishes; otherwise it shows an alert. The progress dialog opened before the call is closed
 * first in both callbacks. The forgot-password and sign-up links both open SignupActivity after
 * writing ForgotPsw_Key as true or false.
 */
package com.talsatix.prowheels.actvities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.LoginModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity
{
    /**
     * The activity itself, so the (Activity) casts before showing dialogs hold.
     */
    final Context context = this;

    SharedPreferences sharedPreferences;

    EditText edtmobile, edtpassword;

    Button btnlogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_ui);

        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), MODE_PRIVATE);

        edtmobile = (EditText)findViewById(R.id.edtmobile);
        edtpassword = (EditText)findViewById(R.id.edtpassword);
        btnlogin = (Button)findViewById(R.id.btnlogin);

        // "Forgot password?" and the sign-up link both open SignupActivity; ForgotPsw_Key picks its flow.
        findViewById(R.id.txtforgot).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openSignup(true);
            }
        });

        findViewById(R.id.txtlink).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openSignup(false);
            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The mobile number is trimmed but the password is not. A mobile of "  " counts as
                // empty, while a password of spaces is accepted and sent.
                if (edtmobile.getText().toString().trim().equals(""))
                {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(LoginActivity.this, "Alert!!", "Please enter mobile number.", false);
                }
                else if (edtpassword.getText().toString().equals(""))
                {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(LoginActivity.this, "Alert!!", "Please enter password.", false);
                }
                else
                {
                    loginAPI();
                }
            }
        });
    }

    /**
     * Writes the flag with commit(), which is synchronous, so it is stored before SignupActivity
     * starts. The login screen stays open below it.
     */
    void openSignup(boolean forgotPassword)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ForgotPsw_Key", forgotPassword);
        editor.commit();
        startActivity(new Intent(LoginActivity.this, SignupActivity.class));
    }

    public void loginAPI()
    {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");

        APIMethod methodService = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        // Captured as finals when the request starts, so the callback saves what was sent even if
        // the fields change while waiting. The mobile is trimmed here too, matching the check.
        final String mobileNo = edtmobile.getText().toString().trim();
        final String password = edtpassword.getText().toString();

        Call<LoginModel> call = methodService.auth(mobileNo, password);

        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response)
            {
                Log.i("RESPONSE", "INSIDE auth RESPONS BLOCK");
                AppController.getInstance().closeProgressDialog(context);
                // A null body or an HTTP error status ends in the generic ERROR alert below.
                if(response.body() != null && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    // A code that is null, empty or the text "null" counts as missing, and all
                    // three get the generic ERROR message.
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null")) {
                        if (statuscode.equals("200")) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The same number is stored as both user name and mobile number.
                            // HomeActivity's logout removes UserName_Key and Password_Key but
                            // keeps MobileNo_Key, which ConfirmPasswordActivity reads.
                            editor.putString("UserName_Key", mobileNo);
                            editor.putString("MobileNo_Key", mobileNo);
                            editor.putString("Password_Key", password);
                            editor.putString("carRegNo_Key", response.body().getCarRegNo());
                            editor.commit();

                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            // Finishing here keeps back on the home screen from returning to
                            // login.
                            finish();
                        }
                        else
                        {
                            // Any code other than "200" shows the server's statusMessage as sent.
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }
                    }
                    else
                    {
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }
                }
                else
                {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                AppController.getInstance().closeProgressDialog(context);
                CustomMessageHelper showDialog = new CustomMessageHelper(context);
                // A timeout gets its own message; every other failure is shown as a network issue.
                showDialog.showCustomMessage((Activity) context, "Alert!!",
                        getString(t instanceof SocketTimeoutException ? R.string.SOCKET_ISSUE : R.string.NETWORK_ISSUE), false);
            }
        });
    }
}
