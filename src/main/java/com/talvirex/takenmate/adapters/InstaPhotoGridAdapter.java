/*
 * Backs a RecyclerView grid of photos given as URL strings, loading each one through Universal
 * Image Loader with placeholder options. A tap on a cell sends its adapter position to the
 * OnItemClickListener set through setListener.
 */
package com.talvirex.takenmate.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class InstaPhotoGridAdapter extends RecyclerView.Adapter {

    OnItemClickListener listener;
    /**
     * Replaced by the constructor's list; getItemCount calls size() without a null check, so the
     * list given must not be null.
     */
    private List<String> photoUrls = new ArrayList<>();
    ImageLoader imageLoader;

    public InstaPhotoGridAdapter(List<String> items) {
        photoUrls = items;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((InstaPhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public InstaPhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_insta_poto_item, parent, false);
        return new InstaPhotoViewHolder(v);

    }

    public void bindHolder(InstaPhotoViewHolder holder, int position) {
        // Each bind starts a load of this position's URL into the recycled image view.
        imageLoader.displayImage(photoUrls.get(position),
                holder.photoView, DialogUtils.placeholderImageOptions());
    }

    @Override
    public int getItemCount() {
        return photoUrls.size();
    }

    /**
     * Must be called before any cell is tapped, because onClick calls the listener without a null
     * check.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public class InstaPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoView;


        public InstaPhotoViewHolder(View view) {
            super(view);
            // The whole cell is the click target.
            view.setOnClickListener(this);
            photoView = (ImageView) itemView.findViewById(R.id.grid_image);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current adapter position, read at tap time.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
