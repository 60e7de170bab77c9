/*
 * Lists MediaGroup posts. Each row has an optional title, info line and blog title rendered from
 * HTML, a blog avatar, and a preview of the first media entry. bindItem fills the row from the
 * item at the given position, hiding empty text views and showing the preview only when the first
 * media entry is of type "photo" or "video". Tapping the preview reads the same item again by
 * adapter position and opens a full-screen image, the in-app video player or a web page, depending
 * on the media type and URL. The holder is an inner class, so its click handling uses the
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
import com.talvirex.takenmate.modules.MediaGroup;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.videoplayer.PlayVideoActivity;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class TumblrLikeAdapter extends RecyclerView.Adapter {
    Context context;
    ImageLoader imageLoader;

    /**
     * May be null; getItemCount then reports zero rows and onClick ignores taps.
     */
    private List<MediaGroup> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TumblrLikeViewHolder tph = (TumblrLikeViewHolder) holder;
        bindItem(tph, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public TumblrLikeAdapter(Context context, List<MediaGroup> list) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.items = list;
    }

    public TumblrLikeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tumblr_like_list_item, parent, false);

        TumblrLikeViewHolder cvh = new TumblrLikeViewHolder(v);
        return cvh;
    }

    public void bindItem(TumblrLikeViewHolder holder, int position) {
        MediaGroup item = items.get(position);
        // A null entry is skipped entirely, and none of the holder's views are reset for it.
        if (item != null) {
            // Each text view is cleared and hidden when its field is null or empty, so the row
            // collapses around missing parts instead of leaving a blank gap.
            if (item.getTitle() != null && item.getTitle().length() > 0) {
                holder.titleText.setText(Html.fromHtml(item.getTitle()));
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.titleText.setText("");
                holder.titleText.setVisibility(View.GONE);
            }

            if (item.getInfo() != null && item.getInfo().length() > 0) {
                holder.infoText.setText(Html.fromHtml(item.getInfo()));
                holder.infoText.setVisibility(View.VISIBLE);
            } else {
                holder.infoText.setText("");
                holder.infoText.setVisibility(View.GONE);
            }


            if (item.getBlogTitle() != null && item.getBlogTitle().length() > 0) {
                holder.blogTitleText.setText(Html.fromHtml(item.getBlogTitle()));
                holder.blogTitleText.setVisibility(View.VISIBLE);
            } else {
                holder.blogTitleText.setText("");
                holder.blogTitleText.setVisibility(View.GONE);
            }

            imageLoader.displayImage(item.getBlogAvatar(), holder.blogAvatar, DialogUtils.tumblrImageOptions());

            // Both preview views start hidden on every bind so that a recycled row never keeps
            // another post's image or play icon.
            holder.mediaImage.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
            // Only the first media entry is used. A photo shows its own URL, and a video shows its
            // thumbnail URL with the play icon over it. A first entry of any other type leaves the
            // preview hidden. getMedia() must be non-null here.
            if (item.getMedia().size() > 0 && item.getMedia().get(0).getType().equals("photo")) {
                holder.mediaImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getMedia().get(0).getUrl(), holder.mediaImage, DialogUtils.twitterImageOptions());
            } else if (item.getMedia().size() > 0 && item.getMedia().get(0).getType().equals("video")) {
                holder.mediaImage.setVisibility(View.VISIBLE);
                holder.playIcon.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getMedia().get(0).getThumbnailUrl(), holder.mediaImage, DialogUtils.twitterImageOptions());
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public class TumblrLikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView blogAvatar, mediaImage, playIcon;
        TextView titleText,infoText, blogTitleText;

        public TumblrLikeViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.textTitle);
            infoText = (TextView) itemView.findViewById(R.id.textInfo);
            blogTitleText = (TextView) itemView.findViewById(R.id.imgBlogTitle);
            blogAvatar = (ImageView) itemView.findViewById(R.id.imgBlogUser);
            mediaImage = (ImageView) itemView.findViewById(R.id.imageView);
            playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);

            // Only the media image responds to taps; the rest of the row has no handler.
            mediaImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.imageView:
                    // The position is checked against NO_POSITION and the list size, and the media
                    // list is checked for null and empty, before anything is looked up, so a tap
                    // while the position is unresolved does nothing.
                    if(items != null && getAdapterPosition() != RecyclerView.NO_POSITION && items.size() > getAdapterPosition() && items.get(getAdapterPosition()).getMedia() != null
                            && items.get(getAdapterPosition()).getMedia().size() > 0) {
                        if (items.get(getAdapterPosition()).getMedia().get(0).getType().equals("video"))
                        {
                            String vidUrl = items.get(getAdapterPosition()).getMedia().get(0).getUrl();
                            // URLs of three characters or fewer are ignored. The extension test
                            // lower-cases first, so a URL ending in ".MP4" also opens
                            // PlayVideoActivity under "intent_video_url". Any other URL opens
                            // PlainWebActivity under "intent_load_url".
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
