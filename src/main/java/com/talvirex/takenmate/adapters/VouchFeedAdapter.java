/*
 * Displays a feed of UserRecord rows. Each row has a name, a picture view given the record's
 * country value as its profile id, a score bar, and a vouch control whose wording, colour and icon
 * follow whether the user is subscribed. A search-mode flag, fixed at construction, hides the
 * arrow and status area in every row and fills a line built from the query instead. Taps on the
 * vouch text, the vouch icon or the picture go to a VouchFeedListener with the row's position.
 * Each holder copies the listener when it is created, so setListener has to be called before the
 * RecyclerView builds its rows.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class VouchFeedAdapter extends RecyclerView.Adapter<VouchFeedAdapter.VouchFeedViewHolder> {

    private List<UserRecord> items;
    Context context;
    ImageLoader imageLoader;

    boolean searchMode;
    String searchQuery;

    public VouchFeedAdapter(Context context, List<UserRecord> items, boolean searchMode, String query) {
        this.items = items;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        this.searchMode = searchMode;
        searchQuery = query;
    }
    @Override
    public VouchFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vouch_list_item, parent, false);
        // The holder keeps this reference, so calling setListener after rows exist does not reach
        // those holders.
        return new VouchFeedViewHolder(itemView, listener);
    }
    @Override
    public void onBindViewHolder(VouchFeedViewHolder holder, int position) {
        UserRecord user = items.get(position);

        holder.nameView.setText(user.getName());
        holder.cityView.setText(user.getGender());
        holder.pictureView.setProfileId(user.getCountry());
        // The score is set directly as progress, unscaled, against the bar's maximum.
        holder.progressBar.setProgress(user.getAppScore());

        // In search mode the vouch text and icon are left as inflated. Only the search line is
        // filled, with the query inserted into the string resource.
        if (searchMode) {
            holder.vouchForText.setText(context.getResources().getString(R.string.list_vouched_for_search, searchQuery));
        } else {
            // Both branches set text, colour and icon, so a recycled holder never shows the
            // previous row's vouch state.
            if (user.isSubscribed()) {
                holder.vouchText.setText(context.getResources().getString(R.string.list_you_vouched));
                holder.vouchText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.vouchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.vouch_list_blue_icon));

            } else {
                holder.vouchText.setText(context.getResources().getString(R.string.list_vouch));
                holder.vouchText.setTextColor(ContextCompat.getColor(context, R.color.text_grey_light));
                holder.vouchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.vouch_list_grey_icon));

            }
        }
        // The secondary line is shown only for subscribed users, in both modes, so in search mode
        // unsubscribed rows hide the query line. It is set on every bind because holders are
        // recycled.
        if (user.isSubscribed()) {
            holder.vouchForText.setVisibility(View.VISIBLE);
        } else {
            holder.vouchForText.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    VouchFeedListener listener;
    public void setListener(VouchFeedListener listener) {
        this.listener = listener;
    }
    public interface VouchFeedListener {
        void onVouchClicked(int position);
        void onProfileClicked(int position);
    }
    /**
     * Looks up its views once and registers itself as click handler for the vouch text, vouch icon
     * and picture. The search-mode visibility is applied here rather than on bind because the flag
     * never changes for an adapter.
     */
    public class VouchFeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameView;
        TextView cityView;
        ProfileRoundedPictureView pictureView;
        TextView vouchText;
        TextView vouchForText;
        ImageView arrowView;
        ImageView vouchIcon;
        LinearLayout statusLayout;
        ProgressBar progressBar;
        VouchFeedListener listener;

        public VouchFeedViewHolder(View itemView, VouchFeedListener listener) {
            super(itemView);
            this.listener = listener;
            nameView = itemView.findViewById(R.id.textViewName);
            pictureView = itemView.findViewById(R.id.imageView);
            // The same green border of width 4 applies to every row, so it is set once per holder.
            pictureView.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.app_green), 4);
            arrowView = itemView.findViewById(R.id.arrowImgView);
            cityView = itemView.findViewById(R.id.textViewCity);
            vouchText = itemView.findViewById(R.id.list_vouch_text);
            vouchForText = itemView.findViewById(R.id.txtVouchFor);
            vouchIcon = itemView.findViewById(R.id.list_vouch_img);
            statusLayout = itemView.findViewById(R.id.layVouchStatus);
            progressBar = itemView.findViewById(R.id.progressBarVouchUser);

            vouchText.setOnClickListener(this);
            vouchIcon.setOnClickListener(this);
            pictureView.setOnClickListener(this);
            if (searchMode) {
                arrowView.setVisibility(View.INVISIBLE);
                statusLayout.setVisibility(View.INVISIBLE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The vouch icon and text share one action. The break keeps a vouch tap from also
            // firing onProfileClicked.
            switch (v.getId()){
                case R.id.list_vouch_img:
                case R.id.list_vouch_text:
                    listener.onVouchClicked(getAdapterPosition());
                    break;
                case R.id.imageView:
                    listener.onProfileClicked(getAdapterPosition());
            }
        }
    }
}
