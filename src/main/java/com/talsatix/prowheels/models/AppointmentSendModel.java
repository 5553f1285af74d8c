/*
 * Gson payload for an appointment booking. Each @SerializedName sets the JSON key, so some keys
 * differ from the field names: dateTime is sent as pickUpDate, the total argument as totalAmt, and
 * the service id list as carServiceId. Serializable lets the whole object be passed between
 * components as one value.
 */
package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentSendModel implements Serializable{

    @Expose
    @SerializedName("carName")
    public String carName;

    @Expose
    @SerializedName("carRegNo")
    public String carRegNo;

    @Expose
    @SerializedName("carType")
    public String carType;

    @Expose
    @SerializedName("pickUpDate")
    public String dateTime;

    @Expose
    @SerializedName("location")
    public String location;

    @Expose
    @SerializedName("username")
    public String username;

    @Expose
    @SerializedName("timeSlot")
    public String timeSlot;

    @Expose
    @SerializedName("appointmentNo")
    public String appointmentNo;

    @Expose
    @SerializedName("pointsToRedeem")
    public String pointsToRedeem;

    @Expose
    @SerializedName("totalAmt")
    public String totalAmt;

    /**
     * The ids of the chosen services, written as a JSON array of integers under carServiceId.
     */
    @Expose
    @SerializedName("carServiceId")
    private ArrayList<Integer> carServiceId_list = new ArrayList<Integer>();

    /**
     * An integer flag rather than a boolean, so the JSON carries a number.
     */
    @Expose
    @SerializedName("pickDrop")
    public int pickDrop;

    @Expose
    @SerializedName("couponCode")
    public String couponCode;

    @Expose
    @SerializedName("discount")
    public double discount;


    /**
     * Every field is set from the arguments except pointsToRedeem, which is always "1". The
     * service list is stored by reference, not copied, so later changes to the caller's list
     * appear in the serialized output.
     */
    public  AppointmentSendModel(String carName,String carRegNo,String carType,
                                String dateTime,String timeSlot,String location,String total,
                                String username,ArrayList<Integer> carServiceId_list,
                                String appointmentNo, int pickDrop,String couponCode,double discount)
    {
        this.carName=carName;
        this.carRegNo=carRegNo;
        this.carType=carType;
        this.dateTime=dateTime;
        this.totalAmt=total;
        this.location=location;
        this.username = username;
        this.carServiceId_list = carServiceId_list;
        this.timeSlot = timeSlot;
        this.appointmentNo=appointmentNo;
        this.pointsToRedeem="1";
        this.pickDrop = pickDrop;
        this.couponCode = couponCode;
        this.discount = discount;
    }
}
