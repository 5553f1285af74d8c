/*
 * Lists booked appointments in row_bookhistory rows, filling the status, car registration, a
 * colored currency amount, a reformatted pick date with its time slot, and the service names from
 * each AppointmentsList entry. Tapping a row or its cancel icon reports the appointment number and
 * the entry's own position to a ListAdapterListener, with isCancel telling the two apart. Only the
 * three-argument constructor sets that listener, which both click handlers call. Both constructors
 * load the Rupee_Foradian.ttf asset font used for the amount.
 */
package com.talsatix.prowheels.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.models.AppointmentsList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShowAppointmentAdapter extends RecyclerView.Adapter<ShowAppointmentAdapter.ViewHolder> {
    Context context;
    private ArrayList<AppointmentsList> mArrayList;
    private ListAdapterListener mListener;
    Typeface indianRupe;

    /**
     * Receives row taps; in this adapter strAppointmentTime is always passed as an empty string.
     */
    public interface ListAdapterListener {
        public void onClickAtOKButton(String strAppointmentNo, String strAppointmentTime, int position, boolean isCancel);
    }

    public ShowAppointmentAdapter(Context context, ArrayList<AppointmentsList> arrayList) {
        this.context = context;
        mArrayList = arrayList;
        // The font is loaded from the app's assets each time an adapter is built and applied to
        // txtprice on every bind.
        indianRupe = Typeface.createFromAsset(context.getAssets(), "Rupee_Foradian.ttf");
    }

    public ShowAppointmentAdapter(Context context, ArrayList<AppointmentsList> arrayList, ShowAppointmentAdapter.ListAdapterListener listener) {
        this.context = context;
        mArrayList = arrayList;
        mListener = listener;
        indianRupe = Typeface.createFromAsset(context.getAssets(), "Rupee_Foradian.ttf");

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtstatus;
        private TextView txtprice;
        private TextView txtcarservicename;
        private TextView txtcarreg;
        private TextView txtdate;
        RelativeLayout container;
        ImageView imgcancel;

        public ViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.container);
            txtstatus = (TextView) view.findViewById(R.id.txtstatus);
            txtprice = (TextView) view.findViewById(R.id.txtprice);
            txtcarservicename = (TextView) view.findViewById(R.id.txtcarservicename);
            txtcarreg = (TextView) view.findViewById(R.id.txtcarreg);
            txtdate = (TextView) view.findViewById(R.id.txtdate);
            imgcancel=(ImageView)view.findViewById(R.id.imgcancel);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_bookhistory, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.txtstatus.setText(mArrayList.get(position).getStatus());
        viewHolder.txtcarreg.setText(mArrayList.get(position).getCarRegNo());
        viewHolder.txtprice.setTypeface(indianRupe);
        // Builds the price as the R.string.rs symbol, tinted with R.color.currencycolor, followed
        // by the plain total. For example, a total of 450 shows the tinted symbol and then "450".
        // The SPANNABLE buffer type keeps the color span on the TextView.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String currecySymbol=context.getString(R.string.rs);
        SpannableString orangeSpannable= new SpannableString(currecySymbol);
        orangeSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.currencycolor)), 0,currecySymbol.length(), 0);
        builder.append(orangeSpannable);
        builder.append(""+mArrayList.get(position).getTotalAmt());
        viewHolder.txtprice.setText(builder, TextView.BufferType.SPANNABLE);
        // Reformats the pick date from yyyy-MM-dd to yyyy-MMM-dd and appends the time slot. On a
        // ParseException, txtdate shows the pick date as given.
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            Date d = sdf1.parse(mArrayList.get(position).getPickDate());
            String pickDate = sdf.format(d);
            viewHolder.txtdate.setText(pickDate +" "+mArrayList.get(position).getTimeSlot());
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.txtdate.setText(mArrayList.get(position).getPickDate() +" "+mArrayList.get(position).getTimeSlot());
        }
        viewHolder.txtcarservicename.setText(mArrayList.get(position).getServiceNames());
        // The handler captures the bind-time position and passes the entry's own getPosition value
        // rather than the adapter position. isCancel false marks a plain row tap.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickAtOKButton(mArrayList.get(position).getAppointmentNo(),"",mArrayList.get(position).getPosition(),false);
            }
        });

        // Same call with isCancel true, so the listener can tell a cancel request from a row tap.
        viewHolder.imgcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickAtOKButton(mArrayList.get(position).getAppointmentNo(),"",mArrayList.get(position).getPosition(),true);

            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per appointment in the caller's list, which is held by reference.
        return mArrayList.size();
    }


}
