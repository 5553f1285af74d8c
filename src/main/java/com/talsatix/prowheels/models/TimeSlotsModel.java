package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of get_time_slots: the slots still free on the asked date.
 */
public class TimeSlotsModel extends ResponseModel {

    @Expose
    @SerializedName("timeSlots")
    private String[] timeSlots;

    public String[] getTimeSlots() {
        return timeSlots;
    }
}
