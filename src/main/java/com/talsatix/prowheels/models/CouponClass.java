/*
 * Gson model of the coupon check: a status String next to the inherited response fields, plus a
 * couponDetails object. couponDetails has no initializer, so it is null whenever the reply has no
 * such object, and callers must check it before reading the details.
 */
package com.talsatix.prowheels.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of validate_coupon. On a non-200 code the app shows getStatus().
 */
public class CouponClass extends ResponseModel {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("couponDetails")
    private CouponDetails couponDetails;

    public String getStatus() {
        return status;
    }

    public CouponDetails getCouponDetails() {
        return couponDetails;
    }

    public static class CouponDetails {

        @Expose
        @SerializedName("couponCode")
        private String couponCode;

        /** Epoch milliseconds, as a decimal string. */
        @Expose
        @SerializedName("validFromDate")
        private String validFromDate;

        /** Epoch milliseconds, as a decimal string. */
        @Expose
        @SerializedName("validToDate")
        private String validToDate;

        /** Percent off the total. */
        @Expose
        @SerializedName("discount")
        private double discount;

        /**
         * The doubles here read as 0.0 when their key is missing from the reply.
         */
        @Expose
        @SerializedName("minPurchase")
        private double minPurchase;

        @Expose
        @SerializedName("maxDiscountAmount")
        private double maxDiscountAmount;

        public String getCouponCode() {
            return couponCode;
        }

        /**
         * couponCode is the only value with a setter; the rest can only come from parsing.
         */
        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }

        /**
         * Returned as the raw string; turning it into a number is left to the caller.
         */
        public String getValidFromDate() {
            return validFromDate;
        }

        public String getValidToDate() {
            return validToDate;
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
