/*
 * Shows the car services available for the car type and service id in the launching Intent, lets
 * the user pick one main service and any number of add-ons, and hands the chosen ids and their
 * total price to AddAppointmentActivity. onCreate wires the views and starts
 * getCarServicesListAPI, using credentials read from shared preferences. The request's callback
 * splits the returned entries into a main list and an add-on list and builds an adapter for each.
 * The adapters' click listeners keep two maps from service id to price, plus a selected flag on
 * each item. The Book button later reads only those maps, so a booking needs the list load to
 * finish and a main service to be chosen first.
 */
package com.talsatix.prowheels.actvities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.adapters.AddOnCategeryAdapter;
import com.talsatix.prowheels.adapters.MainCategeryAdapter;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.CarServicesModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarServicesActivity extends AppCompatActivity {
    /**
     * This activity itself, cast back to Activity wherever a dialog is shown.
     */
    final Context context = this;
    LinearLayout linearone, lineartwo, linearparent;
    TextView txtmaincategories, txtaddon;
    Button btnbook;
    RecyclerView recycler_view_main, recycler_view_addon;
    MainCategeryAdapter mainCategeryAdapter;
    AddOnCategeryAdapter addOnCategeryAdapter;
    /**
     * Entries whose service type is MAIN; each item's position is set to its index here, so the
     * adapter's pos indexes this list directly.
     */
    ArrayList<CarServicesModel.CarServicesList> arr_main_List = new ArrayList<CarServicesModel.CarServicesList>();
    /**
     * Entries whose service type is ADD ON, numbered the same way from 0 and kept separate from
     * the main numbering.
     */
    ArrayList<CarServicesModel.CarServicesList> arr_addon_List = new ArrayList<CarServicesModel.CarServicesList>();
    String g_serviceId = "";
    String g_carType = "";
    /**
     * Price and id of the last item tapped in either list; every tap overwrites them, and booking
     * reads the maps below instead.
     */
    String g_Total = "";
    String g_carServiceId = "";
    ArrayList<String> selectedItems = new ArrayList<String>();
    /**
     * Service id mapped to price for the chosen main service; the main listener clears it before
     * each put, so it never holds more than one entry.
     */
    Map<String, String> selectedMain_List = new HashMap<String, String>();
    /**
     * Service id mapped to price for each chosen add-on; any number of entries.
     */
    Map<String, String> selectedAddon_List = new HashMap<String, String>();
    /**
     * Position of the selected main item plus one, with 0 meaning none, so position 0 can be
     * stored as 1 and still be told apart from no selection.
     */
    int g_selectmainCategery = 0;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_carsservices);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        linearone = (LinearLayout) findViewById(R.id.linearone);
        lineartwo = (LinearLayout) findViewById(R.id.lineartwo);
        linearparent = (LinearLayout) findViewById(R.id.linearparent);
        btnbook = (Button) findViewById(R.id.btnbook);
        // Holds the stored login that getCarServicesListAPI sends with the request, so it must be
        // set before that call below.
        sharedPreferences = this.getSharedPreferences(
                getString(R.string.sPreference), MODE_PRIVATE);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        toolbartitle.setText("Services");
        // The back arrow is tinted #ffffff with SRC_ATOP, which recolours only its opaque pixels
        // and keeps its shape.
        Drawable upArrow = getResources().getDrawable(R.mipmap.ic_arrow_back_black);
        upArrow.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        txtmaincategories = (TextView) findViewById(R.id.txtmaincategories);
        txtaddon = (TextView) findViewById(R.id.txtaddon);
        recycler_view_main = (RecyclerView) findViewById(R.id.recycler_view_main);
        recycler_view_addon = (RecyclerView) findViewById(R.id.recycler_view_addon);

        // Both extras are read without defaults; if the caller leaves one out it is null and goes
        // into the request map that way.
        Intent i = getIntent();
        g_carType = i.getStringExtra("carType");
        g_serviceId = i.getStringExtra("serviceId");

        // The load runs on every onCreate, and the lists stay empty until the response arrives, so
        // Book reports no selection until then.
        getCarServicesListAPI(g_carType, g_serviceId);

        btnbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utility.Log("VMA", "Values " + g_carServiceId + " " + g_Total + " " + selectedMain_List.size());
                // A main service is required; chosen add-ons alone only bring up the alert at the
                // end.
                if (selectedMain_List.size()>0) {
                    String listString = "";
                    float totalamount = 0;
                    if (selectedMain_List.size() > 0) {
                        // Example: main {"12":"500"} and add-ons {"7":"50","9":"25"} give
                        // listString "12,7,9," and total 575.0; add-on order follows HashMap
                        // iteration, which is not the order the user tapped.
                        for (Map.Entry<String, String> entry : selectedMain_List.entrySet()) {
                            System.out.println(entry.getKey() + " : " + entry.getValue());
                            listString += entry.getKey() + ",";
                            // Assignment instead of addition still gives the right start, because
                            // the main map holds exactly one entry here. A non-numeric price
                            // throws NumberFormatException and a null price throws
                            // NullPointerException, which ends the click.
                            totalamount = Float.parseFloat(entry.getValue());
                        }
                        if (selectedAddon_List.size() > 0) {
                            for (Map.Entry<String, String> entry : selectedAddon_List.entrySet()) {
                                System.out.println(entry.getKey() + " : " + entry.getValue());
                                listString += entry.getKey() + ",";
                                // Each add-on price is added onto the main price, and the same
                                // parse exceptions apply to a bad add-on value.
                                totalamount = totalamount + Float.parseFloat(entry.getValue());
                            }
                        }
                        Utility.Log("VMA", "Selected string and total " + listString + "  " + totalamount);
                        String listString1 = "";
                        // The trailing comma is dropped, so "12,7,9," becomes "12,7,9". Because
                        // the main map is non-empty here, listString always ends in a comma and
                        // this branch always runs.
                        if (listString != null && listString.length() > 0 && listString.charAt(listString.length() - 1) == ',') {
                            listString1 = listString.substring(0, listString.length() - 1 );
                            Utility.Log("VMA", "listString1 " + listString1 + " " + totalamount);
                        }
                        // This activity is not finished, so returning from the booking screen
                        // brings back the same selections.
                        Intent i = new Intent(CarServicesActivity.this, AddAppointmentActivity.class);
                        i.putExtra("carType", g_carType);
                        i.putExtra("serviceId", listString1);
                        // The total is sent as a string, e.g. String.valueOf(575.0f) gives
                        // "575.0".
                        i.putExtra("totalAmt", String.valueOf(totalamount));
                        i.putExtra("isedit",false);
                        startActivity(i);

                    }else{
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", "Please select Main Category", false);

                    }


                }else{
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", "Please select car sevice", false);


                }

            }
        });


    }

    /**
     * Clears both lists and asks the server for the services of carType and serviceId using the
     * stored login. The result is applied only in the callback: it fills the lists and adapters on
     * status "200" and shows an alert otherwise. The selection maps and g_selectmainCategery are
     * not reset here, so entries chosen before a reload stay in them.
     */
    public void getCarServicesListAPI(String carType, String serviceId) {

        arr_main_List.clear();
        arr_addon_List.clear();
        selectedItems.clear();
        final AppController appController;
        appController = AppController.getInstance();
        // The dialog stays open until the callback closes it on one of its branches.
        appController.initializeProgressDialog(context, "Please wait...");
        final APIMethod apiService = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> map = new HashMap<>();
        // If the preference keys are missing, empty strings are sent in their place.
        map.put("username", sharedPreferences.getString("UserName_Key", ""));
        map.put("password", sharedPreferences.getString("Password_Key", ""));
        map.put("carType", carType);
        map.put("serviceId", serviceId);
        Call<CarServicesModel> call = apiService.car_services(map);
        call.enqueue(new Callback<CarServicesModel>() {
            @Override
            public void onResponse(Call<CarServicesModel> call, Response<CarServicesModel> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                // A null body skips to the generic ERROR alert at the end of this chain.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null")) {
                    if (response.isSuccessful()) {

                        String status_code = response.body().getStatusCode();
                        // A missing, empty or "null" status is treated the same as a bad response.
                        if (status_code != null && !status_code.equals("") && !status_code.equals("null") && !status_code.equals(null)) {
                            if (response.body().getStatusCode().equals("200")) {

                                // instanceof is false for null, so a missing list takes the ERROR
                                // branch instead of throwing on size().
                                if (response.body().getAppointmentsList() instanceof List) {
                                    int mainCount = 0;
                                    int addonCount = 0;
                                    // Each entry is copied into a new item and routed by its type,
                                    // compared ignoring case; a null, empty or other type is
                                    // dropped. Each counter numbers items only within its own
                                    // list, e.g. types MAIN, ADD ON, MAIN give main positions 0
                                    // and 1 and add-on position 0.
                                    for (int i = 0; i < response.body().getAppointmentsList().size(); i++) {
                                        CarServicesModel.CarServicesList cc = new CarServicesModel.CarServicesList();

                                        String serviceType = response.body().getAppointmentsList().get(i).getCarServiceType();
                                        Utility.Log("VMA", "servicetype " + serviceType);
                                        if (serviceType != null && !serviceType.equals("")) {
                                            if (serviceType.equalsIgnoreCase("MAIN")) {

                                                cc.setCarServiceId(response.body().getAppointmentsList().get(i).getCarServiceId());
                                                cc.setCarServiceName(response.body().getAppointmentsList().get(i).getCarServiceName());
                                                cc.setCarServiceDesc(response.body().getAppointmentsList().get(i).getCarServiceDesc());
                                                cc.setPrice(response.body().getAppointmentsList().get(i).getPrice());
                                                // Every item starts unselected; only the listeners
                                                // below change this flag afterwards.
                                                cc.setSelected(false);
                                                cc.setPosition(mainCount);
                                                arr_main_List.add(cc);
                                                mainCount++;

                                            } else if (serviceType.equalsIgnoreCase("ADD ON")) {

                                                cc.setCarServiceId(response.body().getAppointmentsList().get(i).getCarServiceId());
                                                cc.setCarServiceName(response.body().getAppointmentsList().get(i).getCarServiceName());
                                                cc.setCarServiceDesc(response.body().getAppointmentsList().get(i).getCarServiceDesc());
                                                cc.setPrice(response.body().getAppointmentsList().get(i).getPrice());
                                                cc.setSelected(false);
                                                cc.setPosition(addonCount);
                                                arr_addon_List.add(cc);
                                                addonCount++;
                                            }

                                        }

                                    }
                                    // The add-on section is built only when at least one add-on
                                    // arrived; otherwise it is hidden and its space goes to the
                                    // main section.
                                    if (arr_addon_List.size() > 0) {

                                        recycler_view_addon.setHasFixedSize(true);
                                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CarServicesActivity.this);
                                        recycler_view_addon.setLayoutManager(layoutManager);
                                        // Only pos is used, so it must be a valid index into
                                        // arr_addon_List; the two string arguments are ignored.
                                        addOnCategeryAdapter = new AddOnCategeryAdapter(CarServicesActivity.this, arr_addon_List, new AddOnCategeryAdapter.ListAdapterListener() {
                                            @Override
                                            public void onClickAtOKButton(String s_id, String fileID, int pos) {
                                                g_Total = arr_addon_List.get(pos).getPrice();
                                                g_carServiceId = arr_addon_List.get(pos).getCarServiceId();
                                                // Tapping a selected add-on deselects it, otherwise it is added
                                                if (selectedAddon_List.containsKey(g_carServiceId)) {
                                                    arr_addon_List.get(pos).setSelected(false);

                                                    // iter.remove is used because removing through the
                                                    // map while looping its entries would throw
                                                    // ConcurrentModificationException. The match ignores
                                                    // case, so a key that differs only in case is
                                                    // removed too.
                                                    Iterator<Map.Entry<String, String>> iter = selectedAddon_List.entrySet().iterator();
                                                    while (iter.hasNext()) {
                                                        Map.Entry<String, String> entry = iter.next();
                                                        if (g_carServiceId.equalsIgnoreCase(entry.getKey())) {
                                                            iter.remove();

                                                        }
                                                    }
                                                } else {
                                                    // The price is stored as a string and parsed only
                                                    // when Book is pressed.
                                                    selectedAddon_List.put(g_carServiceId, g_Total);
                                                    arr_addon_List.get(pos).setSelected(true);

                                                }
                                                // The whole list is redrawn so the changed selected
                                                // flag shows.
                                                addOnCategeryAdapter.notifyDataSetChanged();
                                                Utility.Log("VMA", "Addon selected list count " + selectedAddon_List.size());
                                            }
                                        });
                                        recycler_view_addon.setAdapter(addOnCategeryAdapter);
                                    } else {
                                        lineartwo.setVisibility(View.GONE);
                                        txtaddon.setVisibility(View.GONE);
                                        recycler_view_addon.setVisibility(View.GONE);
                                        // Height 0 with weight 0 collapses the add-on section; the
                                        // main section also gets height 0 but weight 10, so the
                                        // parent gives it the space by weight.
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                0);
                                        lp.weight = 0;


                                        lineartwo.setLayoutParams(lp);

                                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                0);
                                        lp1.weight = 10;


                                        linearone.setLayoutParams(lp1);
                                    }

                                    Utility.Log("VMA", "arr_main_List size " + arr_main_List.size());
                                    // If no main service arrived, the main list gets no adapter,
                                    // and Book can never pass its check.
                                    if (arr_main_List.size() > 0) {
                                        recycler_view_main.setHasFixedSize(true);
                                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(CarServicesActivity.this);
                                        recycler_view_main.setLayoutManager(layoutManager);
                                        mainCategeryAdapter = new MainCategeryAdapter(CarServicesActivity.this, arr_main_List, new MainCategeryAdapter.ListAdapterListener() {
                                            @Override
                                            public void onClickAtOKButton(String s_id, String fileID, int pos) {
                                                // Example of the steps below: tapping pos 2 with
                                                // nothing selected stores its id and price, marks
                                                // item 2 and sets g_selectmainCategery to 3. Tapping
                                                // pos 0 then replaces the map entry, marks item 0,
                                                // unmarks item 2 (3 - 1) and sets 1.
                                                g_Total = arr_main_List.get(pos).getPrice();
                                                g_carServiceId = arr_main_List.get(pos).getCarServiceId();
                                                Utility.Log("VMA", "g_selected " + g_selectmainCategery + " " + selectedMain_List.size());

                                                // Only one main category can be selected; g_selectmainCategery holds position + 1
                                                if (selectedMain_List.containsKey(g_carServiceId)) {
                                                    // Tapping the selected item again empties the map,
                                                    // unmarks it through the stored position and resets
                                                    // the marker to 0. Example: 1 unmarks item 0.
                                                    selectedMain_List.clear();
                                                    if (g_selectmainCategery > 0) {
                                                        arr_main_List.get(g_selectmainCategery - 1).setSelected(false);
                                                    }
                                                    g_selectmainCategery = 0;
                                                } else {
                                                    // The map is cleared before the put, so it never
                                                    // holds two entries. The previous item is unmarked
                                                    // after the new one is marked, so an earlier
                                                    // selection never stays flagged.
                                                    selectedMain_List.clear();
                                                    selectedMain_List.put(g_carServiceId, g_Total);
                                                    arr_main_List.get(pos).setSelected(true);
                                                    if (g_selectmainCategery > 0) {
                                                        arr_main_List.get(g_selectmainCategery - 1).setSelected(false);
                                                    }
                                                    g_selectmainCategery = pos + 1;
                                                }
                                                // The whole list is redrawn so both the old and the
                                                // new selected flags show.
                                                mainCategeryAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        recycler_view_main.setAdapter(mainCategeryAdapter);
                                    }

                                    // The dialog is closed only after both sections are set up,
                                    // whichever of them received items.
                                    appController.closeProgressDialog(context);
                                } else {

                                    appController.closeProgressDialog(context);

                                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                                }
                            } else {
                                // A status other than "200" shows the server's own message text.
                                appController.closeProgressDialog(context);
                                CustomMessageHelper showDialog = new CustomMessageHelper(context);
                                showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                            }
                        } else {
                            appController.closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                        }

                    } else {
                        appController.closeProgressDialog(context);

                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }
                } else {
                    appController.closeProgressDialog(context);

                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<CarServicesModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // A timeout gets SOCKET_ISSUE and every other failure gets NETWORK_ISSUE; both
                // close the dialog first.
                if (t instanceof SocketTimeoutException) {
                    {
                        appController.closeProgressDialog(context);

                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.SOCKET_ISSUE), false);
                    }
                } else {
                    appController.closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes this screen, returning to whatever started
            // it.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
