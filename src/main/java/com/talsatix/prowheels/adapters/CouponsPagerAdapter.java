/*
 * Supplies one page per coupon to a ViewPager, each page an inflated coupon layout whose text is
 * built from the coupon's discount, minimum purchase, code and maximum discount. instantiateItem
 * adds the page to the container and returns the view itself as the page key. isViewFromObject
 * compares against that key, and destroyItem removes it.
 */
package com.talsatix.prowheels.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.models.CouponsListModel;

import java.util.List;

public class CouponsPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;
    List<CouponsListModel.CouponDetails> couponDetailsList;

    public CouponsPagerAdapter(Context context, List<CouponsListModel.CouponDetails> list) {
        this.context = context;
        this.couponDetailsList = list;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return couponDetailsList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of row_coupons to be a RelativeLayout; any other root type
        // throws ClassCastException here and in destroyItem.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and added explicitly below, so the page is added
        // exactly once and the same view can be returned as its key.
        View itemView = layoutInflater.inflate(R.layout.row_coupons, container, false);
        TextView textView = itemView.findViewById(R.id.coupon_text);
        textView.setText("Get " + couponDetailsList.get(position).getDiscount() +
                " discount on minimum order of " + couponDetailsList.get(position).getMinPurchase() + " rupees" +
                " on Prowheels\nUse Code " + couponDetailsList.get(position).getCouponCode() +
                " maximum discount " + couponDetailsList.get(position).getMaxDiscountAmount());

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
