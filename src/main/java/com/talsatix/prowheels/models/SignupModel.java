package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of sign_up, generate_otp, booking_otp, verify_otp, forgot_password_otp, update_password
 * and the appointment add/update/cancel calls. messageId comes only with forgot_password_otp.
 */
public class SignupModel {

    @Expose
    @SerializedName("statusCode")
    private String statusCode;

    @Expose
    @SerializedName("statusMessage")
    private String statusMessage;

    @Expose
    @SerializedName("messageId")
    private String messageId;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getMessageId() {
        return messageId;
    }
}
