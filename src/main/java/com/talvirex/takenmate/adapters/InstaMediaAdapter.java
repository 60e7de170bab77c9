/*
 * Shows a grid of media thumbnails from NetworkMediaModel items, whose getType is "photo" or
 * "video". Photos show their thumbnail, and videos show it with a play icon on top. Tapping a
 * thumbnail opens PlayVideoActivity with the video's getUrl, or MediaFullScreenAct with the whole
 * media list and the tapped index.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.MediaFullScreenAct;
import com.talvirex.takenmate.modules.NetworkMediaModel;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.videoplayer.PlayVideoActivity;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class InstaMediaAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by the constructor's list. onClick casts it to ArrayList for the intent extra, so
     * tapping a photo needs the list passed in to be an ArrayList.
     */
    List<NetworkMediaModel> mediaList = new ArrayList<>();
    ImageLoader imageLoader;
    private Context context;

    public InstaMediaAdapter(Context applicationcontext, List<NetworkMediaModel> mediaList) {
        super();
        context = applicationcontext;
        this.mediaList = mediaList;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MediaViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.insta_photo_item, parent, false);
        return new MediaViewHolder(v);

    }

    public void bindHolder(MediaViewHolder holder, int position) {
        // Both views are hidden first because holders are recycled; an item whose type is neither
        // "photo" nor "video" shows nothing.
        holder.photoView.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);
        // The kind is read from getType(); the thumbnail is read from getThumbnailUrl.
        if (mediaList.get(position).getType().equals("photo")) {
            holder.photoView.setVisibility(View.VISIBLE);
            // The image is loaded with placeholder options into the thumbnail view.
            imageLoader.displayImage(mediaList.get(position).getThumbnailUrl(),
                    holder.photoView, DialogUtils.placeholderImageOptions());

        }else if(mediaList.get(position).getType().equals("video")){
            // Videos show the same thumbnail, with the play icon also made visible.
            holder.photoView.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
            imageLoader.displayImage(mediaList.get(position).getThumbnailUrl(),
                    holder.photoView, DialogUtils.placeholderImageOptions());
        }
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoView, playIcon;

        public MediaViewHolder(View view) {
            super(view);
            photoView = (ImageView) view.findViewById(R.id.imageView);
            playIcon = (ImageView) view.findViewById(R.id.imgPlay);
            // Only the thumbnail listens for taps, not the play icon.
            photoView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imageView) {
                // Guards against NO_POSITION during a pending layout change and against a position
                // past the end of the list.
                if (mediaList != null && getAdapterPosition() != RecyclerView.NO_POSITION
                        && mediaList.size() > getAdapterPosition()) {
                    if (mediaList.get(getAdapterPosition()).getType().equals("video")) {
                        // Videos open in the player, which receives only the address.
                        Intent newIntent = new Intent(context, PlayVideoActivity.class);
                        // The address given to the player is read from getUrl().
                        newIntent.putExtra("intent_video_url", mediaList.get(getAdapterPosition()).getUrl());
                        context.startActivity(newIntent);
                    } else if (mediaList.get(getAdapterPosition()).getType().equals("photo")) {
                        Intent newIntent = new Intent(context, MediaFullScreenAct.class);
                        // The index counts videos as well, since the whole list is passed; tapping
                        // the third item, a photo after two videos, sends 2.
                        newIntent.putExtra("intent_user_photo_current", getAdapterPosition());
                        newIntent.putParcelableArrayListExtra("intent_user_media", (ArrayList<? extends Parcelable>) mediaList);
                        context.startActivity(newIntent);
                    }

                }
            }
        }
    }

}
