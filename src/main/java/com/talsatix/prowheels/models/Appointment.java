/*
 * Gson model holding only the appointments list. The list starts empty, so a reply without
 * appointmentsList yields an empty list, and the getter hands back that same list.
 */
package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of appointment_details and appointment_details/history.
 */
public class Appointment extends ResponseModel {

    @Expose
    @SerializedName("appointmentsList")
    private ArrayList<AppointmentsList> appointmentsList = new ArrayList<AppointmentsList>();

    public ArrayList<AppointmentsList> getAppointmentsList() {
        return appointmentsList;
    }
}
