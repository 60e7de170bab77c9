/*
 * Displays a list of UserRecord rows with a privacy switch. When isShowMeTakenmate is false, the
 * picture is replaced by a private icon, and tapping either one opens the profile. The vouch text
 * and icon follow subscription, using list_vouched_back as the unsubscribed label. In search mode,
 * chosen at construction, each holder hides and collapses the arrow and status area and shows the
 * query line. Clicks go to the VouchListener held when each holder was created, so setListener
 * must come before rows are built.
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

public class VouchListAdapter extends RecyclerView.Adapter<VouchListAdapter.VouchViewHolder> {

    private List<UserRecord> users;
    Context context;
    ImageLoader imageLoader;

    boolean searchMode;
    String searchQuery;

    public VouchListAdapter(Context context, List<UserRecord> users, boolean searchMode, String query) {
        this.users = users;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        this.searchMode = searchMode;
        searchQuery = query;
    }
    @Override
    public VouchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vouch_list_item, parent, false);
        // The holder keeps this reference, so setting a listener after rows exist leaves those
        // rows with the earlier one.
        return new VouchViewHolder(itemView, listener);
    }
    @Override
    public void onBindViewHolder(VouchViewHolder holder, int position) {
        UserRecord user = users.get(position);

        holder.nameView.setText(user.getName());
        holder.cityView.setText(user.getGender());

        // Exactly one of the private icon and the picture is visible in each row. Both
        // visibilities are set on every bind so that recycled holders switch correctly.
        if (user.isShowMeTakenmate()) {
            holder.privateIcon.setVisibility(View.GONE);
            holder.pictureView.setVisibility(View.VISIBLE);
            // The country value is passed to the picture view only when the picture is shown.
            holder.pictureView.setProfileId(user.getCountry());
        } else {
            holder.privateIcon.setVisibility(View.VISIBLE);
            holder.pictureView.setVisibility(View.GONE);
        }
        holder.progressBar.setProgress(user.getAppScore());

        // Here, unlike the feed adapter, vouchForText visibility is never changed on bind, so it
        // stays as the layout inflated it.
        if (searchMode) {
            holder.vouchForText.setText(context.getResources().getString(R.string.list_vouched_for_search, searchQuery));
        } else {
            // Both branches set text, colour and icon, so a recycled holder never keeps the
            // previous row's vouch state.
            if (user.isSubscribed()) {
                holder.vouchText.setText(context.getResources().getString(R.string.list_you_vouched));
                holder.vouchText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.vouchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.vouch_list_blue_icon));
            } else {
                holder.vouchText.setText(context.getResources().getString(R.string.list_vouched_back));
                holder.vouchText.setTextColor(ContextCompat.getColor(context, R.color.text_grey_light));
                holder.vouchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.vouch_list_grey_icon));

            }
        }


    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    VouchListener listener;
    public void setListener(VouchListener listener) {
        this.listener = listener;
    }
    public interface VouchListener {
        void onVouchClicked(int position);
        void onProfileClicked(int position);
    }
    public class VouchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameView;
        TextView cityView;
        ProfileRoundedPictureView pictureView;
        TextView vouchText;
        TextView vouchForText;
        ImageView arrowView;
        ImageView vouchIcon;
        LinearLayout statusLayout;
        ProgressBar progressBar;
        VouchListener listener;
        ImageView privateIcon;

        /**
         * Finds its views once and registers itself as click handler for the vouch text, vouch
         * icon, picture and private icon. The search-mode layout is applied here because
         * searchMode stays fixed for the adapter's lifetime.
         */
        public VouchViewHolder(View itemView, VouchListener listener) {
            super(itemView);
            this.listener = listener;
            nameView = itemView.findViewById(R.id.textViewName);
            pictureView = itemView.findViewById(R.id.imageView);
            pictureView.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.app_green), 4);
            arrowView = itemView.findViewById(R.id.arrowImgView);
            cityView = itemView.findViewById(R.id.textViewCity);
            vouchText = itemView.findViewById(R.id.list_vouch_text);
            vouchForText = itemView.findViewById(R.id.txtVouchFor);
            vouchIcon = itemView.findViewById(R.id.list_vouch_img);
            privateIcon = itemView.findViewById(R.id.imageViewPrivate);
            statusLayout = itemView.findViewById(R.id.layVouchStatus);
            progressBar = itemView.findViewById(R.id.progressBarVouchUser);

            vouchText.setOnClickListener(this);
            vouchIcon.setOnClickListener(this);
            pictureView.setOnClickListener(this);
            privateIcon.setOnClickListener(this);
            if (searchMode) {
                arrowView.setVisibility(View.INVISIBLE);
                statusLayout.setVisibility(View.INVISIBLE);
                // collapse the status area so it takes no space in search results
                arrowView.setMaxWidth(1);
                // INVISIBLE alone still reserves the view's space, hence the zero size. The params
                // are written back with setLayoutParams so the change is applied.
                ViewGroup.LayoutParams params = statusLayout.getLayoutParams();
                params.height=0;
                params.width = 0;
                statusLayout.setLayoutParams(params);
            } else {
                arrowView.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.list_vouch_img:
                case R.id.list_vouch_text:
                    listener.onVouchClicked(getAdapterPosition());
                    break;
                case R.id.imageView:
                // The private icon stands in for the picture, so both lead to the same profile
                // callback. As the last case, it needs no break.
                case R.id.imageViewPrivate:
                    listener.onProfileClicked(getAdapterPosition());
            }
        }
    }
}
