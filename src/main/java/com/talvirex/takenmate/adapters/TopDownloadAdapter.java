/*
 * Shows TimestampedItem entries as RecyclerView rows with a name, a credit total and a picture.
 * Depending on isShowMeTakenmate, each row shows either the profile picture for getSubtitle or a
 * fixed private icon. A tap on either picture reports the row's position to the ItemClickListener.
 * onCreateViewHolder and onBindViewHolder hand off to inflateHolder and bindDownload.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirex.takenmate.listeners.ItemClickListener;
import com.talvirex.takenmate.modules.TimestampedItem;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class TopDownloadAdapter extends RecyclerView.Adapter {
    Context context;
    private List<TimestampedItem> items;
    private ItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder only creates TopDownloadHolder.
        bindDownload((TopDownloadHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public class TopDownloadHolder extends RecyclerView.ViewHolder{
        TextView titleText, donationsText;
        ProfileRoundedPictureView avatarView;
        CircleImageView userImage;

        public TopDownloadHolder(View view) {
            super(view);
            titleText = (TextView)view.findViewById(R.id.textViewCharityTitle);
            donationsText = (TextView)view.findViewById(R.id.textViewDonations);
            avatarView= (ProfileRoundedPictureView)view.findViewById(R.id.imageViewUser);
            userImage = (CircleImageView) view.findViewById(R.id.imgUser);
        }
    }

    /**
     * The list is kept by reference and read by position on every bind.
     */
    public TopDownloadAdapter(Context context, List<TimestampedItem> items, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public TopDownloadHolder inflateHolder(ViewGroup parentView, int position) {
        View view = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.top_download_list_item, parentView, false);
        TopDownloadHolder cvh = new TopDownloadHolder(view);
        return cvh;
    }

    public void bindDownload(TopDownloadHolder holder, final int position){
        TimestampedItem download = items.get(position);
        // Appending "" turns the values into text, so a null name shows as the string "null".
        holder.titleText.setText(download.getName()+"");
        holder.donationsText.setText(download.getCreditTotal() +"");

        // Each branch makes exactly one of the two picture views visible, so a recycled row never
        // shows both.
        if (download.isShowMeTakenmate()) {
            holder.avatarView.setProfileId(download.getSubtitle());
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.userImage.setVisibility(View.GONE);
        } else {
            holder.avatarView.setVisibility(View.GONE);
            holder.userImage.setVisibility(View.VISIBLE);
            holder.userImage.setImageResource(R.drawable.ic_default_private);
        }

        // Both pictures get a listener because either one may be the visible one. The position is
        // captured at bind time, so it is the position from this row's last bind.
        holder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
