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

    /** A deal: the same coupon fields as validate_coupon's answer. */
    public static class CouponDetails extends CouponClass.CouponDetails {
    }
}
