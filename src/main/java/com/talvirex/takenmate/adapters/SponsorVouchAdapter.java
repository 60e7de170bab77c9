/*
 * Displays sponsor entries in a RecyclerView, where each row is either one wide "vouch for
 * both/all" button or a full sponsor row with name, city, a picture or logo, and a vouch/unvouch
 * button. onCreateViewHolder inflates a row and hands the current vouchListener to the new holder,
 * and onBindViewHolder picks the row form from the ShopItem's unit value. Taps report only the
 * adapter position to the listener, so changes to vouch state happen outside this class. Each
 * holder copies the listener when it is created, so setVouchListener has to run before rows are
 * inflated.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.modules.ShopItem;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.List;

/**
 * Adapter for the RecyclerView that lists the sponsors and their vouch status. It binds the
 * sponsor's info and profile picture (or logo) to the RecyclerView cells and sets the vouch
 * button text depending on the vouch status.
 */
public class SponsorVouchAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports zero rows; the constructor and setSponsors
     * store the caller's list reference rather than a copy.
     */
    private List<ShopItem> sponsors;
    Context context;
    ImageLoader imageLoader;

    VouchClickListener vouchListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SponsorVouchViewHolder vouchHolder = (SponsorVouchViewHolder) holder;
        bindItem(vouchHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public SponsorVouchAdapter(Context context, List<ShopItem> list) {
        this.sponsors = list;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Only swaps the reference and makes no notify call, so rows keep their old content until the
     * caller triggers a rebind.
     */
    public void setSponsors(List<ShopItem> list) {
        this.sponsors = list;
    }

    public SponsorVouchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_vouch_list_item, parent, false);
        // The listener is read from the field at this moment, so a listener set later never
        // reaches holders that already exist.
        SponsorVouchViewHolder cvh = new SponsorVouchViewHolder(v, vouchListener);
        return cvh;
    }

    public void bindItem(SponsorVouchViewHolder holder, int position) {
        ShopItem item = sponsors.get(position);
        // getUnit() must be non-null, since equals is called on it.
        if (item.getUnit().equals(AppConstants.VOUCH_BOTH)) {
            // Both group units collapse the sponsor row and show the single button; the only
            // difference between VOUCH_BOTH and VOUCH_ALL is the button label.
            holder.listVouchLayout.setVisibility(View.GONE);
            holder.vouchBothButton.setVisibility(View.VISIBLE);
            holder.vouchBothButton.setText(context.getResources().getString(R.string.vouch_for_both));
        } else if (item.getUnit().equals(AppConstants.VOUCH_ALL)) {
            holder.listVouchLayout.setVisibility(View.GONE);
            holder.vouchBothButton.setVisibility(View.VISIBLE);
            holder.vouchBothButton.setText(context.getResources().getString(R.string.vouch_for_all));
        } else {
            // Any other unit is an individual sponsor. Visibility is set both ways on every bind
            // because a recycled holder may still be in the group-button state.
            holder.listVouchLayout.setVisibility(View.VISIBLE);
            holder.vouchBothButton.setVisibility(View.GONE);
            holder.nameText.setText(item.getName());
            holder.cityText.setText(item.getCity());
            // A selected item shows the unvouch label and an unselected one the vouch label;
            // nothing in this adapter changes isSelected, so the label only changes after the item
            // is updated and rebound.
            if (item.isSelected())
            {
                holder.vouchButton.setText(context.getResources().getString(R.string.action_unvouch));
            }
            else
            {
                holder.vouchButton.setText(context.getResources().getString(R.string.action_vouch));
            }
            // SPONSOR_LOGO loads the logo URL through the image loader; every other unit shows the
            // rounded profile picture, keyed by the item's subtitle.
            if (item.getUnit().equals(AppConstants.SPONSOR_LOGO)) {
                holder.logoImage.setVisibility(View.VISIBLE);
                holder.profilePicture.setVisibility(View.GONE);
                imageLoader.displayImage(item.getLogoUrl(), holder.logoImage, DialogUtils.sponsorImageOptions());
            } else {
                holder.logoImage.setVisibility(View.GONE);
                holder.profilePicture.setVisibility(View.VISIBLE);
                holder.profilePicture.setProfileId(item.getSubtitle());
            }
        }
    }

    @Override
    public int getItemCount() {
        if (sponsors == null) {
            return 0;
        }
        return sponsors.size();
    }

    /**
     * Must be called before the RecyclerView creates its rows, because each holder keeps the
     * listener it was given in inflateViewHolder.
     */
    public void setVouchListener(VouchClickListener listener)
    {
        vouchListener = listener;
    }

    public interface VouchClickListener
    {
        void onVouchClicked(int position);
    }

    public class SponsorVouchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nameText, cityText, vouchButton, vouchBothButton;
        ProfileRoundedPictureView profilePicture;
        ImageView logoImage;
        VouchClickListener vouchListener;
        RelativeLayout listVouchLayout;
        LinearLayout vouchLayout;

        public SponsorVouchViewHolder(View itemView, VouchClickListener listener) {
            super(itemView);
            vouchListener = listener;
            nameText = (TextView) itemView.findViewById(R.id.textViewName);
            profilePicture = (ProfileRoundedPictureView) itemView.findViewById(R.id.imageView);
            // The border is set once per holder, and it uses the adapter's context because this is
            // an inner class.
            profilePicture.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.app_green), 4);
            logoImage = (ImageView) itemView.findViewById(R.id.imageViewLogo);
            cityText = (TextView) itemView.findViewById(R.id.textViewCity);
            vouchButton = (TextView) itemView.findViewById(R.id.txtVouch);
            vouchBothButton = (TextView) itemView.findViewById(R.id.txtVouchBoth);
            listVouchLayout = (RelativeLayout) itemView.findViewById(R.id.layListVouch);
            vouchLayout = (LinearLayout) itemView.findViewById(R.id.layVouch);
            // For individual sponsors the whole layVouch area is the tap target, not only the
            // txtVouch text.
            vouchLayout.setOnClickListener(this);
            vouchBothButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.layVouch:
                case R.id.txtVouchBoth:
                    // Both tap targets send the same position. getAdapterPosition can be
                    // RecyclerView.NO_POSITION while the list is changing, and it is passed on
                    // unchanged. A listener must be in place before any tap arrives.
                    vouchListener.onVouchClicked(getAdapterPosition());
                    break;
            }
        }
    }
}
