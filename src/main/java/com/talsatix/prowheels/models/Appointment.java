package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of appointment_details and appointment_details/history.
 */
public class Appointment {

    @Expose
    @SerializedName("statusCode")
    private String statusCode;

    @Expose
    @SerializedName("statusMessage")
    private String statusMessage;

    @Expose
    @SerializedName("appointmentsList")
    private ArrayList<AppointmentsList> appointmentsList = new ArrayList<AppointmentsList>();

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public ArrayList<AppointmentsList> getAppointmentsList() {
        return appointmentsList;
    }
}
