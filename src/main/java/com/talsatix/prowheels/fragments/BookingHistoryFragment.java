/*
 * Shows the signed-in user's booking history. When the view is created, it reads saved credentials
 * from shared preferences, sends them through a Retrofit service, and converts each returned
 * appointment into a row for a RecyclerView. The response callback copies each appointment's
 * fields, joins its service names with "/" and its service ids with ",", and stores the row index
 * before building the adapter. A progress dialog is opened before the request and closed before
 * the list or any alert is shown. An HTTP error, a status other than "200", a timeout or another
 * failure each show their own alert dialog.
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

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.adapters.BookingHistoryAdapter;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.Appointment;
import com.talsatix.prowheels.models.AppointmentsList;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingHistoryFragment extends Fragment {

    SharedPreferences sharedPreferences;
    Context context;
    RecyclerView recycler_view;
    /**
     * Reused across requests, so it is cleared at the start of each fetch to avoid duplicate rows;
     * the adapter reads this same list object.
     */
    ArrayList<AppointmentsList> arr_appointmentsList = new ArrayList<AppointmentsList>();
    BookingHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ui_appointmentlist, container, false);
        context = rootView.getContext();
        // The fetch only starts once the context is known, because the request and its callback
        // depend on sharedPreferences, recycler_view and context being set here.
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(getString(R.string.sPreference), 0); // 0 - for private mode

            recycler_view = (RecyclerView) rootView.findViewById(R.id.recycler_view);

            // The request is asynchronous, so the view is returned empty and the list is filled in
            // later by the callback.
            getappointmentsListAPI();

        }
        return rootView;

    }


    /**
     * Must run after onCreateView has set context and sharedPreferences. If a credential key is
     * missing, an empty string is sent in its place.
     */
    public void getappointmentsListAPI() {
        arr_appointmentsList.clear();
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        // A new service proxy is built on every call from the shared client generator.
        APIMethod service = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", sharedPreferences.getString("UserName_Key", ""));
        map.put("password", sharedPreferences.getString("Password_Key", ""));
        Call<Appointment> call = service.getbookinghistory_details(map);
        // On Android, Retrofit delivers callbacks on the main thread by default, which is why the
        // views and dialogs below are touched directly.
        call.enqueue(new Callback<Appointment>() {

            @Override
            public void onResponse(Call<Appointment> call, Response<Appointment> response) {
                // isSuccessful only covers the HTTP 2xx range. The application-level result is
                // checked separately against the string status code "200".
                if (response.isSuccessful()) {
                    Utility.Log("RESPONSE", "INSIDE   RESPONS BLOCK");
                    Utility.Log("VMA", "statuscode " + response.body().toString());
                    if (response.body().getAppointmentsList() != null) Utility.Log("VMA", "size  " + response.body().getAppointmentsList().size());

                    if (response.body().getStatusCode().equals("200")) {
                        // instanceof is false for a null list, so a null list skips the loop and
                        // only closes the dialog.
                        if (response.body().getAppointmentsList() instanceof List) {
                            Utility.Log("VMA", "size 1 " + response.body().getAppointmentsList().size());
                            // Any exception while copying, such as a null service list on one
                            // appointment, abandons the remaining rows and falls through to the
                            // dialog close after the block.
                            try {
                                for (int i = 0; i < response.body().getAppointmentsList().size(); i++) {

                                    AppointmentsList cc = new AppointmentsList();
                                    cc.setAppointmentNo(response.body().getAppointmentsList().get(i).getAppointmentNo());
                                    cc.setCarRegNo(response.body().getAppointmentsList().get(i).getCarRegNo());
                                    cc.setCarType(response.body().getAppointmentsList().get(i).getCarType());
                                    cc.setPickDate(response.body().getAppointmentsList().get(i).getPickDate());
                                    cc.setTimeSlot(response.body().getAppointmentsList().get(i).getTimeSlot());
                                    cc.setTotalAmt(response.body().getAppointmentsList().get(i).getTotalAmt());
                                    cc.setStatus(response.body().getAppointmentsList().get(i).getStatus());
                                    cc.setLocation(response.body().getAppointmentsList().get(i).getLocation());
                                    cc.setCarServicesList(response.body().getAppointmentsList().get(i).getCarServicesList());

                                    // Services "Wash" (id 3) and "Polish" (id 7) become
                                    // "Wash/Polish" and "3,7". The separator is added only once
                                    // the builder is non-empty, and an appointment with no
                                    // services yields two empty strings.
                                    StringBuilder sb_servicename = new StringBuilder();
                                    StringBuilder sv_ids = new StringBuilder();
                                    ArrayList<AppointmentsList.CarServices> carlist = response.body().getAppointmentsList().get(i).getCarServicesList();

                                    for (int k = 0; k < carlist.size(); k++) {
                                        if (sb_servicename.length() == 0) {
                                            sb_servicename.append(response.body().getAppointmentsList().get(i).getCarServicesList().get(k).getCarServiceName());
                                            sv_ids.append(response.body().getAppointmentsList().get(i).getCarServicesList().get(k).getCarServiceId());
                                        } else {
                                            sb_servicename.append("/" + response.body().getAppointmentsList().get(i).getCarServicesList().get(k).getCarServiceName());
                                            sv_ids.append("," + response.body().getAppointmentsList().get(i).getCarServicesList().get(k).getCarServiceId());
                                        }
                                    }
                                    cc.setServiceNames(sb_servicename.toString());
                                    cc.setServiceIds(sv_ids.toString());
                                    // Because the list was cleared before this loop, the stored
                                    // position equals both the index in the response and the index
                                    // in arr_appointmentsList.
                                    cc.setPosition(i);

                                    arr_appointmentsList.add(cc);
                                }

                                AppController.getInstance().closeProgressDialog(context);
                                // An empty result leaves the RecyclerView without a new adapter
                                // and shows no message.
                                if (arr_appointmentsList.size() > 0) {
                                    adapter = new BookingHistoryAdapter(context, arr_appointmentsList);
                                    recycler_view.setHasFixedSize(true);

                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                                    recycler_view.setLayoutManager(layoutManager);

                                    // This adapter, built with a listener, is the one attached to
                                    // the view. Its OK-button callback has an empty body, so those
                                    // clicks trigger nothing here.
                                    adapter = new BookingHistoryAdapter(context, arr_appointmentsList, new BookingHistoryAdapter.ListAdapterListener() {


                                        @Override
                                        public void onClickAtOKButton(String status_id, String position, int position1) {
                                        }
                                    });

                                    recycler_view.setAdapter(adapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }


                        // Runs after the loop or after a caught exception, so the dialog is
                        // dismissed in either case.
                        AppController.getInstance().closeProgressDialog(context);

                    } else {

                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        // For a non-200 application status, the server's own status message is
                        // shown instead of a local string.
                        showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), true);
                    }

                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    // For an HTTP error response, the body is not read and a generic error string
                    // from resources is shown.
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.ERROR), false);

                }
            }

            @Override
            public void onFailure(Call<Appointment> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // A timeout is separated from other transport failures so the user sees a
                // timeout-specific message rather than the general network one.
                if (t instanceof SocketTimeoutException) {
                    AppController.getInstance().closeProgressDialog(context);
                    // show dialog
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.SOCKET_ISSUE), false);


                } else {

                    AppController.getInstance().closeProgressDialog(context);
                    // show dialog
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.NETWORK_ISSUE), false);
                }


            }
        });
    }

}
