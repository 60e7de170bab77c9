/*
 * Lists tweets for one account. The name, handle and avatar come from the constructor and are the
 * same on every row, while the date, text and first media entry come from each MediaCollection.
 * bindItem renders the text as HTML and sizes the image differently for photos and videos. Tapping
 * the image opens a full-screen image for a photo or the video player for a video, using the item
 * at the tapped position.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.SingleFullImageActivity;
import com.talvirex.takenmate.modules.MediaCollection;
import com.talvirex.takenmate.modules.NetworkMediaModel;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.videoplayer.PlayVideoActivity;
import com.talvirex.takenmate.widget.CircleImageView;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class TwitterTweetsAdapter extends RecyclerView.Adapter {
    /**
     * Set once in the constructor and shown on every row, since all listed tweets belong to the
     * same account.
     */
    String name, userId, avatarUrl;
    Context context;
    ImageLoader imageLoader;

    /**
     * May be null; getItemCount then reports zero rows and onClick ignores taps.
     */
    private List<MediaCollection> tweets;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TwitterTweetViewHolder tph = (TwitterTweetViewHolder) holder;
        bindItem(tph, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public TwitterTweetsAdapter(Context context, List<MediaCollection> list, String name, String userId, String avaterUrl) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.tweets = list;
        this.avatarUrl = avaterUrl;
        this.name = name;
        this.userId = userId;
    }

    public TwitterTweetViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.twitter_tweets_list_item_small, parent, false);

        TwitterTweetViewHolder cvh = new TwitterTweetViewHolder(v);
        return cvh;
    }

    public void bindItem(TwitterTweetViewHolder holder, int position) {
        MediaCollection tweet = tweets.get(position);
        holder.nameText.setText(name);
        // For example, userId "abc" shows as "@abc", and the created-at value follows a " - "
        // separator.
        holder.userIdText.setText("@" +userId);
        holder.dateText.setText(" - "+tweet.getCreatedAt());
        // From API 24 (N) the flag-taking Html.fromHtml is used with FROM_HTML_MODE_LEGACY; older
        // devices use the single-argument form, which is the only one they have.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.infoText.setText(Html.fromHtml(tweet.getText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.infoText.setText(Html.fromHtml(tweet.getText()));
        }

        imageLoader.displayImage(avatarUrl, holder.avatar, DialogUtils.twitterImageOptions());

        // The image and play icon start hidden on every bind so that a recycled row does not keep
        // another tweet's media.
        holder.playIcon.setVisibility(View.GONE);
        holder.tweetImage.setVisibility(View.GONE);
        if (tweet.getMedia() != null && tweet.getMedia().size() > 0)
        {
            NetworkMediaModel media = tweet.getMedia().get(0);
            // Photos get a WRAP_CONTENT height with adjustViewBounds and centre crop, so the
            // height follows the image. Both branches set height, bounds and scale type because a
            // recycled holder may still carry the other branch's settings.
            if (media.getType() != null && media.getType().equals("photo")) {
                holder.tweetImage.setVisibility(View.VISIBLE);
                holder.tweetImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tweetImage.setAdjustViewBounds(true);
                holder.tweetImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.tweetImage.invalidate();
                imageLoader.displayImage(media.getUrl(), holder.tweetImage, DialogUtils.twitterImageOptions());
            } else if (media.getType() != null && media.getType().equals("video")) {
                holder.tweetImage.setVisibility(View.VISIBLE);
                // Videos get a fixed height of 120 passed through AppUtils.dpToPx, no bounds
                // adjustment and FIT_XY, so the thumbnail fills that box with the play icon shown
                // over it.
                holder.tweetImage.getLayoutParams().height = (int) AppUtils.dpToPx(context.getResources(), (float) 120);
                holder.tweetImage.setAdjustViewBounds(false);
                holder.tweetImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.tweetImage.invalidate();
                holder.playIcon.setVisibility(View.VISIBLE);
                imageLoader.displayImage(media.getThumbnailUrl(), holder.tweetImage, DialogUtils.twitterImageOptions());
            }
        }
    }

    @Override
    public int getItemCount() {
        if (tweets == null) {
            return 0;
        }
        return tweets.size();
    }


    public class TwitterTweetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView avatar;
        ImageView tweetImage, playIcon;
        TextView nameText, userIdText, dateText, infoText;

        public TwitterTweetViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.imageView);
            tweetImage = (ImageView) itemView.findViewById(R.id.imageTweet);
            playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            userIdText = (TextView) itemView.findViewById(R.id.txtUserId);
            dateText = (TextView) itemView.findViewById(R.id.txtDate);
            infoText = (TextView) itemView.findViewById(R.id.txtInfo);

            tweetImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imageTweet:
                    // The position, list size and media list are all checked first, so a tap on an
                    // unresolved or media-less row does nothing.
                    if (tweets != null && getAdapterPosition() >= 0 && tweets.size() > getAdapterPosition()
                            && tweets.get(getAdapterPosition()).getMedia() != null && tweets.get(getAdapterPosition()).getMedia().size() > 0) {
                        // getType() must be non-null for the first media entry here. A video URL
                        // goes straight to PlayVideoActivity with no extension check, and a photo
                        // opens full screen under "intent_img_url".
                        if (tweets.get(getAdapterPosition()).getMedia().get(0).getType().equals("video")) {
                            Intent intent = new Intent(context, PlayVideoActivity.class);
                            intent.putExtra("intent_video_url", tweets.get(getAdapterPosition()).getMedia().get(0).getUrl());
                            context.startActivity(intent);
                        } else if (tweets.get(getAdapterPosition()).getMedia().get(0).getType().equals("photo")) {
                            Intent imgIntent = new Intent(context, SingleFullImageActivity.class);
                            imgIntent.putExtra("intent_img_url", tweets.get(getAdapterPosition()).getMedia().get(0).getUrl());
                            context.startActivity(imgIntent);
                        }
                    }
                    break;
            }
        }
    }
}
