package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of today_deals: the coupons valid today.
 */
public class CouponsListModel extends ResponseModel {

    @Expose
    @SerializedName("couponsList")
    private ArrayList<CouponDetails> couponsList = new ArrayList<CouponDetails>();

    public ArrayList<CouponDetails> getCouponsList() {
        return couponsList;
    }

    public static class CouponDetails {

        @Expose
        @SerializedName("couponCode")
        private String couponCode;

        /** Percent off the total. */
        @Expose
        @SerializedName("discount")
        private double discount;

        @Expose
        @SerializedName("minPurchase")
        private double minPurchase;

        @Expose
        @SerializedName("maxDiscountAmount")
        private double maxDiscountAmount;

        public String getCouponCode() {
            return couponCode;
        }

        public double getDiscount() {
            return discount;
        }

        public double getMinPurchase() {
            return minPurchase;
        }

        public double getMaxDiscountAmount() {
            return maxDiscountAmount;
        }
    }
}
