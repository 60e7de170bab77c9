/*
 * Shows a grid of images from TokenPair entries, loading each through the shared Universal Image
 * Loader instance with placeholder options. The image addresses are gathered once in the
 * constructor. Tapping a cell opens FullImageActivity with that whole list and the tapped
 * position, so the viewer can page through all of them. photoUrls reflects items only as they were
 * at construction.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.FullImageActivity;
import com.talvirex.takenmate.modules.TokenPair;
import com.talvirex.takenmate.utils.DialogUtils;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    List<TokenPair> items;
    Context context;
    ImageLoader imageLoader;
    /**
     * Built in the same order as items, so the tapped adapter position picks the same photo in the
     * viewer's list.
     */
    List<String > photoUrls = new ArrayList<>();

    public PhotoGridAdapter(Context context, List<TokenPair> items) {
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance();
        collectPhotoUrls();
    }

    private void collectPhotoUrls() {
        for (TokenPair item: items) {
            photoUrls.add(item.getImage());
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.flickrrowlayout, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        TokenPair token = items.get(position);
        imageLoader.displayImage(token.getImage(), holder.photoView, DialogUtils.placeholderImageOptions());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.image);

            ViewGroup.LayoutParams dd = photoView.getLayoutParams();
            // Under a FlexboxLayoutManager, a grow factor of 1 lets each cell stretch to fill
            // leftover row width. Other layout managers leave the params as they are.
            if(dd instanceof FlexboxLayoutManager.LayoutParams) {
                ((FlexboxLayoutManager.LayoutParams)dd).setFlexGrow(1.0f);
            }

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent imageIntent = new Intent(context, FullImageActivity.class);
                    // The position is read at click time, not bind time, so it stays current after
                    // the holder is rebound to another row.
                    imageIntent.putExtra("intent_user_photo_current", getAdapterPosition());
                    // photoUrls is declared as a List but created as an ArrayList, which is the
                    // type putStringArrayListExtra takes.
                    imageIntent.putStringArrayListExtra("intent_user_photos", (ArrayList) photoUrls);
                    context.startActivity(imageIntent);
                }
            });
        }
    }
}
