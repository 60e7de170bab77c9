/*
 * Binds ActivityItem entries to RecyclerView rows of a single layout. Each row gets name,
 * subreddit, title and author text, and two images are loaded through the shared ImageLoader.
 * onCreateViewHolder and onBindViewHolder hand off to inflateHolder and bindItem. The avatar on
 * every row comes from the one headerImageUrl passed to the constructor, while the second image
 * comes from each item's own URL.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.modules.ActivityItem;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class RedditAdapter extends RecyclerView.Adapter {
    Context context;
    private List<ActivityItem> items;
    String headerImageUrl;
    ImageLoader imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder only creates RedditViewHolder.
        bindItem((RedditViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public class RedditViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        ImageView avatarImage, activityIcon;
        TextView infoText, titleText, imageTitleText;

        public RedditViewHolder(View view) {
            super(view);
            avatarImage = (ImageView)view.findViewById(R.id.imageView);
            activityIcon = (ImageView)view.findViewById(R.id.imageViewActivity);
            nameText = (TextView)view.findViewById(R.id.txtName);
            infoText = (TextView)view.findViewById(R.id.txtInfo);
            titleText = (TextView)view.findViewById(R.id.txtTitle);
            imageTitleText = (TextView)view.findViewById(R.id.txtImageTitle);
        }
    }

    public RedditAdapter(Context context, List<ActivityItem> items, String headerImageUrl) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.items = items;
        this.headerImageUrl = headerImageUrl;
    }

    /**
     * The second parameter receives the view type from onCreateViewHolder and is not used; every
     * row gets the same layout.
     */
    public RedditViewHolder inflateHolder(ViewGroup parentView, int position) {
        View view = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.reddit_list_item, parentView, false);
        RedditViewHolder cvh = new RedditViewHolder(view);
        return cvh;
    }

    public void bindItem(RedditViewHolder holder, final int position){
        ActivityItem item = items.get(position);
        holder.nameText.setText(item.getName());
        holder.infoText.setText(item.getSubreddit());
        holder.titleText.setText(item.getTitle());
        // The author goes into the image title field.
        holder.imageTitleText.setText(item.getAuthor());
        // The same URL is used for every row, so all rows show one avatar.
        imageLoader.displayImage(headerImageUrl, holder.avatarImage, DialogUtils.redditImageOptions());
        imageLoader.displayImage(item.getUrl(), holder.activityIcon, DialogUtils.redditImageOptions());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound and bindItem never reads it.
        if(items==null) return 0;
        return items.size();
    }
}
