/*
 * Requests the car list from the server through a Retrofit service built by
 * ClientServiceGenerator, sending a fixed username and password map and showing a progress dialog
 * while the call is in flight. The call is asynchronous: getCarListAPI returns right after
 * enqueue, and the callback later closes the dialog on every path. An alert dialog is shown for a
 * status other than "200", a missing body or status, an unsuccessful HTTP response, a timeout or
 * any other network failure. The context passed in must be an Activity, because it is cast before
 * anything else happens.
 */
package com.talsatix.prowheels.NetworkAPI;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.CarsListModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class API_Implementation {
    /**
     * The caller must pass an Activity; any other Context fails the cast on the next line with a
     * ClassCastException before a request is made.
     */
    public static void getCarListAPI(Context context) {
        final Activity actvity = (Activity) context;

        final AppController appController;
        appController = AppController.getInstance();
        // The dialog opened here stays up until one of the callback branches below closes it; this
        // method itself never dismisses it.
        appController.initializeProgressDialog(actvity, "Please wait...");
        final APIMethod apiService = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("username", "admin");
        map.put("password", "YOUR_PASSWORD");
        Call<CarsListModel> call = apiService.getcarlistapi(map);
        // enqueue sends the request in the background and Retrofit calls onResponse or onFailure
        // later, so this method returns before any result arrives.
        call.enqueue(new Callback<CarsListModel>() {
            @Override
            public void onResponse(Call<CarsListModel> call, Response<CarsListModel> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                // A null body skips every check below and ends in the generic ERROR alert.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null")) {
                    if (response.isSuccessful()) {

                        // The dialog is closed before the status is read, so any alert shown below
                        // appears on its own.
                        appController.closeProgressDialog(actvity);
                        String status_code = response.body().getStatusCode();
                        if (status_code != null && !status_code.equals("") && !status_code.equals("null") && !status_code.equals(null)) {
                            // A status of "200" ends here with no alert; any other value shows the
                            // server's status message exactly as it was received.
                            if (!response.body().getStatusCode().equals("200")) {
                                CustomMessageHelper showDialog = new CustomMessageHelper(actvity);
                                showDialog.showCustomMessage(actvity, "Alert!!", response.body().getStatusMessage(), false);
                            }
                        } else {
                            appController.closeProgressDialog(actvity);
                            CustomMessageHelper showDialog = new CustomMessageHelper(actvity);
                            showDialog.showCustomMessage(actvity, "Alert!!", actvity.getString(R.string.ERROR), false);
                        }

                    } else {
                        appController.closeProgressDialog(actvity);

                        CustomMessageHelper showDialog = new CustomMessageHelper(actvity);
                        showDialog.showCustomMessage(actvity, "Alert!!", actvity.getString(R.string.ERROR), false);
                    }
                } else {
                    appController.closeProgressDialog(actvity);

                    CustomMessageHelper showDialog = new CustomMessageHelper(actvity);
                    showDialog.showCustomMessage(actvity, "Alert!!", actvity.getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<CarsListModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // A timeout gets its own SOCKET_ISSUE text; every other failure is reported with
                // NETWORK_ISSUE.
                if (t instanceof SocketTimeoutException) {
                    {
                        appController.closeProgressDialog(actvity);

                        CustomMessageHelper showDialog = new CustomMessageHelper(actvity);
                        showDialog.showCustomMessage(actvity, "Alert!!", actvity.getString(R.string.SOCKET_ISSUE), false);
                    }
                } else {
                    appController.closeProgressDialog(actvity);
                    CustomMessageHelper showDialog = new CustomMessageHelper(actvity);
                    showDialog.showCustomMessage(actvity, "Alert!!", actvity.getString(R.string.NETWORK_ISSUE), false);
                }
            }
        });
    }
}
