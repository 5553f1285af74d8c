package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of car_services: the services of one category, each with its type ("MAIN" or "ADD ON")
 * and its price for the asked car type. The app reads the list through getAppointmentsList().
 */
public class CarServicesModel extends ResponseModel {

    @Expose
    @SerializedName("carServicesList")
    private ArrayList<CarServicesList> carServicesList = new ArrayList<CarServicesList>();

    public ArrayList<CarServicesList> getAppointmentsList() {
        return carServicesList;
    }

    public static class CarServicesList {

        @Expose
        @SerializedName("carServiceId")
        private String carServiceId;

        @Expose
        @SerializedName("carServiceName")
        private String carServiceName;

        @Expose
        @SerializedName("carServiceDesc")
        private String carServiceDesc;

        @Expose
        @SerializedName("price")
        private String price;

        @Expose
        @SerializedName("carServiceType")
        private String carServiceType;

        /** Checked state in the list, set by the app (not from JSON). */
        private boolean selected;

        /** Index in its MAIN or ADD ON list, set by the app (not from JSON). */
        private int position;

        public String getCarServiceId() {
            return carServiceId;
        }

        public void setCarServiceId(String carServiceId) {
            this.carServiceId = carServiceId;
        }

        public String getCarServiceName() {
            return carServiceName;
        }

        public void setCarServiceName(String carServiceName) {
            this.carServiceName = carServiceName;
        }

        public String getCarServiceDesc() {
            return carServiceDesc;
        }

        public void setCarServiceDesc(String carServiceDesc) {
            this.carServiceDesc = carServiceDesc;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCarServiceType() {
            return carServiceType;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
