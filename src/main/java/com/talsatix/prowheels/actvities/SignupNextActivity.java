/*
 * Collects the rest of a new user's sign-up details and registers the account with the server. On
 * creation it shows the screen and starts an asynchronous request that fills arr_carslist with the
 * available cars. The vehicle field opens a searchable list built from that array, and the chosen
 * car's id goes into g_carId. The three date fields share one date-picker listener, which uses a
 * tag on each picker to decide which field gets the formatted date. The create-account button
 * checks the required fields in a fixed order, then posts every field plus a mobile number read
 * from shared preferences; a "201" reply shows a dialog whose OK button moves to LoginActivity.
 */
package com.talsatix.prowheels.actvities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.talsatix.prowheels.APIMethod;
import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.adapters.CarsListAdapter;
import com.talsatix.prowheels.helpers.CustomMessageHelper;
import com.talsatix.prowheels.models.CarsListModel;
import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupNextActivity extends AppCompatActivity {
    /**
     * Refers to this activity; the network callbacks cast it back to Activity for dialogs, which
     * works only because it is assigned this.
     */
    final Context context = this;
    EditText edtusername, edtemail, edtcarregno, edtdatebirth, edtpassword, edtvehicle, edtanniversarydate,
            edtinsurencedate, edtReferredCode;
    Button btncreateaccount;
    SharedPreferences sharedPreferences;
    /**
     * The one result dialog built by showCustomMessage; each call dismisses the earlier instance
     * before replacing it.
     */
    Dialog lDialogresume;
    /**
     * Time of the last tap on the vehicle field, in SystemClock.elapsedRealtime milliseconds, used
     * for a 500 ms debounce.
     */
    long mLastClickTime = 0;
    /**
     * Filled by getCarListAPI, which clears it first, and read by showCarTypeDialog and its
     * selection callback; each entry stores its own index in this list through setPosition.
     */
    ArrayList<CarsListModel.CarsList> arr_carslist = new ArrayList<>();
    /**
     * Stays empty until a car is picked; an empty value stops sign-up with a "Please select
     * vehicle." message.
     */
    String g_carId = "";
    CarsListAdapter carsListAdapter;
    public DatePickerDialog datePickerDialog1;
    /**
     * Turns a picked date into a dash-separated, zero-padded year-month-day string; this text is
     * what the sign-up request sends.
     */
    public SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * The three ids are set as the DatePicker tag when a dialog opens and compared in
     * datePickerListener; they only need to differ from one another.
     */
    int Date_Dialog_IDBirth = 1;
    int Date_Dialog_IDAnniversary = 2;
    int Date_Dialog_IDInsurence = 3;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_signupnext);
        // The same preference file is read in signupAPI for the stored mobile number.
        sharedPreferences = getSharedPreferences(getString(R.string.sPreference), Context.MODE_PRIVATE);

        edtusername = (EditText) findViewById(R.id.edtusername);
        edtemail = (EditText) findViewById(R.id.edtemail);
        edtcarregno = (EditText) findViewById(R.id.edtcarregno);
        edtdatebirth = (EditText) findViewById(R.id.edtdatebirth);
        edtanniversarydate = (EditText) findViewById(R.id.edtanniversarydate);
        edtinsurencedate = (EditText) findViewById(R.id.edtinsurencedate);
        edtpassword = (EditText) findViewById(R.id.edtpassword);
        edtvehicle = (EditText) findViewById(R.id.edtvehicle);
        edtReferredCode = (EditText) findViewById(R.id.edtreferalcode);
        btncreateaccount = (Button) findViewById(R.id.btncreateaccount);
        TextView textLink = (TextView) findViewById(R.id.txtlink);
        // Characters 25 to 30 (end exclusive) are the word "Login", since "Already have an
        // account? " is 25 characters long, so only that word turns red.
        Spannable WordtoSpan = new SpannableString("Already have an account? Login");
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 25, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textLink.setText(WordtoSpan);
        textLink.setText(WordtoSpan);

        textLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing this screen after starting LoginActivity keeps Back from returning to
                // a half-filled sign-up form.
                Intent i = new Intent(SignupNextActivity.this,LoginActivity.class);
                startActivity(i);
                finish();

            }
        });


        // Loads the car list right away so it is usually ready when the vehicle field is tapped.
        getCarListAPI();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // This first dialog carries no tag; in this class it is never shown, because every date
        // field's click handler builds a tagged replacement before calling show.
        datePickerDialog1 = new DatePickerDialog(this, datePickerListener, year, month, day);

        edtdatebirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not cover the date picker.
                hideSoftKeyboard();

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Each tap builds a new dialog opened on today's date, so an earlier pick is not
                // carried over into the picker.
                datePickerDialog1 = new DatePickerDialog(SignupNextActivity.this
                        , datePickerListener
                        , year,month,day);
                // The tag is the only way datePickerListener knows that this dialog fills the
                // birth date field.
                datePickerDialog1.getDatePicker().setTag(Date_Dialog_IDBirth);
                datePickerDialog1.show();

            }
        });

        edtanniversarydate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog1 = new DatePickerDialog(SignupNextActivity.this
                        , datePickerListener
                        , year,month,day);
                // Marks this dialog as the one for the anniversary date field.
                datePickerDialog1.getDatePicker().setTag(Date_Dialog_IDAnniversary);
                datePickerDialog1.show();
            }
        });

        edtinsurencedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog1 = new DatePickerDialog(SignupNextActivity.this
                        , datePickerListener
                        , year,month,day);
                // Marks this dialog as the one for the insurance date field.
                datePickerDialog1.getDatePicker().setTag(Date_Dialog_IDInsurence);
                datePickerDialog1.show();
            }
        });

        edtvehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Taps within 500 ms of the previous one are ignored, and the timestamp below is
                // updated even for ignored taps; for example, taps at 1000 ms and 1300 ms leave
                // the second ignored (300 is not more than 500) with mLastClickTime set to 1300.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 500){
                    // With no cars loaded, the list is fetched again instead of opening an empty
                    // dialog; the user has to tap again once it arrives.
                    if (arr_carslist.size()>0){
                        showCarTypeDialog();
                    }
                    else {
                        getCarListAPI();
                    }
                }
                mLastClickTime = SystemClock.elapsedRealtime();
            }
        });

        btncreateaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Required fields are checked in this order: name, email, registration number,
                // date of birth, password, vehicle. The first empty one shows its message and
                // stops. Anniversary, insurance and referral code may be empty, and only zero
                // length fails, so text made of spaces passes.
                String l_username = edtusername.getText().toString();
                String l_psw = edtpassword.getText().toString();
                String l_vehicle = g_carId;
                String l_carregno = edtcarregno.getText().toString();
                String l_dateofbirth = edtdatebirth.getText().toString();
                String l_email = edtemail.getText().toString();
                if (l_username.length() == 0) {
                    CustomMessageHelper cMessage = new CustomMessageHelper(context);
                    cMessage.showCustomMessage(SignupNextActivity.this, "Alert!!",
                            "Please enter name.", false);
                } else if (l_email.length() == 0) {
                    CustomMessageHelper cMessage = new CustomMessageHelper(context);
                    cMessage.showCustomMessage(SignupNextActivity.this, "Alert!!",
                            "Please enter email.", false);
                }
                else if (l_carregno.length() == 0) {
                    CustomMessageHelper cMessage = new CustomMessageHelper(context);
                    cMessage.showCustomMessage(SignupNextActivity.this, "Alert!!",
                            "Please enter car regno.", false);
                }
                else if (l_dateofbirth.length() == 0) {
                    CustomMessageHelper cMessage = new CustomMessageHelper(context);
                    cMessage.showCustomMessage(SignupNextActivity.this, "Alert!!",
                            "Please select date of birth.", false);
                }
                else if (l_psw.length() == 0) {
                    CustomMessageHelper cMessage = new CustomMessageHelper(context);
                    cMessage.showCustomMessage(SignupNextActivity.this, "Alert!!",
                            "Please enter Password.", false);
                }
                else if (l_vehicle.length() == 0) {
                    CustomMessageHelper cMessage = new CustomMessageHelper(context);
                    cMessage.showCustomMessage(SignupNextActivity.this, "Alert!!",
                            "Please select vehicle.", false);
                }

                else {
                    // Reached only when every required field has text and a car id has been
                    // chosen.
                    signupAPI();

                }
            }
        });


    }


    /**
     * Does nothing when no view has focus, because the focused view's window token is needed to
     * close the keyboard.
     */
    public void hideSoftKeyboard()
    {
        if(getCurrentFocus() !=null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }



    /**
     * Requests the car list with an empty parameter map and rebuilds arr_carslist from the reply.
     * A progress dialog is opened first, and every response and failure branch below closes it.
     */
    public void getCarListAPI() {
        // Clearing first keeps repeated calls from the vehicle field from adding duplicate cars.
        arr_carslist.clear();
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        APIMethod methodhandler = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> params = new HashMap<String, String>();
        Call<CarsListModel> postCall = methodhandler.getcarlistapi(params);
        postCall.enqueue(new Callback<CarsListModel>() {
            public void onResponse(Call<CarsListModel> call, Response<CarsListModel> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                // Goes ahead only when there is a body and the HTTP call succeeded; anything else
                // shows the generic error string.
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null")
                        && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    // A missing or empty status code is treated as a malformed reply.
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        // Only status "200" means the list can be used; any other code shows the
                        // server's own status message.
                        if (response.body().getStatusCode().equals("200")) {
                            // A null car list fails this check as well, so the server message is
                            // shown instead of a crash in the loop.
                            if (response.body().getCarsList() instanceof List) {
                                // Each server entry is copied into a fresh CarsList, with its loop
                                // index stored as its position; the third entry gets position 2.
                                for(int i=0; i< response.body().getCarsList().size();i++){
                                    CarsListModel.CarsList cl = new CarsListModel.CarsList();
                                    cl.setId(response.body().getCarsList().get(i).getId());
                                    cl.setCarName(response.body().getCarsList().get(i).getCarName());
                                    cl.setCarType(response.body().getCarsList().get(i).getCarType());
                                    cl.setBrand(response.body().getCarsList().get(i).getBrand());
                                    cl.setPosition(i);

                                    arr_carslist.add(cl);

                                }
                                // Only the progress dialog closes here; the car dialog opens on a
                                // later tap of the vehicle field.
                                AppController.getInstance().closeProgressDialog(context);
                            } else {
                                AppController.getInstance().closeProgressDialog(context);
                                CustomMessageHelper cMsg = new CustomMessageHelper(context);
                                cMsg.showCustomMessage(SignupNextActivity.this, "Alert!!", response.body().getStatusMessage(), false);
                            }
                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper cMsg = new CustomMessageHelper(context);
                            cMsg.showCustomMessage(SignupNextActivity.this, "Alert!!", response.body().getStatusMessage(), false);
                        }
                    } else {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper cMsg = new CustomMessageHelper(context);
                        cMsg.showCustomMessage(SignupNextActivity.this, "Alert!!", getString(R.string.ERROR), false);
                    }
                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper cMsg = new CustomMessageHelper(context);
                    cMsg.showCustomMessage(SignupNextActivity.this, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<CarsListModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // A timeout gets the socket message and every other failure gets the network
                // message.
                if (t instanceof SocketTimeoutException) {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper cMsg = new CustomMessageHelper(context);
                    cMsg.showCustomMessage(SignupNextActivity.this, "Alert!!", getString(R.string.SOCKET_ISSUE), false);
                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper cMsg = new CustomMessageHelper(context);
                    cMsg.showCustomMessage(SignupNextActivity.this, "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                }
            }
        });
    }
    /**
     * Builds a new list dialog each time, with a new CarsListAdapter over arr_carslist, a search
     * box wired to that adapter's filter, and a cancel button. Picking a row fills the vehicle
     * field and g_carId.
     */
    public void showCarTypeDialog()
    {
        final Dialog dialog = new Dialog(SignupNextActivity.this);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        dialog.setTitle("Select Car");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ui_searchlayout);
        // Taps outside do not close the dialog; the cancel button or a pick does.
        dialog.setCanceledOnTouchOutside(false);

        SearchView searchView = (SearchView) dialog.findViewById(R.id.searchview);
        Button btAdd = (Button) dialog.findViewById(R.id.btSave);
        Button btcancel = (Button) dialog.findViewById(R.id.btcancel);

        // The listener reads carsListAdapter at the moment text changes, so the adapter assigned
        // below is the one filtered even though it is created after this call.
        search(searchView);

        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.card_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(dialog.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);


        // The callback's position indexes arr_carslist directly; the car name goes into the
        // visible field and the id into g_carId for the request.
        carsListAdapter = new CarsListAdapter(arr_carslist, new CarsListAdapter.ListAdapterListener() {
            @Override
            public void onClickAtOKButton(String mode,String isChecked, int position) {
                edtvehicle.setText(arr_carslist.get(position).getCarName());
                g_carId = arr_carslist.get(position).getId();
                Utility.Log("VMA","CarID "+arr_carslist.get(position).getId());
                dialog.dismiss();
            }
        });

        mRecyclerView.setAdapter(carsListAdapter);

        btcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The save button is hidden because a pick is made through the adapter callback alone.
        btAdd.setVisibility(View.GONE);

        // Full screen width and half the height; on a 1080 by 1920 pixel display the dialog is
        // 1080 by 960.
        dialog.getWindow().setLayout(width, height / 2);
        dialog.show();

    }

    /**
     * Returning false on submit leaves the SearchView's default handling in place; each text
     * change is passed to the adapter's filter, and true marks it handled.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(carsListAdapter!=null) {
                    carsListAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * Sends the form as a string map. Dates are the formatted text of their fields, the optional
     * fields may be empty strings, and carId is the id chosen in the car dialog.
     */
    public void signupAPI() {
        AppController.getInstance().initializeProgressDialog(context, "Please wait...");
        APIMethod methodhandler = ClientServiceGenerator.getUrlClient().create(APIMethod.class);
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("name", edtusername.getText().toString());
        params.put("email", edtemail.getText().toString());
        params.put("carRegNo", edtcarregno.getText().toString());
        params.put("dob", edtdatebirth.getText().toString());
        params.put("doa", edtanniversarydate.getText().toString());
        params.put("insuranceExpiryDate",edtinsurencedate.getText().toString());
        params.put("password", edtpassword.getText().toString());
        params.put("carId", g_carId);
        params.put("referredCode",edtReferredCode.getText().toString());
        // The mobile number must already be saved under "MobileNo_Key"; if it is absent an empty
        // string is sent.
        params.put("mobileNo",sharedPreferences.getString("MobileNo_Key",""));



        Call<SignupModel> postCall = methodhandler.sign_up(params);
        postCall.enqueue(new Callback<SignupModel>() {
            public void onResponse(Call<SignupModel> call, Response<SignupModel> response) {
                Log.i("RESPONSE", "INSIDE getCarList RESPONS BLOCK");
                if (response.body() != null && !response.body().equals("") && !response.body().equals("null")
                        && response.isSuccessful()) {
                    String statuscode = response.body().getStatusCode();
                    if (statuscode != null && !statuscode.equals("") && !statuscode.equals("null") && !statuscode.equals(null)) {
                        // Sign-up success is status "201", not the "200" the car list uses, and it
                        // goes to this class's own dialog with bFlag true so that OK leads to
                        // login.
                        if (response.body().getStatusCode().equals("201")) {
                            AppController.getInstance().closeProgressDialog(context);
                            showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), true);
                        } else {
                            AppController.getInstance().closeProgressDialog(context);
                            CustomMessageHelper cMsg = new CustomMessageHelper(context);
                            // Any other status shows the server's message and keeps the user on
                            // this screen to edit the form.
                            cMsg.showCustomMessage((Activity) context, "Alert!!", response.body().getStatusMessage(), false);
                        }
                    } else {
                        AppController.getInstance().closeProgressDialog(context);
                        CustomMessageHelper cMsg = new CustomMessageHelper(context);
                        cMsg.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                    }
                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper cMsg = new CustomMessageHelper(context);
                    cMsg.showCustomMessage((Activity) context, "Alert!!", getString(R.string.ERROR), false);
                }
            }

            @Override
            public void onFailure(Call<SignupModel> call, Throwable t) {
                Log.d("INSIDE FAILURE", "****");
                // Same split as the car list: a timeout gets the socket message and everything
                // else the network message.
                if (t instanceof SocketTimeoutException) {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper cMsg = new CustomMessageHelper(context);
                    cMsg.showCustomMessage((Activity) context, "Alert!!", getString(R.string.SOCKET_ISSUE), false);
                } else {
                    AppController.getInstance().closeProgressDialog(context);
                    CustomMessageHelper cMsg = new CustomMessageHelper(context);
                    cMsg.showCustomMessage((Activity) context, "Alert!!", getString(R.string.NETWORK_ISSUE), false);
                }
            }
        });
    }

    /**
     * Shows a result dialog with a fixed header, msg as the body and an OK button. When bFlag is
     * true, OK opens LoginActivity and closes this screen; when false, OK only dismisses the
     * dialog.
     */
    public void showCustomMessage(final Activity activity, String title, String msg, final Boolean bFlag){
        // Dismisses a dialog still on screen before a new one replaces it, but not while the
        // activity is finishing.
        if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing()) {
            lDialogresume.dismiss();
        }
        lDialogresume = new Dialog(context);

        lDialogresume.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lDialogresume.setCanceledOnTouchOutside(false);
        // Back and outside taps cannot close it, so OK is the only way out and the login step
        // cannot be skipped after success.
        lDialogresume.setCancelable(false);
        lDialogresume.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lDialogresume.setContentView(R.layout.errordisplaydialog);
        ((TextView) lDialogresume.findViewById(R.id.dialog_title)).setText("ProWheels");
        ((TextView) lDialogresume.findViewById(R.id.dialog_message)).setText(msg);
        ((Button) lDialogresume.findViewById(R.id.ok)).setText("OK");

        ((Button) lDialogresume.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The dialog is dismissed before the activity is finished and LoginActivity is
                // started.
                if (bFlag)
                {
                    if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing())
                    {lDialogresume.dismiss();}

                    Intent i = new Intent(SignupNextActivity.this,LoginActivity.class);
                    startActivity(i);
                    finish();
                    ((Activity)context).finish();

                }

                else
                {
                    if (lDialogresume != null && lDialogresume.isShowing() && !((Activity) context).isFinishing())
                    {lDialogresume.dismiss();}
                }
            }
        });
        // The dialog is not shown once the activity is finishing.
        if (!((Activity) context).isFinishing())
        {
            lDialogresume.show();
        }
    }


    /**
     * One listener serves all three date dialogs and picks the target field from the picker's tag.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener(){
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            Calendar newDate1 = Calendar.getInstance();
            // The picker's month is zero-based like Calendar's, so month 0 is January and formats
            // as "01".
            newDate1.set(selectedYear, selectedMonth, selectedDay);

            // The tag was stored as a boxed Integer by the click handlers and is unboxed here; a
            // value other than the three ids fills no field.
            int dialogId = (int) view.getTag();
            if (dialogId == Date_Dialog_IDBirth) {
                edtdatebirth.setText(dateFormatter.format(newDate1.getTime()));
            }
            else if (dialogId == Date_Dialog_IDAnniversary) {
                edtanniversarydate.setText(dateFormatter.format(newDate1.getTime()));
            }
            else if (dialogId == Date_Dialog_IDInsurence) {
                edtinsurencedate.setText(dateFormatter.format(newDate1.getTime()));
            }

        }
    };
}
