/*
 * Shows a list of redeemed-points records in row_redeem_points rows, one row per RedeemPoints
 * entry in the list given to the constructor. Each bind formats the entry's date first, then fills
 * the description, points and appointment number from the same entry. The list is held by
 * reference, so later changes by the caller appear only after a RecyclerView notify call.
 */
package com.talsatix.prowheels.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.models.RedeemPointsList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RedeemPointsListAdapter extends RecyclerView.Adapter<RedeemPointsListAdapter.ViewHolder> {
    Context context;
    SharedPreferences sharedPreferences;
    private ArrayList<RedeemPointsList.RedeemPoints> mArrayList;

    public RedeemPointsListAdapter(Context context, ArrayList<RedeemPointsList.RedeemPoints> arrayList) {
        this.context = context;
        mArrayList = arrayList;
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.sPreference),Context.MODE_PRIVATE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtDate;
        private TextView txtPoints;
        private TextView txtAppoinrmentNo;
        RelativeLayout container;
        private TextView txtDesc;

        public ViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.redeemPoints);
            txtDate = (TextView) view.findViewById(R.id.txt_date);
            txtDesc = (TextView) view.findViewById(R.id.txt_desc);
            txtPoints = (TextView) view.findViewById(R.id.txt_points);

            txtAppoinrmentNo = (TextView) view.findViewById(R.id.txt_appointmentNo);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_redeem_points, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // getDateTime is parsed as epoch milliseconds and shown as yyyy-MMM-dd in the default
        // locale and time zone. A non-numeric or null value is caught and logged, and txtDate then
        // keeps the text it already had, which on a recycled row is the previous entry's date.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            long lDate = Long.parseLong(mArrayList.get(position).getDateTime());
            Date date = new Date(lDate);
            holder.txtDate.setText(sdf.format(date));
        }catch (Exception e){
            Log.e("RedeemPointsAdapter",e.getLocalizedMessage());
        }
        holder.txtDesc.setText(mArrayList.get(position).getDescription());
        // Prefixing "" hands setText text even if getPoints returns a number; an int argument
        // would be read as a string resource id.
        holder.txtPoints.setText(""+mArrayList.get(position).getPoints());
        holder.txtAppoinrmentNo.setText(mArrayList.get(position).getAppointmentNo());
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }


}
