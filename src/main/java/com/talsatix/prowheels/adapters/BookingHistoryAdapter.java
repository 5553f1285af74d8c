/*
 * Renders past appointments, one row per item, with status, registration number, a total after a
 * currency symbol, a reformatted pickup date with its time slot, and the service names. Rows are
 * display-only: onBindViewHolder sets no click handler, and the listener passed to the second
 * constructor is stored but not called here. The two constructors set up different state. The
 * first opens the shared preferences and leaves the listener null. The second keeps the listener
 * and leaves the preferences null.
 */
package com.talsatix.prowheels.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.models.AppointmentsList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.ViewHolder> {
    Context context;
    /**
     * Created once per adapter from the bundled font asset and applied to the price view on each
     * bind.
     */
    Typeface indianRupe;
    SharedPreferences sharedPreferences;
    private ArrayList<AppointmentsList> mArrayList;
    private ListAdapterListener mListener;

    public BookingHistoryAdapter(Context context, ArrayList<AppointmentsList> arrayList) {
        this.context = context;
        this.mArrayList = arrayList;
        indianRupe = Typeface.createFromAsset(context.getAssets(), "Rupee_Foradian.ttf");
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.sPreference), Context.MODE_PRIVATE);
    }

    public BookingHistoryAdapter(Context context, ArrayList<AppointmentsList> arrayList, ListAdapterListener listener) {
        this.context = context;
        this.mArrayList = arrayList;
        this.mListener = listener;
        indianRupe = Typeface.createFromAsset(context.getAssets(), "Rupee_Foradian.ttf");
    }

    @Override
    public BookingHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ui_showappointment_row, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BookingHistoryAdapter.ViewHolder viewHolder, final int i) {
        viewHolder.txtstatus.setText(mArrayList.get(i).getStatus());
        viewHolder.txtcarreg.setText(mArrayList.get(i).getCarRegNo());
        viewHolder.txtprice.setTypeface(indianRupe);
        // Unlike the service lists, the total is appended right after the colored symbol with no
        // space, and concatenating an empty string turns whatever getTotalAmt returns into text.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String currecySymbol = context.getString(R.string.rs);
        SpannableString orangeSpannable = new SpannableString(currecySymbol);
        orangeSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.currencycolor)), 0, currecySymbol.length(), 0);
        builder.append(orangeSpannable);
        builder.append(mArrayList.get(i).getTotalAmt() + "");
        viewHolder.txtprice.setText(builder, TextView.BufferType.SPANNABLE);
        // Dates arrive as year-month-day with a numeric month and are shown with the month
        // abbreviated in the default locale, so a month of 03 is displayed as Mar; the time slot
        // follows after a space.
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            Date d = sdf1.parse(mArrayList.get(i).getPickDate());
            String pickDate = sdf.format(d);
            viewHolder.txtdate.setText(pickDate + " " + mArrayList.get(i).getTimeSlot());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        viewHolder.txtcarservicename.setText(mArrayList.get(i).getServiceNames());
    }

    /**
     * Same shape as the listener in the service list adapters; it is accepted through the
     * three-argument constructor.
     */
    public interface ListAdapterListener {
        void onClickAtOKButton(String serviceName, String serviceDesc, int position);
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        /**
         * All five are looked up once in the constructor, so binding only sets text and typeface.
         */
        private TextView txtstatus, txtcarservicename, txtcarreg, txtdate, txtprice;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            txtstatus = itemView.findViewById(R.id.txtstatus);
            txtprice = itemView.findViewById(R.id.txtprice);
            txtcarservicename = itemView.findViewById(R.id.txtcarservicename);
            txtcarreg = itemView.findViewById(R.id.txtcarreg);
            txtdate = itemView.findViewById(R.id.txtdate);
        }
    }
}
