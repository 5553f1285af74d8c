/*
 * The base of every answer model here: Gson fills both status fields by name, and callers compare
 * getStatusCode to strings such as "200" or "201".
 */
package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * statusCode and statusMessage, which every answer of the server carries.
 */
public class ResponseModel {

    @Expose
    @SerializedName("statusCode")
    private String statusCode;

    @Expose
    @SerializedName("statusMessage")
    private String statusMessage;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
