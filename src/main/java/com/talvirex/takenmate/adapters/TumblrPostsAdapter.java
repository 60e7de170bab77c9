/*
 * Lists MediaSubgroup posts as rows with an optional HTML info line and a preview of the first
 * media entry. bindItem shows the entry's image for type "photo", and its thumbnail with a play
 * icon for type "video". The holder's onClick reads the item at the tapped position again and
 * opens an image viewer, the video player or a web page. The holder is an inner class and uses the
 * adapter's list and context directly.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.PlainWebActivity;
import com.talvirex.takenmate.SingleFullImageActivity;
import com.talvirex.takenmate.modules.MediaSubgroup;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.videoplayer.PlayVideoActivity;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class TumblrPostsAdapter extends RecyclerView.Adapter {
    Context context;
    ImageLoader imageLoader;

    /**
     * May be null; getItemCount then reports zero rows and onClick ignores taps.
     */
    private List<MediaSubgroup> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TumblrPostsViewHolder tph = (TumblrPostsViewHolder) holder;
        bindItem(tph, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public TumblrPostsAdapter(Context context, List<MediaSubgroup> list) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.items = list;
    }

    public TumblrPostsViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tumblr_posts_list_item, parent, false);

        TumblrPostsViewHolder cvh = new TumblrPostsViewHolder(v);
        return cvh;
    }

    public void bindItem(TumblrPostsViewHolder holder, int position) {
        MediaSubgroup item = items.get(position);

        // When info is null or empty the view is only hidden, not cleared. The text is always
        // refilled before the view is shown again, so stale text never becomes visible.
        if (item.getInfo() != null && item.getInfo().length() > 0) {
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText(Html.fromHtml(item.getInfo()));
        }
        else
        {
            holder.infoText.setVisibility(View.GONE);
        }

        // Both preview views start hidden on every bind so that a recycled row does not keep
        // another post's image or play icon.
        holder.mediaImage.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);
        // Only the first media entry is used, and a first entry with any other type leaves the
        // preview hidden. getMedia() must be non-null here, unlike in onClick, which checks it.
        if (item.getMedia().size() > 0 && item.getMedia().get(0).getType().equals("photo")) {
            holder.mediaImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getMedia().get(0).getUrl(), holder.mediaImage, DialogUtils.twitterImageOptions());
        } else if (item.getMedia().size() > 0 && item.getMedia().get(0).getType().equals("video")) {
            holder.mediaImage.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getMedia().get(0).getThumbnailUrl(), holder.mediaImage, DialogUtils.twitterImageOptions());
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public class TumblrPostsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView mediaImage, playIcon;
        TextView infoText;

        public TumblrPostsViewHolder(View itemView) {
            super(itemView);

            mediaImage = (ImageView) itemView.findViewById(R.id.imageView);
            playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);
            infoText = (TextView) itemView.findViewById(R.id.textInfo);

            // Only the preview image is clickable.
            mediaImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.imageView:
                    // A position of zero or more rules out RecyclerView.NO_POSITION (-1). Together
                    // with the size and media checks, this makes a tap on an unresolved or empty
                    // row do nothing.
                    if(items != null && getAdapterPosition() >= 0 && items.size() > getAdapterPosition() && items.get(getAdapterPosition()).getMedia() != null
                            && items.get(getAdapterPosition()).getMedia().size() > 0) {
                        if (items.get(getAdapterPosition()).getMedia().get(0).getType().equals("video"))
                        {
                            String vidUrl = items.get(getAdapterPosition()).getMedia().get(0).getUrl();
                            // URLs of three characters or fewer are ignored. After lower-casing, a
                            // URL ending in ".mp4" or ".MP4" goes to PlayVideoActivity under
                            // "intent_video_url"; anything else loads in PlainWebActivity under
                            // "intent_load_url".
                            if (vidUrl != null && vidUrl.length() > 3) {
                                if (vidUrl.toLowerCase().endsWith(".mp4")) {
                                    Intent intent = new Intent(context, PlayVideoActivity.class);
                                    intent.putExtra("intent_video_url", vidUrl);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, PlainWebActivity.class);
                                    intent.putExtra("intent_load_url", vidUrl);
                                    context.startActivity(intent);
                                }
                            }
                        }
                        else if (items.get(getAdapterPosition()).getMedia().get(0).getType().equals("photo")) {
                            // Photos open full screen, with the media URL passed in the
                            // "intent_img_url" extra.
                            Intent imgIntent = new Intent(context, SingleFullImageActivity.class);
                            imgIntent.putExtra("intent_img_url", items.get(getAdapterPosition()).getMedia().get(0).getUrl());
                            context.startActivity(imgIntent);
                        }
                    }
                    break;
            }
        }
    }
}
