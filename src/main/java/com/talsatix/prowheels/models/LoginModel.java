package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of auth: the status and the signed-in account's car registration number.
 */
public class LoginModel extends ResponseModel {

    @Expose
    @SerializedName("carRegNo")
    private String carRegNo;

    public String getCarRegNo() {
        return carRegNo;
    }
}
