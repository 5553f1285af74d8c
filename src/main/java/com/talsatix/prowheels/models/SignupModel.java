package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of sign_up, generate_otp, booking_otp, verify_otp, forgot_password_otp, update_password
 * and the appointment add/update/cancel calls. messageId comes only with forgot_password_otp.
 */
public class SignupModel extends ResponseModel {

    @Expose
    @SerializedName("messageId")
    private String messageId;

    public String getMessageId() {
        return messageId;
    }
}
