/*
 * Checks the two password fields on submit. When they are filled and equal, it sends
 * update_password with the mobile number stored under MobileNo_Key, the new password and the
 * messageId extra. A progress dialog covers the asynchronous call, and each callback closes it
 * before showing anything. A "200" statusCode opens a success dialog whose OK clears ForgotPsw_Key
 * and returns to LoginActivity. Every other outcome shows an alert, with the server's message when
 * the body has one.
 */
package com.talsatix.prowheels.actvities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of "forgot password": the new password, typed twice, is sent with the messageId of
 * the verified OTP (extra "messageId", from VerifyOTPActivity).
 */
public class ConfirmPasswordActivity extends AppCompatActivity {

    /**
     * The activity itself; the (Activity) casts before showing dialogs depend on that.
     */
    final Context context = this;

    SharedPreferences sharedPreferences;

    EditText edtpassword, edtconfirmpassword;

    /**
     * Kept as a field so the OK listener can dismiss the dialog it belongs to.
     */
    Dialog lDialogresume;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_password_ui);

        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Reset Password");

        edtpassword = (EditText) findViewById(R.id.edtpassword);
        edtconfirmpassword = (EditText) findViewById(R.id.edtconfirmpassword);

        ((Button) findViewById(R.id.btnsubmit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edtpassword.getText().toString();
                // Checked before the match test because two empty fields are equal: "" and ""
                // would otherwise be sent as the new password. Neither field is trimmed, so a lone
                // space passes.
                if (password.equals("") || edtconfirmpassword.getText().toString().equals("")) {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", "Please enter the new password twice.", false);
                } else if (!password.equals(edtconfirmpassword.getText().toString())) {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", "Passwords do not match.", false);
                } else {
                    updatePasswordAPI(password);
                }
            }
        });
    }

    public void updatePasswordAPI(String password) {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");

        APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        // MobileNo_Key falls back to "" if nothing was stored, and getStringExtra gives null when
        // the intent has no messageId.
        Call<SignupModel> call = api.update_password(sharedPreferences.getString("MobileNo_Key", ""),
                password, getIntent().getStringExtra("messageId"));

        call.enqueue(new Callback<SignupModel>() {
            @Override
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {
                Log.i("RESPONSE", "INSIDE update_password RESPONS BLOCK");
                AppController.getInstance().closeProgressDialog(context);
                // statusCode is a String compared with "200", so an HTTP success whose body
                // carries another code shows the server's statusMessage instead.
                if (response.body() != null && response.isSuccessful() && response.body().getStatusCode() != null) {
                    if (response.body().getStatusCode().equals("200")) {
                        showPasswordChanged(response.body().getStatusMessage());
                    } else {
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                    }
                } else {
                    // Reached on an HTTP error status, an empty body or a body without statusCode.
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                AppController.getInstance().closeProgressDialog(context);
                CustomMessageHelper showDialog = new CustomMessageHelper(context);
                showDialog.showCustomMessage((Activity) context, "Alert!!",
                        getString(t instanceof SocketTimeoutException ? R.string.SOCKET_ISSUE : R.string.NETWORK_ISSUE), false);
            }
        });
    }

    /**
     * The success message; its OK ends the forgot-password flow and opens the login screen.
     */
    void showPasswordChanged(String msg) {
        lDialogresume = new Dialog(context);
        lDialogresume.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither an outside touch nor back closes it, so OK is the only way to close the dialog.
        lDialogresume.setCanceledOnTouchOutside(false);
        lDialogresume.setCancelable(false);
        lDialogresume.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lDialogresume.setContentView(R.layout.errordisplaydialog);
        ((TextView) lDialogresume.findViewById(R.id.dialog_title)).setText("ProWheels");
        ((TextView) lDialogresume.findViewById(R.id.dialog_message)).setText(msg);
        Button ok = (Button) lDialogresume.findViewById(R.id.ok);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lDialogresume.dismiss();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Resets the flag that LoginActivity sets to true for the forgot-password path.
                editor.putBoolean("ForgotPsw_Key", false);
                // commit() writes synchronously, so the flag is saved before the login screen
                // starts.
                editor.commit();
                Intent i = new Intent(ConfirmPasswordActivity.this, LoginActivity.class);
                // If a LoginActivity is already in the task, the activities above it are closed
                // instead of a second login screen being stacked on top.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        // The reply can arrive after the user has left this screen, and showing a dialog for a
        // finishing activity could throw, so it is skipped then.
        if (!isFinishing()) {
            lDialogresume.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just closes this screen; nothing is sent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
