/*
 * Gson model of one appointment, with a getter and setter for every field. Most values are Strings
 * as sent, with pickDrop an int and discount a double. The JSON list of booked services starts
 * empty, while the three app-set fields start as null, null and 0 until a setter fills them.
 */
package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One appointment of Appointment's list. serviceNames, serviceIds and position are filled in by
 * the app from carServicesList and the row index; they do not come from JSON.
 */
public class AppointmentsList {

    @Expose
    @SerializedName("appointmentNo")
    private String appointmentNo;

    @Expose
    @SerializedName("carRegNo")
    private String carRegNo;

    @Expose
    @SerializedName("carType")
    private String carType;

    @Expose
    @SerializedName("carName")
    private String carName;

    /** yyyy-MM-dd */
    @Expose
    @SerializedName("pickDate")
    private String pickDate;

    /**
     * Kept as sent, with no parsing or format check.
     */
    @Expose
    @SerializedName("timeSlot")
    private String timeSlot;

    /**
     * Kept as a String, so any sum with discount needs the text parsed first.
     */
    @Expose
    @SerializedName("totalAmt")
    private String totalAmt;

    @Expose
    @SerializedName("status")
    private String status;

    /** "latitude,longitude" */
    @Expose
    @SerializedName("location")
    private String location;

    /** 1 for pick-up and drop, else 0. */
    @Expose
    @SerializedName("pickDrop")
    private int pickDrop;

    /**
     * Null when the reply carries no couponCode.
     */
    @Expose
    @SerializedName("couponCode")
    private String couponCode;

    /**
     * A double that defaults to 0.0 when the key is missing, unlike the String totalAmt.
     */
    @Expose
    @SerializedName("discount")
    private double discount;

    /**
     * Starts as an empty list, so a reply without carServicesList leaves it empty rather than
     * null.
     */
    @Expose
    @SerializedName("carServicesList")
    private ArrayList<CarServices> carServicesList = new ArrayList<CarServices>();

    /**
     * Stays null until setServiceNames is called; nothing in this class builds it from
     * carServicesList.
     */
    private String serviceNames;

    /**
     * The same holds for the ids: null until setServiceIds is called.
     */
    private String serviceIds;

    /**
     * 0 by default, so a row that is never given its index reads as the first one.
     */
    private int position;

    public String getAppointmentNo() {
        return appointmentNo;
    }

    public void setAppointmentNo(String appointmentNo) {
        this.appointmentNo = appointmentNo;
    }

    public String getCarRegNo() {
        return carRegNo;
    }

    public void setCarRegNo(String carRegNo) {
        this.carRegNo = carRegNo;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getPickDate() {
        return pickDate;
    }

    public void setPickDate(String pickDate) {
        this.pickDate = pickDate;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(String totalAmt) {
        this.totalAmt = totalAmt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Any string is accepted; nothing here checks the latitude,longitude form, such as
     * "12.9,77.6".
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public int getPickDrop() {
        return pickDrop;
    }

    /**
     * Stores any int; nothing restricts it to 0 or 1.
     */
    public void setPickDrop(int pickDrop) {
        this.pickDrop = pickDrop;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public ArrayList<CarServices> getCarServicesList() {
        return carServicesList;
    }

    /**
     * Replaces the list reference, so passing null makes getCarServicesList return null.
     */
    public void setCarServicesList(ArrayList<CarServices> carServicesList) {
        this.carServicesList = carServicesList;
    }

    public String getServiceNames() {
        return serviceNames;
    }

    public void setServiceNames(String serviceNames) {
        this.serviceNames = serviceNames;
    }

    public String getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(String serviceIds) {
        this.serviceIds = serviceIds;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** One booked service of the appointment. */
    public static class CarServices {

        /**
         * CarServices has getters only, so its two values cannot be changed after parsing.
         */
        @Expose
        @SerializedName("carServiceId")
        private String carServiceId;

        @Expose
        @SerializedName("carServiceName")
        private String carServiceName;

        public String getCarServiceId() {
            return carServiceId;
        }

        public String getCarServiceName() {
            return carServiceName;
        }
    }
}
