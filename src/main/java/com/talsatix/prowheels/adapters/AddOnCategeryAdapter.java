/*
 * Shows car services as rows with a name, a description, a price after a currency symbol and a
 * selection check box, and passes each tick or untick to a listener. The constructor loads the
 * rupee typeface once. onBindViewHolder fills each recycled row from the list item at that index
 * and wires two click paths, the box itself and the whole row, and both end in the same listener
 * call. The adapter only reads isSelected from the model and never writes it, so a row shows a new
 * check state after rebinding only if the listener updates the list it was given.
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
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.models.CarServicesModel;

import java.util.ArrayList;

public class AddOnCategeryAdapter extends RecyclerView.Adapter<AddOnCategeryAdapter.ViewHolder> {
    Context context;
    /**
     * Loaded from assets once per adapter, so each bind reuses the same typeface instead of
     * reading the font file again.
     */
    Typeface indianRupe;

    private ArrayList<CarServicesModel.CarServicesList> mArrayList;
    private ListAdapterListener mListener;

    public AddOnCategeryAdapter(Context context, ArrayList<CarServicesModel.CarServicesList> arrayList, ListAdapterListener listener) {
        this.context = context;
        this.mArrayList = arrayList;
        this.mListener = listener;
        indianRupe = Typeface.createFromAsset(context.getAssets(), "Rupee_Foradian.ttf");

    }

    public interface ListAdapterListener {
        /**
         * Receives the service name, a description that is empty in every call made here, and the
         * model's own position value rather than the adapter index.
         */
        void onClickAtOKButton(String serviceName, String serviceDesc, int position);
    }

    @Override
    public AddOnCategeryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_carservice, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddOnCategeryAdapter.ViewHolder viewHolder, final int i) {

        viewHolder.txtcarservicename.setText(mArrayList.get(i).getCarServiceName());
        viewHolder.txtcarservicedesc.setText(mArrayList.get(i).getCarServiceDesc());
        viewHolder.txtprice.setTypeface(indianRupe);
        // The price is built as a spannable: the currency string from resources is colored over
        // its full length, then a space and the raw price follow uncolored, so a price of 499
        // shows as the colored symbol followed by " 499".
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String currecySymbol = context.getString(R.string.rs);
        SpannableString orangeSpannable = new SpannableString(currecySymbol);
        orangeSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.currencycolor)), 0, currecySymbol.length(), 0);
        builder.append(orangeSpannable);
        builder.append(" " + mArrayList.get(i).getPrice());
        viewHolder.txtprice.setText(builder, TextView.BufferType.SPANNABLE);
        // Restores the box from the model on every bind; without this a recycled row would keep
        // the check state of the item it showed before.
        viewHolder.checkboxSelect.setChecked(mArrayList.get(i).isSelected());

        // Listeners are set again on each bind and capture this bind's index, replacing the ones
        // of the row's previous item.
        viewHolder.checkboxSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has ticked or unticked itself; report it as a row tap does.
                mListener.onClickAtOKButton(mArrayList.get(i).getCarServiceName(), "", mArrayList.get(i).getPosition());
            }
        });

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap elsewhere on the row does not toggle the box, so it is flipped here by
                // hand before reporting, which gives both click paths the same effect.
                if (viewHolder.checkboxSelect.isChecked())
                    viewHolder.checkboxSelect.setChecked(false);
                else
                    viewHolder.checkboxSelect.setChecked(true);


                mListener.onClickAtOKButton(mArrayList.get(i).getCarServiceName(), "", mArrayList.get(i).getPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        private TextView txtcarservicename, txtcarservicedesc, txtprice;
        CheckBox checkboxSelect;

        public ViewHolder(View itemView) {
            super(itemView);

            // The cast needs the view with id container in row_carservice to be a RelativeLayout.
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            txtcarservicename = (TextView) itemView.findViewById(R.id.txtcarservicename);
            txtcarservicedesc = (TextView) itemView.findViewById(R.id.txtcarservicedesc);
            txtprice = itemView.findViewById(R.id.txtprice);
            checkboxSelect = itemView.findViewById(R.id.checkboxSelect);

        }
    }
}
