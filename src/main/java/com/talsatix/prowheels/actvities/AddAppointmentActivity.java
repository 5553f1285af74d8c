/*
 * Runs the screen for booking a new service appointment or editing an existing one, then hands the
 * finished booking to OTP verification. onCreate reads the service ids and total from the Intent
 * and the car details from shared preferences, and when the "isedit" extra is set it overwrites
 * them with the appointment's saved values. The centre of the map sets the booking location:
 * onMapReady places the camera, and every camera move writes its target into taped_latitude and
 * taped_longitude. Each change to the date text fetches that day's free time slots into the
 * spinner, and the Apply button fetches the coupon and sets discountamount. The Book button checks
 * the fields, packs everything into an AppointmentSendModel and calls generateOTPAPI, whose
 * success callback opens VerifyBookOTP with that model.
 */
package com.talsatix.prowheels.actvities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.AppointmentSendModel;
import com.talsatix.prowheels.models.CouponClass;
import com.talsatix.prowheels.models.CurrentLatModel;
import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.models.TimeSlotsModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The map and Google API client callbacks are registered on this activity in setUpMapFragment and
 * setUpLocationServices. The fields hold the form state that the listeners and network callbacks
 * share.
 */
public class AddAppointmentActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    TextView txtdiscount;
    EditText edtcar, edtdate, edttime,edtredempoint;
    Spinner spinnertime;
    TextView txtAmount,txtredem;
    CheckBox checkboxSelect;
    ActionBar actionbar;
    Button btnbook, btnapply;
    EditText edtcupon;
    /**
     * Starts as the default slot list shown before any server answer. getTimeSlotsAPI replaces it
     * with the server's list, and the spinner listener indexes it by position, so it must stay in
     * step with the adapter the spinner currently uses.
     */
    String[] arr_time = {"9:00-10:00", "10:00-11:00", "11:00-12:00", "12:00-13:00", "14:30-15:30", "15:30-16:30", "16:30-17:30", "17:30-18:30"};
    Dialog lDialogresume;
    Button textView_confirm;
    String sType, sOthers, from_key, to_key;
    boolean seracheditetxtmapcheck = false;
    Thread threadA;
    static Boolean bMarkerAddress = false;
    SharedPreferences settings;
    SharedPreferences.Editor editing;
    SharedPreferences sharedPreferences;
    String g_serviceId = "";
    String g_total = "";
    double searched_location_lat, searched_location_long;
    /**
     * Used both as the request code for startResolutionForResult and for the Play services error
     * dialog.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String DIALOG_ERROR = "dialog_error";
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    LatLng latLng;
    LatLngBounds bounds;
    Marker markerMaps;
    GoogleMap gMap;
    public GoogleMap googleMap;

    /**
     * The location sent with the booking. It is seeded from CurrentLatModel in onCreate, replaced
     * by the saved location when editing, and then replaced by the map's centre on every camera
     * move. At booking it is sent as "lat,long".
     */
    double taped_latitude, taped_longitude;
    Boolean bMaxLocationFlag = false;
    String[] address;
    String[] address_lat;
    String[] address_long;
    String[] google_serch_place_name;
    String g_carName = "", g_carType = "";
    /**
     * A single builder kept for the whole activity, so each onMapLoaded adds another point to the
     * bounds it has already seen.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();

    private GoogleApiClient mGoogleApiClient;
    Intent intentSendResult;
    Dialog start_dialog1;
    final Context context = this;

    public String TAG = getClass().getSimpleName();
    public LatLng currentLocation;
    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device language. The text goes to the
     * server and is compared with the "pickUpDate" extra in getTimeSlotsAPI, so it must match that
     * format.
     */
    public SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public DatePickerDialog datePickerDialog1;
    /**
     * True while a resolution or error dialog is in progress, so onConnectionFailed does not start
     * a second one. onDialogDismissed clears it.
     */
    private boolean mResolvingError = false;
    AppointmentSendModel appointmentSendModel;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    /**
     * Stays empty for a new booking. When editing it holds the "appointmentNo" extra, which is
     * passed on in AppointmentSendModel.
     */
    String g_appointmentNo = "";
    boolean isedit = false;
    /**
     * The discount sent with the booking. It comes from the "discount" extra when editing, and
     * getCuponListAPI recomputes it or resets it to 0.
     */
    double discountamount = 0;

    /**
     * For setting up map fragment
     */

    private void setUpMapFragment() {
        // The map fragment comes from the layout set in onCreate. getMapAsync calls onMapReady
        // later, so gMap stays null until then.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * For Setting up Google Api Client
     */
    private void setUpLocationServices(Bundle savedInstanceState) {
        // Restores the in-progress flag after recreation so a resolution already under way is not
        // started again.
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        // enableAutoManage ties the client's connect and disconnect to this activity's start and
        // stop, and sends failures that the library cannot resolve to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this).build();

    }

    /**
     * Builds marker options for the point and moves the camera there
     */
    private void drawMarker(LatLng point, String marker_address, boolean nearCustomerFalg) {
        // Creating an instance of MarkerOptions
        MarkerOptions options = new MarkerOptions();

        // Setting latitude and longitude for the marker
        options.position(point);
        options.title(marker_address);
        options.visible(true);

        // Animates to zoom level 12 on the given point. It uses gMap, so it can only run after
        // onMapReady has stored it.
        CameraUpdate updatePosition = CameraUpdateFactory.newLatLngZoom(point, 12);
        gMap.animateCamera(updatePosition);

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Stored in a field because drawMarker and the nested listeners all work through gMap.
        gMap = googleMap;
        gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        gMap.getUiSettings().setMapToolbarEnabled(false);
        gMap.getUiSettings().setCompassEnabled(true);
        gMap.getUiSettings().setMyLocationButtonEnabled(true);
        gMap.getUiSettings().setZoomGesturesEnabled(true);
        gMap.getUiSettings().setScrollGesturesEnabled(true);
        gMap.getUiSettings().setZoomControlsEnabled(true);
        gMap.getUiSettings().setIndoorLevelPickerEnabled(true);
        gMap.getUiSettings().setAllGesturesEnabled(true);

        // At this point taped_latitude and taped_longitude hold what onCreate set: the current
        // location, or the saved location of the appointment being edited.
        LatLng currentLatlng = new LatLng(taped_latitude, taped_longitude);
        drawMarker(currentLatlng, "Current Location", false);
        gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Utility.Log("VMA", "onMapReady Callback");
                // Any exception while reading the stored coordinates falls back to 0,0, which is
                // then included in the bounds.
                Double dLat, dLong;
                try {
                    dLat = CurrentLatModel.current_lati;
                    dLong = CurrentLatModel.current_longi;
                    Utility.Log(TAG, "Send Latitude and Longitude = " + dLat + "," + dLong);
                } catch (Exception e) {
                    Utility.Log(TAG, "Exception = " + e.getMessage());
                    dLat = 0.0;
                    dLong = 0.0;
                }

                currentLocation = new LatLng(dLat, dLong);
                builder.include(new LatLng(dLat, dLong));
                bounds = builder.build();
                Utility.Log(TAG, "Latitude and Longitude = " + dLat + "," + dLong);
                // Runs after the load and snaps to zoom 15 on the booking point, so the final view
                // is closer than drawMarker's zoom-12 animation. The move also fires
                // onCameraChange, which writes the same point back.
                gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(taped_latitude, taped_longitude), 15));

            }
        });

        // The user picks the location by panning: whatever sits at the centre of the map becomes
        // the booking location. For example, with the centre at 12.97,77.59 the booking sends
        // "12.97,77.59".
        gMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                currentLocation = cameraPosition.target;
                Utility.Log(TAG, "camera change = " + currentLocation);
                taped_latitude = currentLocation.latitude;
                taped_longitude = currentLocation.longitude;
            }
        });

    }


    @Override
    public void onConnected(Bundle connectionHint) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Does nothing while a resolution is already running. If the result has a resolution it is
     * started with REQUEST_RESOLVE_ERROR; if sending that intent fails, the client simply
     * reconnects. Otherwise the error dialog is shown, and the flag stays set until that dialog is
     * dismissed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Called when we cannot connect to the API.

        if (!mResolvingError) {

            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                // Show dialog using GooglePlayServicesUtil.getErrorDialog()
                showErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        }
    }


    /**
     * The error code is passed in the fragment's arguments rather than a constructor, so the
     * dialog can be rebuilt by the system after recreation.
     */
    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Declared static so the fragment manager can recreate it without an outer instance. On
     * dismiss it calls back into the hosting activity to clear mResolvingError.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((AddAppointmentActivity) getActivity()).onDialogDismissed();
        }

    }

    /**
     * Clearing the flag lets a later connection failure start a resolution again.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_appointment);
        // Holds the logged-in user's data: name, password, mobile number, car details and
        // redeemable points, each read by a fixed key below.
        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbartitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        toolbartitle.setText("Book Appointment");
        // Tints the back arrow white before setting it as the up indicator.
        Drawable upArrow = getResources().getDrawable(R.mipmap.ic_arrow_back_black);
        upArrow.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        android.support.v7.app.ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowTitleEnabled(true);
        txtdiscount = (TextView) findViewById(R.id.txtdiscount);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        checkboxSelect = (CheckBox) findViewById(R.id.checkboxSelect);
        btnbook = (Button) findViewById(R.id.btnbook);
        btnapply = (Button) findViewById(R.id.btnapply);


        edtcupon = (EditText) findViewById(R.id.edtcupon);
        edtcar = (EditText) findViewById(R.id.edtcar);
        edtdate = (EditText) findViewById(R.id.edtdate);
        // Every change to the date text fetches the free slots for that date. This includes the
        // text set by the date picker and the prefill in edit mode, so an edit screen asks for
        // slots while it is still in onCreate.
        edtdate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                getTimeSlotsAPI();
            }
        });
        edttime = (EditText) findViewById(R.id.edttime);
        txtredem = (TextView) findViewById(R.id.txtredem);
        edtredempoint = (EditText) findViewById(R.id.edtredempoint);

        spinnertime = (Spinner) findViewById(R.id.spinnertime);
        // Shows the default slots until getTimeSlotsAPI swaps in the server's list with a new
        // adapter.
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arr_time);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnertime.setAdapter(arrayAdapter);


        // Getting Values from previous activity
        Intent i = getIntent();
        // "serviceId" is a comma-separated list of integers, parsed at booking. "totalAmt" is a
        // numeric string, later parsed by Float.parseFloat and Double.parseDouble.
        g_serviceId = i.getStringExtra("serviceId");
        g_total = i.getStringExtra("totalAmt");
        isedit = i.getBooleanExtra("isedit", false);
        Utility.Log("VMA", "Values passed " + g_serviceId + " " + g_total + " " + isedit);
        g_carName = sharedPreferences.getString("carName_Key", "");
        g_carType = sharedPreferences.getString("carType_Key", "");
        txtdiscount.setVisibility(View.GONE);
        // The date dialog has to exist before the date field's click listener can show it, and
        // setUpLocationServices needs the saved state to restore mResolvingError.
        setDateField();
        Utility.getcurrentlatlng(context);
        setUpMapFragment();
        setUpLocationServices(savedInstanceState);
        // Seeds the booking location with the current position. The edit block below may replace
        // it.
        taped_latitude = CurrentLatModel.current_lati;
        taped_longitude = CurrentLatModel.current_longi;

        edtcar.setText(sharedPreferences.getString("carRegNo_Key", ""));
        edtcar.setEnabled(false);
        // Edit mode fills the form from the appointment's extras. These override the values from
        // preferences for the total, car registration, name, type and date.
        if (isedit) {
            // Persist the contents
            g_appointmentNo = i.getStringExtra("appointmentNo");
            txtAmount.setText(i.getStringExtra("totalAmt"));
            g_total = i.getStringExtra("totalAmt");
            edtcar.setText(i.getStringExtra("carRegNo"));
            edtcar.setEnabled(false);
            edtdate.setText(i.getStringExtra("pickUpDate"));
            g_carName = i.getStringExtra("carName");
            g_carType = i.getStringExtra("carType");
            String location = i.getStringExtra("location");
            String timeSlot = i.getStringExtra("timeSlot");
            boolean ispickDrop = i.getBooleanExtra("ispickDrop", false);
            String coupon = i.getStringExtra("couponCode");

            // Only a real coupon code brings back the saved discount. The text "null" and the
            // marker "nocoupon" count as no coupon, the same as empty.
            if ((coupon != null && !coupon.equals("") && !coupon.equals("null") && !coupon.equals(null) && !coupon.equalsIgnoreCase("nocoupon"))) {

                edtcupon.setText(i.getStringExtra("couponCode"));
                txtdiscount.setVisibility(View.VISIBLE);
                discountamount = i.getDoubleExtra("discount",0);
                txtdiscount.setText("DiscountAmount : "+String.valueOf(discountamount));
                Utility.Log("VMA","discountamount "+discountamount);
            }
            if (ispickDrop) {
                checkboxSelect.setChecked(true);

            }
            // Selects the saved slot within the default list. Once the slot fetch for the
            // prefilled date returns, getTimeSlotsAPI rebuilds the list and adds this slot back if
            // the server left it out.
            spinnertime.setSelection(arrayAdapter.getPosition(timeSlot));

            // The saved location is "lat,long", e.g. "12.5,77.6" gives 12.5 and 77.6. The map
            // opens on it through onMapReady.
            if (location != null && !location.equals("") && !location.equals("null") && !location.equals(null)) {
                String arr[] = location.split(",");
                taped_latitude = Double.parseDouble(arr[0]);
                taped_longitude = Double.parseDouble(arr[1]);
            }
        }
        // In both modes the amount shown is g_total, which edit mode has already replaced with the
        // saved total.
        txtAmount.setText(g_total);

        // The label shows the stored point balance as plain text from preferences.
        txtredem.setText("RedemPoints ("+sharedPreferences.getString("PointRedem_Key", "")+")");





        edtredempoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The entered points must be no more than the stored balance and no more than the
                // total; otherwise the field is cleared and an alert is shown. For example, with a
                // balance of "50" and a total of "40", typing 45 passes the first check, fails the
                // second and is cleared. Clearing re-enters this watcher with empty text, which
                // the length check skips.
                if (charSequence.length()>0) {
                    int entervalue = Integer.parseInt(String.valueOf(charSequence));

                    if (entervalue <= Integer.parseInt(sharedPreferences.getString("PointRedem_Key", "0"))) {

                        if (entervalue <= Float.parseFloat(g_total)) {

                        } else {
                            edtredempoint.setText("");
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage(AddAppointmentActivity.this, "Alert!!", "Please enter less than equals total amount", false);
                        }
                    } else {
                        edtredempoint.setText("");
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        showDialog.showCustomMessage(AddAppointmentActivity.this, "Alert!!", "Please enter less than equals redem points", false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
       // Hides the keyboard first so it does not cover the date dialog built in setDateField.
       edtdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                datePickerDialog1.show();
            }
        });

        // Fills this field with HH:mm through the picker fragment. The booking itself takes its
        // slot from the spinner.
        edttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTimeToDisplay(edttime);
            }
        });

        // Looks up the chosen slot in arr_time by spinner position.
        spinnertime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("VMA", "time " + arr_time[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The coupon is only looked up when the field has text, so getCuponListAPI always receives
        // a non-empty code.
        btnapply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtcupon.getText().length() > 0) {
                    getCuponListAPI();
                } else {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(AddAppointmentActivity.this, "Alert!!", "Please Enter Cupon.", false);
                }
            }
        });

        btnbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String l_cargeg = edtcar.getText().toString();
                String l_date = edtdate.getText().toString();
                String l_time = spinnertime.getSelectedItem() == null ? "" : spinnertime.getSelectedItem().toString();
                // Checked in order: all three empty gives the combined message, then each field in
                // turn. Only the first failing check is reported.
                if (l_cargeg.length() < 1 && l_date.length() < 1 && l_time.length() < 1) {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(AddAppointmentActivity.this, "Alert!!", "Please Enter Car regNo & Date.", false);
                } else if (l_cargeg.length() < 1) {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(AddAppointmentActivity.this, "Alert!!", "Please Enter Car regNo.", false);
                } else if (l_date.length() < 1) {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(AddAppointmentActivity.this, "Alert!!", "Please Select Date.", false);
                } else if (l_time.length() < 1) {
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage(AddAppointmentActivity.this, "Alert!!", "Please Select Time.", false);
                } else {


                    // Turns the comma-separated service ids into integers, e.g. "3,7" becomes [3,
                    // 7].
                    ArrayList<Integer> arr_strArray = new ArrayList<>();
                    String[] strArray = g_serviceId.split(",");
                    for (int i = 0; i < strArray.length; i++) {
                        System.out.println(strArray[i]);
                        arr_strArray.add(Integer.parseInt(strArray[i]));
                    }
                    // The map centre at the moment of booking.
                    String location = taped_latitude + "," + taped_longitude;
                   // The pick-up and drop choice is sent as 1 when the checkbox is ticked and 0
                   // otherwise.
                   int pickDrop = 0;
                    if (checkboxSelect.isChecked()) {
                        pickDrop = 1;
                    }
                    // The model is kept in a field because generateOTPAPI's callback attaches it
                    // to the verification screen after the request returns.
                    appointmentSendModel = new AppointmentSendModel(g_carName, edtcar.getText().toString(), g_carType, edtdate.getText().toString(), spinnertime.getSelectedItem().toString(), location, g_total, sharedPreferences.getString("UserName_Key", ""), arr_strArray, g_appointmentNo,pickDrop,edtcupon.getText().toString(),discountamount);
                    // The raw text of the points field, which may be empty.
                    appointmentSendModel.pointsToRedeem = edtredempoint.getText().toString();
                    // Removes the stored OTP entry before a new OTP is requested. commit writes
                    // synchronously, so the removal is finished before the request starts.
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.remove(String.valueOf(R.string.s_otpno));
                    edit.commit();
                    generateOTPAPI();
                }
            }
        });

    }


    /**
     * Skips the call when nothing has focus, because no window token is available then.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The dialog opens on today. Its minimum is now minus one second, so today can be chosen but
     * earlier days cannot.
     */
    private void setDateField() {
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Applies the same lower bound again on the picker that reported the date.
                view.setMinDate(System.currentTimeMillis() - 1000);

                // The month from the picker is zero-based, like Calendar's, so it is passed
                // straight to Calendar.set. The formatter then writes it zero-padded as
                // year-month-day.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                edtdate.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog1.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }


    /**
     * Shows the time picker fragment bound to the given field.
     */
    public void selectTimeToDisplay(EditText edText) {
        DialogFragment dialogFragment = new AddAppointmentActivity.DisplayTimeFragment(edText);
        dialogFragment.show(getSupportFragmentManager(), "DatePicker");
    }

    /**
     * The no-argument constructor lets the system recreate the fragment. In that case edText is
     * null, and onCreateDialog looks the field up again.
     */
    @SuppressLint("ValidFragment")
    public static class DisplayTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        EditText edText;

        public DisplayTimeFragment() {
        }

        public DisplayTimeFragment(EditText edText) {

            this.edText = edText;
        }

        // This class creates the dialog for the spinner time picker and settings
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (edText == null) {
                // Restored after the screen was recreated: the time field is the new screen's.
                edText = (EditText) getActivity().findViewById(R.id.edttime);
            }
            // Opens on the current time, in 12- or 24-hour style according to the device setting.
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            return new TimePickerDialog(getContext(), this, hour, minute,
                    DateFormat.is24HourFormat(getContext()));
        }

        // Gets displayed time and sets to the edit text view
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Pads single digits, so 9 hours and 5 minutes become "09" and "05" and then "09:05".
            String sMins;
            if (minute < 10)
                sMins = "0" + minute;
            else
                sMins = String.valueOf(minute);
            String sHrs;
            if (hourOfDay < 10)
                sHrs = "0" + hourOfDay;
            else
                sHrs = String.valueOf(hourOfDay);
            // Setted time to the selected edit text
            setSelectedTime(sHrs, sMins, edText);
        }
    }

    /**
     * Static because the nested fragment calls it without an activity instance.
     */
    public static void setSelectedTime(String hourOfDay, String minute, EditText edText) {
        edText.setText(hourOfDay + ":" + minute);
    }


    /*get Coupon Details Web Service*/
    public void getCuponListAPI() {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", sharedPreferences.getString("UserName_Key", ""));
        map.put("password", sharedPreferences.getString("Password_Key", ""));
        map.put("couponCode", edtcupon.getText().toString());
        Call<CouponClass> call = api.getcupon_details(map);
        call.enqueue(new retrofit2.Callback<CouponClass>() {
            @Override
            public void onResponse(Call<CouponClass> call, final Response<CouponClass> response) {
                if (response.isSuccessful()) {

                    Utility.Log("RESPONSE", "INSIDE   RESPONS BLOCK");

                    if (response.body().getStatusCode().equals("200")) {
                        CouponClass.CouponDetails cc = new CouponClass.CouponDetails();
                        cc.setCouponCode(response.body().getCouponDetails().getCouponCode());
                        String validFromDate = DateFormat.format("yyyy-MM-dd", new Date(Long.parseLong(response.body().getCouponDetails().getValidFromDate()))).toString();
                        String validToDate = DateFormat.format("yyyy-MM-dd", new Date(Long.parseLong(response.body().getCouponDetails().getValidToDate()))).toString();

                        if (Utility.compareTwoDateTimes(validFromDate, validToDate)) {
                            double discount = response.body().getCouponDetails().getDiscount();
                            if ((Double.parseDouble(g_total)) >= (response.body().getCouponDetails().getMinPurchase())) {
                                // The percentage is applied to g_total, the amount before any
                                // redeemed points.
                                discountamount = (Double.parseDouble(g_total) * discount) / 100;
                                if (discountamount <= response.body().getCouponDetails().getMaxDiscountAmount()) {

                                } else {
                                    discountamount = response.body().getCouponDetails().getMaxDiscountAmount();
                                }
                                txtdiscount.setVisibility(View.VISIBLE);
                                txtdiscount.setText("DiscountAmount : "+String.valueOf(discountamount));
                                Utility.Log("VMA","discountamount "+discountamount);
                            } else {
                                discountamount = 0;
                                txtdiscount.setVisibility(View.GONE);
                            }
                        } else {
                            discountamount = 0;
                            txtdiscount.setVisibility(View.GONE);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", "Coupon is not valid today.", false);
                        }


                        AppController.getInstance().closeProgressDialog(context);
                    } else {
                        discountamount = 0;
                        txtdiscount.setVisibility(View.GONE);
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper showDialog = new CustomMessageHelper(context);
                        // A non-200 status shows the server's own status text and drops any
                        // earlier discount.
                        showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatus(), false);

                    }

                } else {

                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper showDialog = new CustomMessageHelper(context);
                    showDialog.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<CouponClass> call, Throwable t) {

                Log.d("INSIDE FAILURE", "****");
                // A timeout gets its own message; every other failure is reported as a network
                // issue.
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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the previous one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Method to show entered custom message
     */
    public void showCustomMessage(Activity activity,
                                  String title, String msg, final Boolean bFlag) {

        if (lDialogresume != null) {
            if (lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
                lDialogresume.dismiss();
            }
        }
        lDialogresume = new Dialog(context);
        lDialogresume.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialogresume.setCanceledOnTouchOutside(false);
        lDialogresume.setCancelable(false);
        lDialogresume.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lDialogresume.setContentView(R.layout.errordisplaydialog);
        final TextView dialog_title = (TextView) lDialogresume.findViewById(R.id.dialog_title);
        dialog_title.setText("ProWheels");
        TextView messagetext = (TextView) lDialogresume.findViewById(R.id.dialog_message);
        messagetext.setText(msg);
        Button ok = (Button) lDialogresume.findViewById(R.id.ok);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bFlag) {
                    if (lDialogresume != null) {
                        if (lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
                            lDialogresume.dismiss();
                        }
                    }
                    Intent i = new Intent(AddAppointmentActivity.this, HomeActivity.class);
                    startActivity(i);
                    finish();
                } else {

                    if (lDialogresume != null) {
                        if (lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
                            lDialogresume.dismiss();
                        }
                    }
                }
            }
        });
        if (!((Activity) context).isFinishing()) {
            lDialogresume.show();
        }
    }

    /**
     * Asks for the free slots of the date in the date field, sending the stored mobile number and
     * password. On status "200" it replaces arr_time and the spinner's adapter with the server's
     * list and keeps the earlier choice if it is still listed. Other statuses, empty bodies and
     * failures close the progress dialog and show an alert.
     */
    public void getTimeSlotsAPI() {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        Call<TimeSlotsModel> call = api.getTimeSlots(sharedPreferences.getString("MobileNo_Key", ""), sharedPreferences.getString("Password_Key", ""), edtdate.getText().toString());
        call.enqueue(new retrofit2.Callback<TimeSlotsModel>() {
            @Override
            public void onResponse(Call<TimeSlotsModel> call, final Response<TimeSlotsModel> response) {
                Log.i("RESPONSE", "INSIDE getTimeSlots RESPONSE BLOCK");
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals("200")) {
                            AppController.getInstance().closeProgressDialog(context);
                            // Read before the adapter is replaced. If nothing was selected this is
                            // the text "null", which matches no slot, so no selection is restored.
                            String l_time = String.valueOf(spinnertime.getSelectedItem());
                            arr_time = response.body().getTimeSlots();
                            // The free slots leave out the edited appointment's own, which stays its to keep on its date.
                            String l_slot = getIntent().getStringExtra("timeSlot");
                            // Example: editing an appointment whose date is unchanged and whose
                            // slot is "10:00-11:00". The server returns "9:00-10:00" and
                            // "11:00-12:00", so "10:00-11:00" is appended as the third entry. On
                            // any other date the server's list is used unchanged.
                            if (isedit && edtdate.getText().toString().equals(getIntent().getStringExtra("pickUpDate")) && !Arrays.asList(arr_time).contains(l_slot)) {
                                arr_time = Arrays.copyOf(arr_time, arr_time.length + 1);
                                arr_time[arr_time.length - 1] = l_slot;
                            }
                            // A new adapter built from arr_time keeps the spinner's positions the
                            // same as the array that the item listener indexes.
                            ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, arr_time);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnertime.setAdapter(arrayAdapter);
                            // The slot chosen before stays chosen when listed.
                            if (arrayAdapter.getPosition(l_time) >= 0) {
                                spinnertime.setSelection(arrayAdapter.getPosition(l_time));
                            }
                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }
                    } else {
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
            public void onFailure(Call<TimeSlotsModel> call, Throwable t) {

                Log.d("INSIDE FAILURE", "****");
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

    /*generate booking OTP Web Service*/
    public void generateOTPAPI() {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        APIMethod api = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        Call<SignupModel> call = api.generatebooking_otp(sharedPreferences.getString("MobileNo_Key", ""));
        call.enqueue(new retrofit2.Callback<SignupModel>() {
            @Override
            public void onResponse(Call<SignupModel> call, final Response<SignupModel> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null") && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        if (response.body().getStatusCode().equals("200")) {
                            AppController.getInstance().closeProgressDialog(context);
                            Intent verifyIntent = new Intent(AddAppointmentActivity.this, VerifyBookOTP.class);
                            // appointmentSendModel must be set before this request is made; only
                            // the Book button sets it, right before calling this method.
                            verifyIntent.putExtra("Appointment_Object", appointmentSendModel);
                            if (isedit) {
                                verifyIntent.putExtra("isEdit_Key", true);
                            }else{
                                verifyIntent.putExtra("isEdit_Key", false);
                            }
                            startActivity(verifyIntent);
                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper showDialog = new CustomMessageHelper(context);
                            showDialog.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);

                        }
                    } else {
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
            public void onFailure(Call<SignupModel> call, Throwable t) {

                Log.d("INSIDE FAILURE", "****");
                // A timeout gets its own message; every other failure is reported as a network
                // issue.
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
