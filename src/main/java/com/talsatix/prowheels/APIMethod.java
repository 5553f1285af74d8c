/*
 * Declares the REST endpoints the app calls, as a Retrofit service interface: Retrofit builds an
 * implementation from it, and each method returns a Call that the caller runs with execute or
 * enqueue. Because every path starts with "/", it resolves against the host of the base URL rather
 * than being appended to any path the base URL carries. Each QueryMap argument is expanded into
 * one query parameter per entry. Body arguments are serialized by whichever converter the Retrofit
 * instance was built with. Several unrelated endpoints share SignupModel as their response type.
 */
package com.talsatix.prowheels;

import com.talsatix.prowheels.models.Album;
import com.talsatix.prowheels.models.Appointment;
import com.talsatix.prowheels.models.AppointmentSendModel;
import com.talsatix.prowheels.models.CarServicesModel;
import com.talsatix.prowheels.models.CarsListModel;
import com.talsatix.prowheels.models.CouponClass;
import com.talsatix.prowheels.models.CouponsListModel;
import com.talsatix.prowheels.models.LoginModel;
import com.talsatix.prowheels.models.RedeemPointsList;
import com.talsatix.prowheels.models.SignupModel;
import com.talsatix.prowheels.models.TimeSlotsModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The methods fall into three groups: account calls (sign-up, login, OTP and password reset),
 * booking calls (time slots, and adding, updating, cancelling and listing appointments) and
 * catalogue calls (cars, services, coupons, deals and wallet history). The OTP POSTs put the
 * mobile number and OTP in the query string and send no body. The auth and update_password calls
 * are form-encoded, and update_password sends its otp argument under the field name messageId.
 * Adding or updating an appointment sends the appointment object as the body and the token map as
 * query parameters.
 */
public interface APIMethod {
    
  /*..........................SIGN_UP...........................................*/
    @POST( "/rest/sign_up" )
    Call<SignupModel> sign_up(
            @Body Map<String,String> options
    );
    
  /*..........................LOGIN..........................................*/
    @FormUrlEncoded
    @POST( "/rest/auth" )
    Call<LoginModel> auth(
            @Field( "username" ) String username,
            @Field( "password" ) String password
    );
    
  /*..........................GENERATE_OTP..........................................*/
    @POST( "/rest/generate_otp" )
    Call<SignupModel> generate_otp(
            @Query( "mobileNo" ) String mobileNo
    );
    
  /*..........................BOOKING-OTP..........................................*/
    @POST( "/rest/booking_otp" )
    Call<SignupModel> generatebooking_otp(
            @Query( "mobileNo" ) String mobileNo
    );
    
  /*..........................VERIFY OTP..........................................*/
    @POST( "/rest/verify_otp" )
    Call<SignupModel> verify_otp(
            @Query( "mobileNo" ) String mobileNo,
            @Query( "otp" ) String otp
    );
    
  /*..........................FORGOT_PASSWORD_OTP..........................................*/
    @POST( "/rest/forgot_password_otp" )
    Call<SignupModel> forgot_password_otp(
            @Query( "mobileNo" ) String mobileNo
    );
    
  /*..........................UPDATE_PASSWORD..........................................*/
    @FormUrlEncoded
    @POST( "/rest/update_password" )
    Call<SignupModel> update_password(
            @Field( "mobileNo" ) String mobileNo,
            @Field( "password" ) String password,
            @Field( "messageId" ) String otp
    );
    
    /**************************get car listing api ***********************/

    @GET("/rest/cars")
    Call<CarsListModel> getcarlistapi(
            @QueryMap Map<String, String> options
    );

    /*.................get time slots api..................*/

    @GET("/rest/get_time_slots")
    Call<TimeSlotsModel> getTimeSlots(
            @Query("username") String username,
            @Query("password") String password,
            @Query("date") String date
    );

    /*..........................Adddd Appointment...........................................*/

    @POST("/rest/appointment_details/add")
    Call<SignupModel> addappointment_details(
            @Body  AppointmentSendModel options,
            @QueryMap Map<String, String> token
    );


    /*......................UpDATE Appointment..............................................*/

    @POST("/rest/appointment_details/update")
    Call<SignupModel> updateappointment_details(
            @Body  AppointmentSendModel options,
            @QueryMap Map<String, String> token
    );

    /*.................cANCEL Appointment..................*/

    @POST("/rest/appointment_details/cancel")
    Call<SignupModel> cancelappointment_details(
            @QueryMap Map<String, String> options
    );


    /**************************get appointment details api ***********************/
    @GET("/rest/appointment_details")
    Call<Appointment> getappointment_details(
            @QueryMap Map<String, String> options
    );

    /**
     * Returns the same Appointment type as the current-details call above, with every filter
     * passed through the map.
     */
    @GET("/rest/appointment_details/history")
    Call<Appointment> getbookinghistory_details(
            @QueryMap Map<String, String> options
    );

    /**
     * Coupon validation is a plain GET, so every input the server needs must be an entry in the
     * map and ends up in the query string.
     */
    @GET("/rest/validate_coupon")
    Call<CouponClass> getcupon_details(
            @QueryMap Map<String, String> options
    );


    /**
     * Service listings come back as an Album object, while car_services below is a separate
     * endpoint with its own response type.
     */
    @GET("/rest/services")
    Call<Album> getcarsservicesapi(
            @QueryMap Map<String, String> options
    );



    /*.............wallet history.................*/
    @GET("/rest/wallet_history")
    Call<RedeemPointsList> getWalletHistory(@QueryMap Map<String, String> options);

    //for getting todays deals
     @GET("/rest/today_deals")
    Call<CouponsListModel> getTodaysDeals(@QueryMap Map<String, String> options);

    //for getting car services
    @GET("/rest/car_services")
    Call<CarServicesModel> car_services(@QueryMap Map<String, String> options);


}
