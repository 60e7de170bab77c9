/*
 * Shows a horizontal run of circular images in a RecyclerView, where each item is either a
 * drawable resource id (Integer) or an image URL (String) and one position is drawn as selected.
 * Each holder carries two pairs of views: a normal and a selected view for resources, and a small
 * and a large view for URLs. bindHolder hides all four, then reveals the one that matches the
 * item's kind and whether its position equals selectedPosition. setSelectedPosition only stores
 * the index, so callers must trigger a rebind themselves for the highlight to move.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class CircleImageAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Starts at the int default of 0, so the first item is drawn as selected until
     * setSelectedPosition is called.
     */
    int selectedPosition;
    private List<Object> items;
    ImageLoader imageLoader;
    int smallSize;
    int largeSize;

    public CircleImageAdapter(Context ctx, List<Object> items) {
        this.items = items;
        this.context = ctx;
        imageLoader = ImageLoader.getInstance();

        Resources r = context.getResources();
        // Converts dp to pixels using the screen density; at density 2.0, 35dp gives 70 px and
        // 45dp gives 90 px, and the int cast drops any fraction.
        smallSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, r.getDisplayMetrics());
        largeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, r.getDisplayMetrics());
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only what createHolder builds.
        bindHolder((CircleImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CircleImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.circle_image_view, parent, false);
        return new CircleImageViewHolder(v);
    }

    public void bindHolder(CircleImageViewHolder holder, int position) {
        Object obj = items.get(position);
        // Holders are recycled, so all four views are hidden first; otherwise a view shown for an
        // earlier item would stay visible next to the new one.
        holder.primaryView.setVisibility(View.GONE);
        holder.secondaryView.setVisibility(View.GONE);
        holder.smallView.setVisibility(View.GONE);
        holder.largeView.setVisibility(View.GONE);
        // An item that is neither an Integer nor a String leaves all four views hidden, so its
        // cell is blank.
        if (obj instanceof Integer) {
            // Both resource views get the same drawable, so selection changes only which view is
            // visible.
            holder.primaryView.setImageResource((int) obj);
            holder.secondaryView.setImageResource((int) obj);
            if (selectedPosition == position) {
                holder.secondaryView.setVisibility(View.VISIBLE);
            } else {
                holder.primaryView.setVisibility(View.VISIBLE);
            }

        } else if (obj instanceof String) {

            // The same URL is loaded into both the small and the large view, so each bind of a URL
            // item starts two loads.
            imageLoader.displayImage((String) obj,
                    holder.smallView, DialogUtils.sponsorImageOptions());

            imageLoader.displayImage((String) obj,
                    holder.largeView, DialogUtils.sponsorImageOptions());

            if (selectedPosition == position) {
                holder.largeView.setVisibility(View.VISIBLE);
            } else {
                holder.smallView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than failing on size().
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Holds the four image views that bindHolder switches between. Only one of them is visible
     * after a bind.
     */
    public class CircleImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView primaryView;
        public ImageView secondaryView;
        public ImageView smallView;
        public ImageView largeView;


        public CircleImageViewHolder(View view) {
            super(view);
            primaryView = (ImageView) view.findViewById(R.id.image_view);
            secondaryView = (ImageView) view.findViewById(R.id.image_view2);
            smallView = (ImageView) view.findViewById(R.id.imageSView);
            largeView = (ImageView) view.findViewById(R.id.imageSViewLarge);
        }

    }
}
