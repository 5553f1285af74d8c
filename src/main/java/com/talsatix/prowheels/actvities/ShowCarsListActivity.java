/*
 * Loads the signed-in user's car list from the server and shows it in a RecyclerView that a
 * SearchView can filter. onCreate sets up the views and the action bar, then calls getCarListAPI.
 * That method sends the username and password saved in shared preferences. Its asynchronous
 * callback copies each returned car into arr_carslist, then attaches the search listener and the
 * adapter. Every outcome of the request closes the progress dialog opened when it started.
 * Failures show an alert whose text depends on which check failed, and tapping a row's OK button
 * opens HomeActivity.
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
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.adapters.CarsListAdapter;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.CarsListModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowCarsListActivity extends AppCompatActivity{

    /**
     * Kept as the activity itself so the Retrofit callbacks can hand it to the progress dialog and
     * cast it back to Activity for alerts.
     */
    final Context context = this;

    SharedPreferences sharedPreferences;

    RecyclerView mRecyclerView;

    SearchView searchView;

    /**
     * Stays null until the first successful response builds it, which is why the search listener
     * checks it before filtering.
     */
    CarsListAdapter carsListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_showcarslistactivity);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        TextView textView= findViewById(R.id.toolbar_title);

        // The query listener is not attached here; search() is called only after data has arrived.
        searchView=findViewById(R.id.searchview);

        mRecyclerView = (RecyclerView)findViewById(R.id.cars_recycler_view);

        // Opened in private mode under the name held in R.string.sPreference; the credentials sent
        // by getCarListAPI are read from this file.
        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), MODE_PRIVATE);


        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar-backed bar only after setSupportActionBar, so
        // these calls must follow it.
        getSupportActionBar().setTitle("ShowCars");
        // Customize the back button
        Drawable upArrow = getResources().getDrawable(R.mipmap.ic_arrow_back_black);
        // SRC_ATOP keeps the arrow's shape but repaints its opaque pixels in the given colour, so
        // the icon shows white on the toolbar.
        upArrow.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Show the back button
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);

        // Started last so the preferences, RecyclerView and SearchView are all assigned before the
        // callback uses them.
        getCarListAPI();
    }

    /**
     * Routes every text change in the given SearchView to the adapter's filter; submitting a query
     * does nothing extra.
     */
    private void search(SearchView searchView) {

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Guards against typing before the adapter exists, for example while the request
                // is still in flight.
                if (carsListAdapter != null) {
                    carsListAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

    }

    /**
     * Backing list for the adapter, filled by the response callback.
     */
    ArrayList<CarsListModel.CarsList> arr_carslist = new ArrayList<>();


    public void getCarListAPI() {

        // Emptied first so a repeated call does not append a second copy of every car.
        arr_carslist.clear();

        // Every branch of both callbacks below closes this dialog; a new branch must do the same
        // or the dialog stays up.
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");

        APIMethod methodService = ClientServiceGenerator.getUrlClient().create(APIMethod.class);

        /*Creating Json Request Start*/
        HashMap<String, String> param = new HashMap<String, String>();
        // A missing key sends an empty string rather than failing.
        param.put("username", sharedPreferences.getString("UserName_Key", ""));
        param.put("password", sharedPreferences.getString("Password_Key", ""));
        /*Creating Json Request End*/

        Call<CarsListModel> call = methodService.getcarlistapi(param);
        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
        // main thread, so the callbacks can touch views directly.
        call.enqueue(new Callback<CarsListModel>() {
            @Override
            public void onResponse(Call<CarsListModel> call, Response<CarsListModel> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                // The checks run in three levels: a body with a successful HTTP status, then a
                // non-empty status code that is not the text "null", then the code "200". Each
                // level that fails has its own else branch below.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals
                                ("200")) {
                            // A null car list fails this test, so a "200" reply without a list
                            // ends in the else branch with the server's status message.
                            if (response.body().getCarsList() instanceof List) {
                                for (int i = 0; i < response.body().getCarsList().size(); i++) {

                                    // Each server item is rebuilt with only id, name, type and
                                    // brand, plus its index as position; the third item, for
                                    // example, gets position 2.
                                    CarsListModel.CarsList cl = new CarsListModel.CarsList();
                                    cl.setId(response.body().getCarsList().get(
                                            i).getId());
                                    cl.setCarName(response.body().getCarsList().get(
                                            i).getCarName());
                                    cl.setCarType(response.body().getCarsList().get(
                                            i).getCarType());
                                    cl.setBrand(response.body().getCarsList().get(
                                            i).getBrand());
                                    cl.setPosition(i);
                                    arr_carslist.add(cl);
                                }

                                AppController.getInstance().closeProgressDialog(context);
                                // The query listener is wired only now, once there is data to
                                // filter.
                                search(searchView);
                                mRecyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                                mRecyclerView.setLayoutManager(layoutManager);

                                // The callback receives name, id and position but ignores them;
                                // any row's OK button simply opens HomeActivity.
                                carsListAdapter = new CarsListAdapter(arr_carslist, new
                                        CarsListAdapter.ListAdapterListener()
                                        {
                                            @Override
                                            public void onClickAtOKButton(String name, String id, int pos)
                                            {
                                                Intent i = new Intent(ShowCarsListActivity.this, HomeActivity.class);
                                                startActivity(i);
                                            }
                                        });
                                mRecyclerView.setAdapter(carsListAdapter);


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
                        // A missing or "null" status code has no server message to show, so the
                        // generic ERROR string is used.
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }
                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<CarsListModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // Timeouts get their own message; any other failure is reported as a network
                // problem.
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
