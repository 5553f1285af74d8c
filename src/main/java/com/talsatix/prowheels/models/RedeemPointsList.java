/*
 * Holds the wallet history answer: the balance in pointsLeft, and one RedeemPoints per entry, each
 * with its time, text, signed points and the appointment it belongs to. Gson fills every field by
 * its serialized name, and the getters only read them back.
 */
package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of wallet_history: the points balance and the points entries (earned positive, redeemed
 * negative).
 */
public class RedeemPointsList extends ResponseModel {

    /**
     * The current balance, kept apart from the entries list.
     */
    @Expose
    @SerializedName("pointsLeft")
    private int pointsLeft;

    @Expose
    @SerializedName("redeemPointsList")
    private ArrayList<RedeemPoints> redeemPointsList = new ArrayList<RedeemPoints>();

    public int getPointsLeft() {
        return pointsLeft;
    }

    public ArrayList<RedeemPoints> getRedeemPointsList() {
        return redeemPointsList;
    }

    public static class RedeemPoints {

        /** Epoch milliseconds, as a decimal string. */
        @Expose
        @SerializedName("dateTime")
        private String dateTime;

        @Expose
        @SerializedName("description")
        private String description;

        /**
         * Signed: an entry redeemed on a booking carries a negative value, such as -299 in the
         * booking test.
         */
        @Expose
        @SerializedName("points")
        private int points;

        /**
         * Ties an entry to a booking, so callers can match it against an appointment's own number.
         */
        @Expose
        @SerializedName("appointmentNo")
        private String appointmentNo;

        public String getDateTime() {
            return dateTime;
        }

        public String getDescription() {
            return description;
        }

        public int getPoints() {
            return points;
        }

        public String getAppointmentNo() {
            return appointmentNo;
        }
    }
}
