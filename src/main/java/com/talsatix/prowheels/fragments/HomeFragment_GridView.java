/*
 * Builds the home screen: a grid of car services loaded from the server, a pager of today's deals,
 * and a car-type picker whose choice is shown, saved in shared preferences and passed on when a
 * service is opened. onCreateView wires the views and starts the services and deals requests
 * together; both run asynchronously through Retrofit and fill the grid and the pager from their
 * callbacks. The car list is fetched only on a tap of the car-type row while it is empty, kept in
 * arr_carslist and reused by showCarTypeDialog on later taps. Until a car is picked, g_carType
 * stays empty, so a grid tap sends an empty carType extra.
 */
package com.talsatix.prowheels.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.actvities.CarServicesActivity;
import com.talsatix.prowheels.adapters.CarsListAdapter;
import com.talsatix.prowheels.adapters.CouponsPagerAdapter;
import com.talsatix.prowheels.adapters.CustomGridAdapter;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.Album;
import com.talsatix.prowheels.models.CarsListModel;
import com.talsatix.prowheels.models.CouponsListModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment_GridView extends Fragment {

    GridView grid;
    RelativeLayout relativecartype;
    TextView txtcartype;
    ViewPager dealspager;
    /**
     * Services shown in the grid. Grid taps index into it by position, so it must stay in the same
     * order as the adapter built from it.
     */
    ArrayList<Album.servicesList> albumList;

    //Adapter
    CustomGridAdapter adapter;
    /**
     * Replaced each time showCarTypeDialog runs; the search box filters through it and does
     * nothing while it is still null.
     */
    CarsListAdapter carsListAdapter;


    //Context
    Context context;

    /**
     * Time of the previous tap on the car-type row, in elapsedRealtime milliseconds, used to
     * ignore taps that come too close together.
     */
    long mLastClickTime = 0;

    SharedPreferences sharedPreferences;
    /**
     * Car list from the server. While it is empty, the next tap on the car-type row calls
     * getCarListAPI instead of opening the picker.
     */
    ArrayList<CarsListModel.CarsList> arr_carslist = new ArrayList<>();

    /**
     * Car type of the last picked car, sent as the carType extra when a service is opened.
     */
    String g_carType="";

    View vi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ui_homegrid, container, false);
        // Replaces the context set in onAttach. The callbacks below cast it to Activity and
        // FragmentActivity, so it must be the hosting activity.
        context = rootView.getContext();
        if (context != null) {
            sharedPreferences = context.getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);
            relativecartype = (RelativeLayout) rootView.findViewById(R.id.relativecartype);
            grid = (GridView) rootView.findViewById(R.id.gridview);
            txtcartype = (TextView) rootView.findViewById(R.id.txtcartype);
            dealspager = (ViewPager) rootView.findViewById(R.id.dealspager);
            albumList = new ArrayList<>();
            relativecartype.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap is handled only if more than 500 ms have passed since the previous
                    // tap. mLastClickTime is updated on every tap, including ignored ones: taps at
                    // 0, 300 and 700 ms mean only the first is handled, because each later tap is
                    // within 500 ms of the one before it.
                    if (SystemClock.elapsedRealtime() - mLastClickTime > 500) {
                        // Once the list is loaded the picker opens at once; otherwise
                        // getCarListAPI fetches the list and its callback opens the picker.
                        if (arr_carslist.size() > 0) {
                            showCarTypeDialog();
                        } else {
                            getCarListAPI();
                        }
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                }
            });

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent i = new Intent(getActivity(), CarServicesActivity.class);
                    i.putExtra("carType", g_carType);
                    // position indexes albumList, which matches the grid because the grid adapter
                    // is built from that same list.
                    i.putExtra("serviceId", albumList.get(position).getServiceId());
                    startActivity(i);
                }
            });

            // The two requests are not ordered. Only the services request shows the progress
            // dialog; the deals request updates the pager, or shows a message, whenever its reply
            // arrives.
            getCarsServiceAPI();
            getTodaysDealsAPI();
        }
        vi = rootView;
        return rootView;
    }

    /**
     * Clears and refetches the car list. A successful reply rebuilds arr_carslist and opens the
     * picker. The progress dialog opened here is closed on every branch of both callbacks.
     */
    public void getCarListAPI() {
        arr_carslist.clear();
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        final APIMethod apiMethod = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> m = new HashMap<>();
        // Credentials come from shared preferences; a missing key sends an empty string.
        m.put("username", sharedPreferences.getString("UserName_Key", ""));
        m.put("password", sharedPreferences.getString("Password_Key", ""));
        Call<CarsListModel> call = apiMethod.getcarlistapi(m);

        call.enqueue(new Callback<CarsListModel>() {
            @Override
            public void onResponse(Call<CarsListModel> call, Response<CarsListModel> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                // The success path needs a body, an HTTP success and status code "200". A missing
                // body or HTTP error shows the generic ERROR text, as does an empty or "null"
                // status code. Any other status code shows the server's own status message.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals("200")) {
                            // instanceof is false for null, so a 200 reply with no car list shows
                            // the server's status message instead of the picker.
                            if (response.body().getCarsList() instanceof List) {
                                for (int i = 0; i < response.body().getCarsList().size(); i++) {
                                    CarsListModel.CarsList cl = new CarsListModel.CarsList();
                                    cl.setId(response.body().getCarsList().get(i).getId());
                                    cl.setCarName(response.body().getCarsList().get(i).getCarName());
                                    cl.setCarType(response.body().getCarsList().get(i).getCarType());
                                    cl.setBrand(response.body().getCarsList().get(i).getBrand());
                                    // Stores the entry's index in the server's list.
                                    cl.setPosition(i);
                                    arr_carslist.add(cl);
                                }

                                AppController.getInstance().closeProgressDialog(context);
                                showCarTypeDialog();
                            } else {
                                AppController.getInstance().closeProgressDialog(context);
                                CustomMessageHelper showDialog = new CustomMessageHelper(context);
                                showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                            }


                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }
                    } else {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.ERROR), false);
                    }

                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<CarsListModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // Timeouts show the SOCKET_ISSUE text; every other failure shows NETWORK_ISSUE.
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


    /**
     * Each call creates a new dialog and a new carsListAdapter over arr_carslist. Picking a car
     * sets the label and g_carType, saves carType_Key and carName_Key, then dismisses the dialog.
     */
    public void showCarTypeDialog() {
        Dialog dialog = new Dialog(context);
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        dialog.setTitle("Select Car");
        // requestWindowFeature must be called before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ui_searchlayout);
        // A tap outside the dialog does not close it; the cancel button and a pick do.
        dialog.setCanceledOnTouchOutside(false);
        SearchView searchView = (SearchView) dialog.findViewById(R.id.searchview);
        Button btAdd = (Button) dialog.findViewById(R.id.btSave);
        Button btcancel = (Button) dialog.findViewById(R.id.btcancel);
        search(searchView);
        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.card_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(dialog.getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        // pos is used to index arr_carslist, so the saved name and type are read from the full
        // list.
        carsListAdapter = new CarsListAdapter(arr_carslist, new CarsListAdapter.ListAdapterListener() {
            @Override
            public void onClickAtOKButton(String name, String id, int pos) {

                txtcartype.setText(arr_carslist.get(pos).getCarName());
                g_carType = arr_carslist.get(pos).getCarType();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("carType_Key", arr_carslist.get(pos).getCarType());
                editor.putString("carName_Key", arr_carslist.get(pos).getCarName());
                // commit writes synchronously, so the saved car type and name can be read at once
                // elsewhere.
                editor.commit();

                dialog.dismiss();

            }
        });
        mRecyclerView.setAdapter(carsListAdapter);
        btcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // With the save button hidden, picking a row is the only way to confirm a car.
        btAdd.setVisibility(View.GONE);
        // Full screen width and half its height; for example, a 1080×1920 display gives a 1080×960
        // dialog.
        dialog.getWindow().setLayout(width, height / 2);
        dialog.show();

    }

    /**
     * Each text change filters the current carsListAdapter. Submit returns false, so the
     * SearchView keeps its default handling.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (carsListAdapter != null)
                    carsListAdapter.getFilter().filter(newText);
                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });
    }





    /**
     * Fetches the car services and rebuilds the grid adapter from albumList. Unlike the other two
     * requests, it sends fixed credentials instead of the ones stored in preferences. It uses the
     * same progress dialog and message rules as getCarListAPI.
     */
    public void getCarsServiceAPI() {
        albumList.clear();
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        final APIMethod apiMethod = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> m = new HashMap<>();
        m.put("username", "admin");
        m.put("password", "YOUR_API_PASSWORD");
        Call<Album> call = apiMethod.getcarsservicesapi(m);

        call.enqueue(new Callback<Album>() {
            @Override
            public void onResponse(Call<Album> call, Response<Album> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals("200")) {
                            if (response.body().getCarsserviceList() instanceof List) {
                                for (int i = 0; i < response.body().getCarsserviceList().size(); i++) {
                                    Album.servicesList cl = new Album.servicesList();
                                    cl.setServiceId(response.body().getCarsserviceList().get(i).getServiceId());
                                    cl.setServiceTitle(response.body().getCarsserviceList().get(i).getServiceTitle());
                                    cl.setServiceDesc(response.body().getCarsserviceList().get(i).getServiceDesc());
                                    cl.setStatus(response.body().getCarsserviceList().get(i).getStatus());
                                    cl.setUrl(response.body().getCarsserviceList().get(i).getUrl());
                                    cl.setPosition(i);
                                    albumList.add(cl);
                                }

                                // A new adapter is built for each reply. The cast requires context
                                // to be a FragmentActivity.
                                adapter = new CustomGridAdapter((FragmentActivity) context, albumList);
                                grid.setAdapter(adapter);
                                // The progress dialog closes only after the grid has its adapter.
                                AppController.getInstance().closeProgressDialog(context);
                            } else {
                                AppController.getInstance().closeProgressDialog(context);
                                CustomMessageHelper showDialog = new CustomMessageHelper(context);
                                showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                            }
                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }
                    } else {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.ERROR), false);
                    }

                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<Album> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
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

    /**
     * Fetches today's deals without a progress dialog, so its callbacks only set the pager or show
     * a message. It uses the same status code rules as the other requests.
     */
    public void getTodaysDealsAPI() {
        final APIMethod apiMethod = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> m = new HashMap<>();
        m.put("username", sharedPreferences.getString("UserName_Key", ""));
        m.put("password", sharedPreferences.getString("Password_Key", ""));
        Call<CouponsListModel> call = apiMethod.getTodaysDeals(m);

        call.enqueue(new Callback<CouponsListModel>() {
            @Override
            public void onResponse(Call<CouponsListModel> call, Response<CouponsListModel> response) {
                Log.i("RESPONSE", "INSIDE getTodaysDeals RESPONS BLOCK");
                // No check against "" or "null" on the body here; a non-null body with an HTTP
                // success moves on to the status code check.
                if (response.body() != null && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null")) {
                        if (statuscode.equals("200")) {
                            // No deals leaves the pager empty.
                            dealspager.setAdapter(new CouponsPagerAdapter(context, response.body().getCouponsList()));
                        } else {
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }
                    } else {
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.ERROR), false);
                    }
                } else {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", context.getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<CouponsListModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                CustomMessageHelper showDialog = new CustomMessageHelper(context);
                // A single message call chooses SOCKET_ISSUE for timeouts and NETWORK_ISSUE for
                // anything else.
                showDialog.showCustomMessage((Activity) context, "Alert!!",
                        context.getString(t instanceof SocketTimeoutException ? R.string.SOCKET_ISSUE : R.string.NETWORK_ISSUE), false);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        // Uses the Activity form of onAttach. It runs before onCreateView, so context is set
        // before the views exist.
        this.context = activity;
        super.onAttach(activity);
    }


}
