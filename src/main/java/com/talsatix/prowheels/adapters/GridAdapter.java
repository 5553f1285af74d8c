/*
 * Shows service tiles in a RecyclerView, each with a title and a Picasso-loaded thumbnail built
 * from a base address and the item's URL part. Each view holder registers itself as the click
 * listener of its item view and forwards taps, with the current adapter position, to a
 * GridAdapterListener. The listener can be given to the constructor or set later through
 * setClickListener; when none is set, taps are logged and ignored.
 */
package com.talsatix.prowheels.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.models.Album;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {

    private Context mContext;
    private List<Album.servicesList> albumList;
    private GridAdapterListener listener;

    /**
     * One holder per created row; the click listener is attached once here, not on every bind, so
     * the position has to be looked up at click time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img_overflow;
        TextView txttitle;
        ImageView thumbnail;
        LinearLayout relative;

        public MyViewHolder(View view) {
            super(view);
            itemView.setOnClickListener(this);
            txttitle = (TextView) view.findViewById(R.id.txttitle);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            relative = (LinearLayout) view.findViewById(R.id.relative);
        }

        @Override
        public void onClick(View view) {

            Utility.Log("VMA", " Listener " + listener + " ");
            if (listener != null) {
                // getAdapterPosition gives the row's current position, which can be
                // RecyclerView.NO_POSITION (-1) if the item was removed before the click was
                // handled; the listener receives that value unchanged.
                listener.onClickAtOKButton(view, getAdapterPosition());
            }
        }
    }

    public GridAdapter(Context mContext, List<Album.servicesList> albumList, GridAdapterListener Listener) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.listener = Listener;
    }

    /**
     * Leaves listener null, so taps do nothing until setClickListener is called.
     */
    public GridAdapter(Context mContext, List<Album.servicesList> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Album.servicesList album = albumList.get(position);
        Log.i("VMA", "title " + album.getServiceTitle());
        holder.txttitle.setText(album.getServiceTitle());

        String imgUrl = "http://assets.example/" + album.getUrl();
        // Picasso replaces any earlier request made on the same ImageView, so a recycled holder
        // does not end up with the previous item's image.
        Picasso.with(mContext).load(imgUrl).placeholder(R.mipmap.car_raiwipe_icon).error(R.mipmap.car_raiwipe_icon).fit().into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    public interface GridAdapterListener {
        void onClickAtOKButton(View view, int position);
    }

    /**
     * Changes the listener for every holder at once, because holders read the adapter's field when
     * clicked rather than keeping their own copy.
     */
    public void setClickListener(GridAdapterListener listener) {
        this.listener = listener;
    }

}
