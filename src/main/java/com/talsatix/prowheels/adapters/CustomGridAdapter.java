/*
 * Feeds a GridView with service tiles, each showing a title and a thumbnail that Picasso loads
 * from a base address plus the item's URL part. When getView is offered a recycled tile, it finds
 * the child views through the holder stored in the tile's tag. It inflates and looks up views only
 * for a new tile. getItem returns the model at that index, while getItemId gives 0 for every
 * position.
 */
package com.talsatix.prowheels.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.models.Album;

import java.util.ArrayList;

public class CustomGridAdapter extends BaseAdapter {
    /**
     * A single field reused for whichever tile getView is handling; it carries no meaning between
     * calls.
     */
    viewHolder holder;
    private Context mContext;
    ArrayList<Album.servicesList> menuList;

    public CustomGridAdapter(FragmentActivity activity, ArrayList<Album.servicesList> albumList) {

        mContext = activity;
        menuList = albumList;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int i) {
        return menuList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated with a null parent, so the layout parameters on the tile's root are not
            // resolved against the grid.
            convertView = inflater.inflate(R.layout.album_card, null);
            holder = new viewHolder();
            holder.txttitle = (TextView) convertView.findViewById(R.id.txttitle);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.relative = (LinearLayout) convertView.findViewById(R.id.relative);
            // The holder goes in the tag so that later calls for a recycled view skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        Album.servicesList album = menuList.get(position);

        Log.i("VMA", "title " + album.getServiceTitle());
        holder.txttitle.setText(album.getServiceTitle());

        // loading album cover using Picasso library
        String imgUrl = "http://assets.example/" + album.getUrl();
        // The placeholder shows while loading, and the same icon stays if the load fails; fit()
        // scales the image to the view's measured size and defers the request until the view has
        // been measured.
        Picasso.with(mContext).load(imgUrl).placeholder(R.mipmap.car_raiwipe_icon).error(R.mipmap.car_raiwipe_icon).fit().into(holder.thumbnail);
        // No listener on the tile: a tap reaches the GridView's item listener, which opens the
        // tile's services.

        return convertView;
    }

    public class viewHolder {
        ImageView img_overflow;
        TextView txttitle;
        ImageView thumbnail;
        LinearLayout relative;
    }
}
