/*
 * Gson model of the service category list. The list field starts as an empty ArrayList, so a reply
 * without servicesList leaves the getter returning an empty list rather than null. Each entry
 * holds only strings from JSON, plus a grid index set by the app.
 */
package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of services: the service categories shown as tiles on the home grid.
 */
public class Album extends ResponseModel {

    @Expose
    @SerializedName("servicesList")
    private ArrayList<servicesList> services = new ArrayList<servicesList>();

    /**
     * Named getCarsserviceList, but it returns the servicesList field itself rather than a copy,
     * so changes made through it change this model.
     */
    public ArrayList<servicesList> getCarsserviceList() {
        return services;
    }

    /**
     * One category tile; every JSON value here, serviceId and status included, is kept as a
     * String.
     */
    public static class servicesList {

        @Expose
        @SerializedName("serviceId")
        private String serviceId;

        @Expose
        @SerializedName("serviceTitle")
        private String serviceTitle;

        @Expose
        @SerializedName("serviceDesc")
        private String serviceDesc;

        @Expose
        @SerializedName("status")
        private String status;

        @Expose
        @SerializedName("url")
        private String url;

        /** Index in the grid, set by the app (not from JSON). */
        private int position;

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public String getServiceTitle() {
            return serviceTitle;
        }

        public void setServiceTitle(String serviceTitle) {
            this.serviceTitle = serviceTitle;
        }

        public String getServiceDesc() {
            return serviceDesc;
        }

        public void setServiceDesc(String serviceDesc) {
            this.serviceDesc = serviceDesc;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getPosition() {
            return position;
        }

        /**
         * position starts at 0, so an entry that is never given a position looks like the first
         * tile.
         */
        public void setPosition(int position) {
            this.position = position;
        }
    }
}
