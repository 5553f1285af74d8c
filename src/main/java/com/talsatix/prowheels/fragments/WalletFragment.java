/*
 * Shows the user's wallet: redeem-point history in a RecyclerView and the points left.
 * onCreateView wires the views and calls getWalletHistory, which sends the stored credentials. Its
 * callback fills redeemPointsArrayList, saves the points left under PointRedem_Key, and then sets
 * the label from that key. The stored value is only logged at creation; the label is set only by a
 * successful reply.
 */
package com.talsatix.prowheels.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.adapters.RedeemPointsListAdapter;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.RedeemPointsList;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletFragment extends Fragment {

    Context context;
    SharedPreferences sharedPreferences;
    RecyclerView recycler_view;
    TextView points;
    /**
     * Cleared before each request and filled from the reply; the adapter is built over this same
     * list.
     */
    ArrayList<RedeemPointsList.RedeemPoints> redeemPointsArrayList = new ArrayList<>();

    //Adapter
    RedeemPointsListAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        // The callbacks cast this context to Activity, so it must be the hosting activity.
        context = rootView.getContext();
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);

            recycler_view = (RecyclerView) rootView.findViewById(R.id.wallet_view);
            points = (TextView) rootView.findViewById(R.id.txt_points_left);

            Log.i("WalletFragment", "Points Left");
            // Logs the points saved by an earlier successful load, or an empty string if there was
            // none.
            Log.i("WalletFragment", sharedPreferences.getString("PointRedem_Key", ""));

            getWalletHistory();
        }

        return rootView;
    }


    /**
     * Opens a progress dialog that every branch of both callbacks closes.
     */
    private void getWalletHistory() {
        redeemPointsArrayList.clear();
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");

        final APIMethod apiMethod = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> m = new HashMap<>();
        m.put("username", sharedPreferences.getString("UserName_Key", ""));
        m.put("password", sharedPreferences.getString("Password_Key", ""));
        Call<RedeemPointsList> call = apiMethod.getWalletHistory(m);

        call.enqueue(new Callback<RedeemPointsList>() {
            @Override
            public void onResponse(Call<RedeemPointsList> call, Response<RedeemPointsList> response) {
                if (response.body() != null)
                    Utility.Log("VMA", "statuscode " + response.body().toString());
                // Unlike the home screen requests, the success path checks only HTTP success and
                // then status "200", with no check for an empty status code.
                if (response.isSuccessful()) {
                    Utility.Log("RESPONSE", "INSIDE RESPONSE BLOCK");
                    Utility.Log("VMA", "statuscode " + response.body().toString());
                    if (response.body().getRedeemPointsList() != null) Utility.Log("VMA", "size  " + response.body().getRedeemPointsList().size());
                    if (response.body().getStatusCode().equals("200")) {
                        // A null list fails instanceof, so nothing is listed or saved, but the
                        // progress dialog still closes after this block.
                        if (response.body().getRedeemPointsList() instanceof List) {
                            Utility.Log("VMA", "size 1 " + response.body().getRedeemPointsList().size());
                            // Any exception while copying entries, saving points or binding the
                            // list is printed and swallowed; the dialog is still closed after the
                            // block.
                            try {
                                for (int i = 0; i < response.body().getRedeemPointsList().size(); i++) {
                                    RedeemPointsList.RedeemPoints redeemPoints =response.body().getRedeemPointsList().get(i);
                                    redeemPointsArrayList.add(redeemPoints);
                                }
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // String concatenation turns the points value into text; for
                                // example, 150 is saved as "150", and a null object would be saved
                                // as "null".
                                editor.putString("PointRedem_Key", "" + response.body().getPointsLeft());
                                editor.commit();

                                points.setText(sharedPreferences.getString("PointRedem_Key", ""));

                                AppController.getInstance().closeProgressDialog(context);

                                // The adapter and layout manager are set only when there is at
                                // least one entry. Empty history leaves the list with no adapter.
                                if(redeemPointsArrayList.size()>0)
                                {
                                    adapter = new RedeemPointsListAdapter(context, redeemPointsArrayList);
                                    recycler_view.setHasFixedSize(true);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                                    recycler_view.setLayoutManager(layoutManager);
                                    recycler_view.setAdapter(adapter);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // Runs for every 200 reply, including a null list or a caught exception,
                        // so the progress dialog closes on those paths too.
                        AppController.getInstance().closeProgressDialog(context);

                    } else {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        // Passes true to showCustomMessage for a non-200 status, where every other
                        // error path here passes false.
                        showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), true);
                    }

                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<RedeemPointsList> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // Timeouts show SOCKET_ISSUE; every other failure shows NETWORK_ISSUE.
                if (t instanceof SocketTimeoutException) {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.SOCKET_ISSUE), false);

                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.NETWORK_ISSUE), false);
                }
            }
        });
    }
}
