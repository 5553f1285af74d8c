/*
 * Displays car services as selectable rows with a name, a description, a colored currency symbol
 * before the price, and a check box, and reports each selection change to a ListAdapterListener.
 * Each bind sets the texts and restores the check from the model's isSelected flag. It also
 * installs two click handlers: one on the box, which toggles itself, and one on the row container,
 * which toggles the box by hand. Both handlers call the listener with the service name, an empty
 * description and the model's position value. The model is never written here, so a selection
 * lasts across rebinding only if the listener updates the list.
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

public class MainCategeryAdapter extends RecyclerView.Adapter<MainCategeryAdapter.ViewHolder> {
    Context context;
    /**
     * One typeface per adapter, read from the font asset in the constructor and set on the price
     * view at each bind.
     */
    Typeface indianRupe;

    private ArrayList<CarServicesModel.CarServicesList> mArrayList;
    /**
     * Called from both click paths of every row, and neither handler checks it for null, so a
     * listener must be supplied.
     */
    private MainCategeryAdapter.ListAdapterListener mListener;

    public MainCategeryAdapter(Context context, ArrayList<CarServicesModel.CarServicesList> arrayList, ListAdapterListener listener) {
        this.context = context;
        this.mArrayList = arrayList;
        this.mListener = listener;
        indianRupe = Typeface.createFromAsset(context.getAssets(), "Rupee_Foradian.ttf");
    }

    public interface ListAdapterListener {
        void onClickAtOKButton(String serviceName, String serviceDesc, int position);
    }

    @Override
    public MainCategeryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_carservice, viewGroup, false);
        return new MainCategeryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MainCategeryAdapter.ViewHolder viewHolder, final int i) {

        viewHolder.txtcarservicename.setText(mArrayList.get(i).getCarServiceName());
        viewHolder.txtcarservicedesc.setText(mArrayList.get(i).getCarServiceDesc());
        viewHolder.txtprice.setText(mArrayList.get(i).getPrice());
        viewHolder.txtprice.setTypeface(indianRupe);
        // The currency string is colored with currencycolor over its full length and followed by a
        // space and the price, so a price of 250 appears as the colored symbol and " 250".
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String currecySymbol = context.getString(R.string.rs);
        SpannableString orangeSpannable = new SpannableString(currecySymbol);
        orangeSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.currencycolor)), 0, currecySymbol.length(), 0);
        builder.append(orangeSpannable);
        builder.append(" " + mArrayList.get(i).getPrice());
        viewHolder.txtprice.setText(builder, TextView.BufferType.SPANNABLE);

        // Set on every bind so that a recycled row takes the check state of its new item rather
        // than keeping the old one.
        if (mArrayList.get(i).isSelected()) {
            viewHolder.checkboxSelect.setChecked(true);
        } else {
            viewHolder.checkboxSelect.setChecked(false);
        }

        // A click on the box flips its state before this runs, so the listener is called after the
        // change and no manual toggle is needed.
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
                // Taps on the rest of the row don't reach the box, so its state is flipped here
                // first, which makes both paths give the same result.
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

    /**
     * Holds the row's views, found once when the row is created; the cast needs the view with id
     * container in row_carservice to be a RelativeLayout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        private TextView txtcarservicename, txtcarservicedesc, txtprice;
        CheckBox checkboxSelect;

        public ViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.container);
            txtcarservicename = (TextView) itemView.findViewById(R.id.txtcarservicename);
            txtcarservicedesc = (TextView) itemView.findViewById(R.id.txtcarservicedesc);
            txtprice = itemView.findViewById(R.id.txtprice);
            checkboxSelect = itemView.findViewById(R.id.checkboxSelect);

        }
    }
}
