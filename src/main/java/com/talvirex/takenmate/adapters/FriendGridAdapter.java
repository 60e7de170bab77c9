/*
 * Backs a RecyclerView grid of friends, each cell showing a name and a circular photo. The photo
 * URL is built from the friend's id, either as a Facebook Graph picture request when
 * useFacebookPictures is set or through AppUtils.getThumbUrl otherwise. Universal Image Loader
 * then fetches it into the view. A tap anywhere on a cell sends its adapter position to the
 * listener set with setListener.
 */
package com.talvirex.takenmate.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.modules.TextItem;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class FriendGridAdapter extends RecyclerView.Adapter {
    ItemClickListener listener;
    /**
     * Replaced by the constructor's list; getItemCount calls size() without a null check, so the
     * list given must not be null.
     */
    private List<TextItem> friends = new ArrayList<>();
    ImageLoader imageLoader;
    boolean useFacebookPictures;

    //---constructor
    public FriendGridAdapter(List<TextItem> items, boolean useFbPictures) {
        friends = items;
        useFacebookPictures = useFbPictures;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FriendViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FriendViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_legitifi_frnd, parent, false);
        // The holder's onClick reads the adapter's listener field when tapped, so setListener
        // takes effect even for holders created earlier.
        return new FriendViewHolder(v, listener);

    }

    public void bindHolder(FriendViewHolder holder, int position) {
        TextItem friend = friends.get(position);
        holder.nameView.setText(friend.getName());
        // The flag, fixed at construction, chooses between the Facebook picture URL and the app's
        // thumbnail URL for the same id.
        if (useFacebookPictures) {
            // Requests the Graph picture for the friend's id at 200 by 200 pixels.
            imageLoader.displayImage("https://graph.facebook.com/" + friends.get(position).getId() + "/picture?width=200&height=200",
                    holder.photoView, DialogUtils.userImageOptions());
        } else {
            imageLoader.displayImage(AppUtils.getThumbUrl(friends.get(position).getId()),
                    holder.photoView, DialogUtils.userImageOptions());
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        CircleImageView photoView;


        public FriendViewHolder(View view, ItemClickListener listener) {
            super(view);
            // The whole cell is the click target, not just the photo.
            view.setOnClickListener(this);
            nameView = (TextView) itemView.findViewById(R.id.grid_text);
            photoView = (CircleImageView) itemView.findViewById(R.id.grid_image);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current adapter position, read at tap time.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
