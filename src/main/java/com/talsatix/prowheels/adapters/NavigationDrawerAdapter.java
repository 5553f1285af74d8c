/*
 * Feeds a navigation drawer list from a list of NavDrawerItem, inflating one menuchild_home row
 * per entry. The caller builds the adapter with a context and an item list, may register a
 * ClickListener, and can later call delete to drop a row. onBindViewHolder picks each row's icon
 * purely by position, so the order of items in data must match the fixed icon order: home,
 * appointment, wallet, advice, rate, booking history, support, logout. Each view holder forwards
 * taps on its whole row to the registered listener as the row's current adapter position.
 */
package com.talsatix.prowheels.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsatix.prowheels.R;
import com.talsatix.prowheels.Utility;
import com.talsatix.prowheels.models.NavDrawerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    /**
     * The constructor always replaces this empty default, which cannot be modified, with the
     * caller's list.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private ArrayList<String> listModuleName = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    SharedPreferences s_shared;
    public static final String MY_SHARED_FILE = "MySharedFile";
    /**
     * Null until setClickListener runs; taps are ignored while it is null.
     */
    private ClickListener clickListener;

    /** Told the position of a tapped row. */
    public interface ClickListener {
        void onClick(int position);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the caller's list itself, so delete and the caller work on one shared list.
     */
    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        s_shared = context.getSharedPreferences(
                MY_SHARED_FILE, Context.MODE_PRIVATE);

    }

    /**
     * Removes the entry and tells RecyclerView that only this row went away, so later rows shift
     * up without a full rebind. The list must support remove, and position must lie within 0 to
     * size-1 or List.remove throws.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.menuchild_home, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem current = data.get(position);
        Utility.Log("BBMP","onBindViewHolder position "+position+current.getTitle());
        // Position 0 keeps the layout's own row height; only its title and the home icon are set.
        if (position == 0) {
            Utility.Log("BBMP","onBindViewHolder position 0");
            holder.title.setText(current.getTitle());

            holder.image.setImageResource(R.drawable.home);
        } else if (position == 1) {

            // Rows 1 to 7 set their height to 50dp converted to pixels and truncated by the int
            // cast: density 2.0 gives 100 px, and density 1.33 gives 66 px. The value is written
            // into the row's existing layout params object.
            ViewGroup.LayoutParams params = holder.relativeparent.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50 * scale);
            params.height=dpAsPixels;

            holder.title.setText(current.getTitle());
            holder.image.setImageResource(R.mipmap.appointment);
        } else if (position == 2) {
            ViewGroup.LayoutParams params = holder.relativeparent.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50 * scale);
            params.height=dpAsPixels;
            holder.title.setText(current.getTitle());
            holder.image.setImageResource(R.mipmap.wallet);
        }
        else if(position==3)
        {
            ViewGroup.LayoutParams params = holder.relativeparent.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50 * scale);
            params.height=dpAsPixels;
            holder.title.setText(current.getTitle());
            holder.image.setImageResource(R.mipmap.advice);
        }
        else if(position==4)
        {
            ViewGroup.LayoutParams params = holder.relativeparent.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50 * scale);
            params.height=dpAsPixels;
            holder.title.setText(current.getTitle());
            holder.image.setImageResource(R.mipmap.rate);

        }
        else if(position==5) {
            ViewGroup.LayoutParams params = holder.relativeparent.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50 * scale);
            params.height = dpAsPixels;
            holder.title.setText(current.getTitle());
            holder.image.setImageResource(R.mipmap.booking_history);
        }
        else if(position==6) {
            ViewGroup.LayoutParams params = holder.relativeparent.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50 * scale);
            params.height = dpAsPixels;
            holder.title.setText(current.getTitle());

            holder.image.setImageResource(R.mipmap.support);

        }

        else if(position==7) {
            ViewGroup.LayoutParams params = holder.relativeparent.getLayoutParams();
            float scale = context.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (50 * scale);
            params.height = dpAsPixels;
            holder.title.setText(current.getTitle());
            // Position 7 is the last case handled; rows past it get no title or icon set here.
            holder.image.setImageResource(R.mipmap.logout);
        }
    }


    @Override
    public int getItemCount() {
        // Row count is the full data size, so it includes any rows past position 7 that binding
        // leaves as they are.
        return data.size();
    }


    /**
     * Holds the row's views; relativeparent is the layout whose height onBindViewHolder sets.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relativeone, relativeparent;
        ImageView image;
        TextView title;

        public MyViewHolder(View itemView) {
            super(itemView);
            relativeparent=(RelativeLayout)itemView.findViewById(R.id.relativeparent);
            relativeone = (RelativeLayout) itemView.findViewById(R.id.relativeone);
            image = (ImageView) itemView.findViewById(R.id.imghome);
            title = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // getAdapterPosition gives the row's current position, which can be
                        // RecyclerView.NO_POSITION (-1) while the row is being removed; the
                        // listener receives that value unchanged.
                        clickListener.onClick(getAdapterPosition());
                    }
                }
            });

        }

    }
}
