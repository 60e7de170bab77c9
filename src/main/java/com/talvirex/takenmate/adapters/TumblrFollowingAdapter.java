/*
 * Shows KeyValueHint entries as rows with an avatar image and with a name and a description
 * rendered from HTML. The adapter inflates one holder per row. On bind it reads the entry at that
 * position and fills the three views; rows have no click handling.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.modules.KeyValueHint;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class TumblrFollowingAdapter extends RecyclerView.Adapter {
    Context context;
    ImageLoader imageLoader;

    /**
     * May be null, which getItemCount treats as an empty list; the caller's list reference is kept
     * rather than a copy.
     */
    private List<KeyValueHint> items;

    String title, summary;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TumblrFollowingViewHolder tph = (TumblrFollowingViewHolder) holder;
        bindItem(tph, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public TumblrFollowingAdapter(Context context, List<KeyValueHint> list) {
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.items = list;
        this.title = title;
        this.summary = summary;
    }

    public TumblrFollowingViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tumblr_following_list_item, parent, false);

        TumblrFollowingViewHolder cvh = new TumblrFollowingViewHolder(v);
        return cvh;
    }

    public void bindItem(TumblrFollowingViewHolder holder, int position) {
        KeyValueHint item = items.get(position);
        // Html.fromHtml runs only on non-empty text. Null or empty fields are set to "" explicitly
        // so that a recycled row does not keep the previous entry's name or description.
        if (item.getName() != null && item.getName().length() > 0) {
            holder.nameText.setText(Html.fromHtml(item.getName()));
        }
        else
        {
            holder.nameText.setText("");
        }
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            holder.descText.setText(Html.fromHtml(item.getDescription()));
        }
        else
        {
            holder.descText.setText("");
        }
        // Every row passes its avatar URL to the shared image loader with the twitterImageOptions
        // display options, whether or not the text fields are empty.
        imageLoader.displayImage(item.getAvatar(), holder.avatar, DialogUtils.twitterImageOptions());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public class TumblrFollowingViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar, userImage;
        TextView nameText, descText;

        public TumblrFollowingViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.imageView);
            userImage = (ImageView) itemView.findViewById(R.id.imgUser);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            descText = (TextView) itemView.findViewById(R.id.txtDesc);
        }
    }
}
