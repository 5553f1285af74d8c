/*
 * Gson model of the car list. The list starts as an empty ArrayList, so a reply without carsList
 * yields an empty list. Each entry holds its id, name, type and brand as Strings, plus an index
 * set by the app.
 */
package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of cars: every car with its type and brand.
 */
public class CarsListModel extends ResponseModel {

    @Expose
    @SerializedName("carsList")
    private ArrayList<CarsList> carsList = new ArrayList<CarsList>();

    /**
     * Returns the field itself, so edits made through it change this model's list.
     */
    public ArrayList<CarsList> getCarsList() {
        return carsList;
    }

    public static class CarsList {

        /**
         * The id is a String even when it holds a number.
         */
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("carName")
        private String carName;

        @Expose
        @SerializedName("carType")
        private String carType;

        @Expose
        @SerializedName("brand")
        private String brand;

        /** Index in the screen's full list, set by the app (not from JSON). */
        private int position;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCarName() {
            return carName;
        }

        public void setCarName(String carName) {
            this.carName = carName;
        }

        public String getCarType() {
            return carType;
        }

        public void setCarType(String carType) {
            this.carType = carType;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public int getPosition() {
            return position;
        }

        /**
         * position defaults to 0 and is never checked against the list size.
         */
        public void setPosition(int position) {
            this.position = position;
        }
    }
}
