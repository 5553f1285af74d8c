/*
 * Lists car names and narrows them by a typed query through Android's Filter mechanism. Two list
 * references are kept: mArrayList holds the full set passed in, and mFilteredList is what binding
 * and item counting read. getFilter builds a new Filter each time it is called. Its
 * performFiltering computes the subset, and its publishResults installs that subset and refreshes
 * the whole list. A row tap reports the car name and the model's position from the filtered list.
 */
package com.talsatix.prowheels.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.models.CarsListModel;

import java.util.ArrayList;

public class CarsListAdapter extends RecyclerView.Adapter<CarsListAdapter.ViewHolder> implements Filterable {

    private ArrayList<CarsListModel.CarsList> mArrayList;
    /**
     * Starts as the same list object as mArrayList, so with no filter applied both refer to one
     * list.
     */
    private ArrayList<CarsListModel.CarsList> mFilteredList;

    private ListAdapterListener mListener;

    public CarsListAdapter(ArrayList<CarsListModel.CarsList> arrayList, ListAdapterListener listener) {
        this.mArrayList = arrayList;
        this.mFilteredList = arrayList;
        this.mListener = listener;
    }

    public interface ListAdapterListener {
        void onClickAtOKButton(String serviceName, String serviceDesc, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // Binding reads the filtered list, so index i is a position among the cars now visible,
        // not in the full list.
        viewHolder.tv_name.setText(mFilteredList.get(i).getCarName());

        viewHolder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model's own position is passed on, so the listener can identify the car even
                // when filtering has shifted its index.
                mListener.onClickAtOKButton(mFilteredList.get(i).getCarName(), "", mFilteredList.get(i).getPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private LinearLayout linear;

        public ViewHolder(View view) {
            super(view);

            tv_name = view.findViewById(R.id.tv_name);
            linear = view.findViewById(R.id.linear);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                // An empty query restores the full list instead of running the substring test on
                // every car.
                if (charString.isEmpty()) {

                    mFilteredList = mArrayList;
                } else {

                    ArrayList<CarsListModel.CarsList> filteredList = new ArrayList<>();

                    for (CarsListModel.CarsList car : mArrayList) {

                        // Matching is a case-insensitive substring test: a query of "ab" keeps
                        // names such as "Cab" and "ABC" and drops any name without those two
                        // letters together.
                        if (car.getCarName().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(car);
                        }
                    }

                    mFilteredList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = mFilteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread after filtering; the cast relies on performFiltering
                // having stored an ArrayList of cars in values.
                mFilteredList = (ArrayList<CarsListModel.CarsList>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
