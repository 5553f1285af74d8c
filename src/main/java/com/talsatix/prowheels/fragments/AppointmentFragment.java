/*
 * Shows the signed-in user's service appointments in a list and lets the user edit or cancel each
 * one. When the view is created, it posts the stored username and password to the appointments
 * endpoint. It copies each returned appointment into arr_appointmentsList, joining its car
 * services into a name string and an id string, and binds the list to a recycler adapter. The
 * adapter's callback either opens AddAppointmentActivity in edit mode or sends a cancel request
 * for that row. A successful cancel shows a dialog whose OK button asks the host activity, through
 * FragmentChange, to update with "0".
 */
package com.talsatix.prowheels.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.actvities.AddAppointmentActivity;
import com.talsatix.prowheels.adapters.ShowAppointmentAdapter;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.interfaces.FragmentChange;
import com.talsatix.prowheels.models.Appointment;
import com.talsatix.prowheels.models.AppointmentsList;
import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentFragment extends Fragment {

    /**
     * Host activity, set in onAttach and replaced by the root view's context in onCreateView; the
     * callbacks cast it to Activity for their dialogs.
     */
    Context context;
    RecyclerView recycler_view;
    /**
     * Local copies of the fetched appointments; the adapter's row positions index straight into
     * this list, so it must not be reordered after binding.
     */
    ArrayList<AppointmentsList> arr_appointmentsList = new ArrayList();
    SharedPreferences sharedPreferences;
    ShowAppointmentAdapter adapter;
    /**
     * The single dialog owned by this fragment; a new one replaces it on each showCustomMessage
     * call.
     */
    Dialog     lDialogresume;
    /**
     * Host activity cast to FragmentChange in onAttach; used only when the OK button of a
     * successful-cancel dialog is pressed.
     */
    FragmentChange listener;

    /**
     * Inflates the list layout and starts the fetch; preferences and the recycler are looked up
     * first because the async callbacks read both.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView        = inflater.inflate(R.layout.ui_appointmentlist, container, false);
        context              = rootView.getContext();
        // With no context, the fetch is skipped and the empty layout is returned.
        if (context != null) {

            sharedPreferences = context.getSharedPreferences(getString(R.string.sPreference), 0);
            recycler_view = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            getappointmentsListAPI();
        }
        return rootView;
    }


    /**
     * Sends the login pair and fills the list from the response asynchronously; a progress dialog
     * stays up until one of the callback branches closes it.
     */
    public void getappointmentsListAPI() {
        // Cleared up front so a repeated call does not append a second copy of every appointment.
        arr_appointmentsList.clear();
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        APIMethod service = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> map = new HashMap();
        // Credentials come from shared preferences; a missing key is sent as an empty string
        // rather than left out of the map.
        map.put("username", sharedPreferences.getString("UserName_Key", ""));
        map.put("password", sharedPreferences.getString("Password_Key", ""));
        Call<Appointment> call = service.getappointment_details(map);
        call.enqueue(new Callback<Appointment>() {
            @Override
            public void onResponse(Call<Appointment> call, Response<Appointment> response) {

                // Only 2xx HTTP replies are parsed; any other status falls to the generic error
                // dialog at the end of this callback.
                if (response.isSuccessful())
                {     Utility.Log("RESPONSE", "INSIDE   RESPONS BLOCK");
                    Utility.Log("VMA", "statuscode " + response.body().toString());
                    if (response.body().getAppointmentsList() != null) Utility.Log("VMA", "size  " + response.body().getAppointmentsList().size());
                    // The server's own status code is compared as the string "200"; any other
                    // value shows the server's status message in a dialog.
                    if (response.body().getStatusCode().equals("200")) {
                        // instanceof is false for null, so a missing list skips the copy loop and
                        // only the progress dialog is closed.
                        if (response.body().getAppointmentsList() instanceof List) {
                            Utility.Log("VMA", "size 1 " + response.body().getAppointmentsList().size());
                            try {
                                for (int i = 0; i < response.body().getAppointmentsList().size(); i++) {
                                    // Each field is copied into a fresh object, and the derived
                                    // service strings and list position are added to it.
                                    AppointmentsList cc = new AppointmentsList();
                                    cc.setAppointmentNo(response.body().getAppointmentsList().get(i).getAppointmentNo());
                                    cc.setCarRegNo(response.body().getAppointmentsList().get(i).getCarRegNo());
                                    cc.setCarType(response.body().getAppointmentsList().get(i).getCarType());
                                    cc.setCarName(response.body().getAppointmentsList().get(i).getCarName());
                                    cc.setPickDate(response.body().getAppointmentsList().get(i).getPickDate());
                                    cc.setTimeSlot(response.body().getAppointmentsList().get(i).getTimeSlot());
                                    cc.setTotalAmt(response.body().getAppointmentsList().get(i).getTotalAmt());
                                    cc.setStatus(response.body().getAppointmentsList().get(i).getStatus());
                                    cc.setLocation(response.body().getAppointmentsList().get(i).getLocation());
                                    cc.setPickDrop(response.body().getAppointmentsList().get(i).getPickDrop());
                                    cc.setCouponCode(response.body().getAppointmentsList().get(i).getCouponCode());
                                    cc.setDiscount(response.body().getAppointmentsList().get(i).getDiscount());
                                    cc.setCarServicesList(response.body().getAppointmentsList().get(i).getCarServicesList());
                                    StringBuilder sb_servicename = new StringBuilder();
                                    StringBuilder sv_ids = new StringBuilder();
                                    ArrayList<AppointmentsList.CarServices> carlist = response.body().getAppointmentsList().get(i).getCarServicesList();

                                    // Joins the services in server order: names with "/" and ids
                                    // with ","; for example, services Wash (id 3) and Oil (id 7)
                                    // give "Wash/Oil" and "3,7", and an empty services list gives
                                    // two empty strings.
                                    for (int k = 0; k < carlist.size() ; k++) {
                                        // An empty builder means this is the first service, so no
                                        // separator is written before it.
                                        if (sb_servicename.length() == 0) {
                                            sb_servicename.append(response.body().getAppointmentsList().get(i).getCarServicesList().get(k).getCarServiceName());
                                            sv_ids.append(response.body().getAppointmentsList().get(i).getCarServicesList().get(k).getCarServiceId());
                                        } else {
                                            sb_servicename.append("/" + response.body().getAppointmentsList().get(i).getCarServicesList().get(k).getCarServiceName());
                                            sv_ids.append( "," + response.body().getAppointmentsList().get(i).getCarServicesList().get(k).getCarServiceId());
                                        }
                                    }
                                    cc.setServiceNames(sb_servicename.toString());
                                    cc.setServiceIds(sv_ids.toString());
                                    // Stores the loop index, which equals this item's index in
                                    // arr_appointmentsList because items are added in the same
                                    // order.
                                    cc.setPosition(i);
                                    arr_appointmentsList.add(cc);
                                }
                                // Closed here once the whole list is copied; the close after the
                                // try covers the cases where the loop throws or is skipped.
                                AppController.getInstance().closeProgressDialog(context);

                                // An empty result sets no adapter, so nothing is bound for a user
                                // with no appointments.
                                if (arr_appointmentsList.size() > 0)
                                {
                                    adapter = new ShowAppointmentAdapter(context, arr_appointmentsList);
                                    recycler_view.setHasFixedSize(true);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                                    recycler_view.setLayoutManager(layoutManager);
                                    // The adapter bound to the view is this one, built with the
                                    // row callback; pos in the callback is an index into
                                    // arr_appointmentsList.
                                    adapter = new ShowAppointmentAdapter(context, arr_appointmentsList, new ShowAppointmentAdapter.ListAdapterListener() {
                                        public void onClickAtOKButton(String name ,String id, int pos,boolean iscancel) {
                                            // The adapter's iscancel flag picks the action: true
                                            // sends a cancel request for that row, false opens the
                                            // edit screen prefilled with it.
                                            if(iscancel)
                                            {
                                              cancelAppointment(pos);
                                            }
                                            else
                                            {
                                                // Passes every field the edit screen needs,
                                                // including the joined service id string, and sets
                                                // isedit so the activity treats it as an update.
                                                Intent i = new Intent(getActivity(),AddAppointmentActivity.class);
                                                i.putExtra("carType",arr_appointmentsList.get(pos).getCarType());
                                                i.putExtra("serviceId",arr_appointmentsList.get(pos).getServiceIds());
                                                i.putExtra("totalAmt",arr_appointmentsList.get(pos).getTotalAmt());
                                                i.putExtra("appointmentNo",arr_appointmentsList.get(pos).getAppointmentNo());
                                                i.putExtra("carName",arr_appointmentsList.get(pos).getCarName());
                                                i.putExtra("carRegNo",arr_appointmentsList.get(pos).getCarRegNo());
                                                i.putExtra("pickUpDate",arr_appointmentsList.get(pos).getPickDate());
                                                i.putExtra("location",arr_appointmentsList.get(pos).getLocation());
                                                i.putExtra("timeSlot",arr_appointmentsList.get(pos).getTimeSlot());
                                                i.putExtra("couponCode",arr_appointmentsList.get(pos).getCouponCode());
                                                i.putExtra("discount",arr_appointmentsList.get(pos).getDiscount());
                                                i.putExtra("isedit",true);
                                                // The numeric pick-and-drop value becomes a boolean:
                                                // only 1 gives true, and any other value, such as 0
                                                // or 2, gives false.
                                                if(arr_appointmentsList.get(pos).getPickDrop() ==1)
                                                {
                                                    i.putExtra("ispickDrop",true);
                                                }
                                                else
                                                {
                                                    i.putExtra("ispickDrop",false);
                                                }
                                                startActivity(i);
                                            }
                                        }
                                    });
                                    recycler_view.setAdapter(adapter);
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        AppController.getInstance().closeProgressDialog(context);

                    }
                    else
                    {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity)context, "Alert!!",response.body().getStatusMessage(), true);
                    }
                }
                else
                {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity)context, "Alert!!",context.getString(R.string.ERROR), false);
                }
            }
            @Override
            public void onFailure(Call<Appointment> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // A timeout gets its own message text; every other throwable is reported with the
                // general network message.
                if (t instanceof SocketTimeoutException)
                {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity)context, "Alert!!",context.getString(R.string.SOCKET_ISSUE), false);

                }
                else
                {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity)context, "Alert!!",context.getString(R.string.NETWORK_ISSUE), false);
                }
            }

        });
    }

    /**
     * Cancels the appointment at pos in arr_appointmentsList, sending its appointment number with
     * the stored login pair; pos must be a valid index or get throws before any request is made.
     */
    public  void cancelAppointment(int pos)
    {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        APIMethod service = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> map1 = new HashMap();
        map1.put("username", sharedPreferences.getString("UserName_Key", ""));
        map1.put("password", sharedPreferences.getString("Password_Key", ""));
        // The appointment number is read when the request is built, so the list must not have been
        // refilled between the tap and this call.
        map1.put("appointmentNo", arr_appointmentsList.get(pos).getAppointmentNo());
        Call<SignupModel> call = service.cancelappointment_details(map1);


        call.enqueue(new Callback<SignupModel>() {
            @Override
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {

                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                // A null body is rejected before it is read; the checks against "" and "null" are
                // Object.equals calls on the model object.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    // A null, empty or literal "null" status code is treated as a malformed reply
                    // and gets the generic error text.
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals("200")) {
                            AppController.getInstance().closeProgressDialog(context);
                            // Success uses this fragment's own dialog with bFlag true, so its OK
                            // button also triggers the host update; every other outcome uses
                            // CustomMessageHelper.
                            showCustomMessage((Activity)context, "Alert!!",response.body().getStatusMessage(), true);
                        }
                        else
                        {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity)context, "Alert!!",response.body().getStatusMessage(), false);
                        }
                    }
                    else
                    {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity)context, "Alert!!",context.getString(R.string.ERROR), false);
                    }
                }
                else
                {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity)context, "Alert!!",context.getString(R.string.ERROR), false);
                }
            }
            // Same failure handling as the list fetch: a timeout message for
            // SocketTimeoutException and a network message for anything else.
            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {

                Log.d("INSIDE FAILURE", "****");
                if (t instanceof SocketTimeoutException)
                {

                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity)context, "Alert!!",context.getString(R.string.SOCKET_ISSUE), false);
                }
                else
                {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity)context, "Alert!!",context.getString(R.string.NETWORK_ISSUE), false);
                }

            }

        });
    }

    /**
     * Builds a modal, untitled, transparent-backed dialog from the errordisplaydialog layout; when
     * bFlag is true, its OK button also calls the host's updateFragment with "0".
     */
    public  void showCustomMessage(final Activity activity, String title, String msg, final Boolean bFlag )
    {
        // Any earlier dialog still showing is dismissed before the field is overwritten, so at
        // most one of these stays on screen.
        if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
            lDialogresume.dismiss();
        }

        lDialogresume = new Dialog(context);
        lDialogresume.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both cancel options are off, so the OK button is the only way to close the dialog.
        lDialogresume.setCanceledOnTouchOutside(false);
        lDialogresume.setCancelable(false);
        lDialogresume.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        lDialogresume.setContentView(R.layout.errordisplaydialog);
        ((TextView) lDialogresume.findViewById(R.id.dialog_title)).setText("ProWheels");
        ((TextView) lDialogresume.findViewById(R.id.dialog_message)).setText(msg);
        ((Button) lDialogresume.findViewById(R.id.ok)).setText("OK");

        ((Button) lDialogresume.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // bFlag is a Boolean, so == true unboxes it; a null flag would throw here when the
                // button is pressed.
                if (bFlag == true)
                {

                    // Dismissed before the host is told to update, so the dialog does not stay on
                    // a screen that is being changed.
                    if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
                        lDialogresume.dismiss();
                    }
                    listener.updateFragment("0");
                }
                else
                {

                    if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
                        lDialogresume.dismiss();
                    }
                }
            }
        });

        // Showing a dialog on a finishing activity can fail with a window error, so it is shown
        // only while the activity is still live.
        if ( !((Activity) context).isFinishing() )
        {

            lDialogresume.show();


        }
    }

    /**
     * Stores the activity as context and requires the host to implement FragmentChange; otherwise
     * it rethrows ClassCastException with a message naming the activity.
     */
    public void onAttach(Activity activity) {
        context= activity;

        try {

            listener = (FragmentChange)getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }
}
