/*
 * Shows Item tiles in a RecyclerView. onCreateViewHolder inflates a home_item view per holder.
 * onBindViewHolder copies the Item at a position into that holder's views and keeps it on the
 * holder. A tap on the tile then passes the kept Item to the ItemListener. The adapter reads the
 * caller's list directly, so changes to that list show only after the adapter is notified.
 */
package hari.app.siasapp;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each Item as a tile (icon, label and count on the item's colour) and hands a tapped tile's
 * Item to the ItemListener.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    public interface ItemListener {
        void onItemClick(Item item);
    }

    private Context context;
    private ArrayList<Item> items;
    private ItemListener listener;

    public HomeAdapter(Context context, ArrayList<Item> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.home_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = items.get(position);
        // Keeping the Item on the holder lets a recycled holder report the tile it shows now, not
        // the one it first showed.
        holder.item = item;
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so item.color
        // must look like "#fafafa".
        holder.itemView.setBackgroundColor(Color.parseColor(item.color));
        holder.icon.setImageResource(item.drawable);
        holder.label.setText(item.label);
        // count is a String, so this is the CharSequence overload; an int here would be taken as a
        // string resource id.
        holder.count.setText(item.count);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView label, count;
        Item item;

        ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            label = v.findViewById(R.id.label);
            count = v.findViewById(R.id.count);
            // The whole tile view is the click target, not just the icon or the label.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(item);
        }
    }
}
