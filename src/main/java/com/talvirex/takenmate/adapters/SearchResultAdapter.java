/*
 * Shows search results as RecyclerView rows of two kinds: records whose getUserType() is 15 get a
 * sponsor row, and all others get a profile row. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all test that same value, so each bind method receives the holder class it
 * casts to. bindProfile picks the avatar view, border colour, text colours and status line from
 * the record's crime, visibility, online, premium, relationship and score fields. Both holder
 * classes forward taps to the single SearchItemClickListener given to setItemClickListener. Taps
 * on the status area go to onStatusClick, and every other tap on the row goes to onItemClick.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.modules.UserRecord;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private List<UserRecord> records;
    Context context;
    ImageLoader imageLoader;
    int recordCount;

    /**
     * Must be set before the first tap, because both holders call it without checking for null.
     */
    private SearchItemClickListener listener;

    public SearchResultAdapter(Context context, List<UserRecord> records) {
        this.records = records;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        recordCount = records.size();
    }

    public void setItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so additions to the shared list show after a notify call.
        return records.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 15 marks a sponsored record
        if (viewType != 15) {
            // Every type other than 15, including the -1 that getItemViewType returns, gets the
            // profile layout.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_list_item, parent, false);
            return new ProfileViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_list_item_sponsor, parent, false);
            return new SponsorViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Collapses all user types except 15 into -1, so only two view types exist. For example,
        // user type 3 maps to -1 and gets a profile row, and RecyclerView only recycles profile
        // rows into profile rows.
        if (records.get(position).getUserType() != 15) {
            return -1;
        } else return 15;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final UserRecord record = records.get(position);
        // A null record skips binding entirely, so a recycled holder keeps showing whatever it was
        // last bound to.
        if (record != null) {
            if (record.getUserType() != 15) {
                bindProfile((ProfileViewHolder) holder, position);
            } else
                bindSponsor((SponsorViewHolder) holder, position);
        }
    }

    /**
     * Fills a sponsor row: name, description, an optional score line and the logo in the corner
     * image.
     */
    public void bindSponsor(final SponsorViewHolder holder, final int position) {
        UserRecord record = records.get(position);
        holder.nameText.setText(record.getName());
        holder.descriptionText.setText(record.getDescription());
        // A non-empty score shows the status area. Exactly "0" or "1" uses the singular
        // vouch_count string, and any other value, such as "12", uses the plural vouches_count
        // string.
        if (record.getScore() != null && !TextUtils.isEmpty(record.getScore())) {
            holder.statusContainer.setVisibility(View.VISIBLE);
            if (record.getScore().equals("0") || record.getScore().equals("1"))
                holder.statusMsgText.setText(context.getResources().getString(R.string.vouch_count, record.getScore()));
            else
                holder.statusMsgText.setText(context.getResources().getString(R.string.vouches_count, record.getScore()));
            holder.statusMsgText.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
            // The icon is blue for subscribed records and grey otherwise.
            if (record.isSubscribed())
                holder.statusIcon.setImageResource(R.drawable.ic_vouch_multisearch_blue);
            else
                holder.statusIcon.setImageResource(R.drawable.ic_vouch_multisearch_grey);

        } else
            holder.statusContainer.setVisibility(View.INVISIBLE);
        // The round picture view is removed from layout and the logo goes into the corner image
        // instead. The INVISIBLE used for an empty score keeps the status area's space, while GONE
        // here frees the picture's space.
        holder.picture.setVisibility(View.GONE);
        holder.cornerImage.setVisibility(View.VISIBLE);
        imageLoader.displayImage(record.getLogo(), holder.cornerImage, DialogUtils.sponsorImageOptions());
    }

    /**
     * Fills a profile row in one of four cases. A record with crime info gets its loaded photo.
     * Otherwise, a record that is neither shown nor online gets a private placeholder, an online
     * record gets a not-legit placeholder, and the rest get the rounded picture view. Holders are
     * recycled, so each branch sets the visibility of both avatar views itself.
     */
    public void bindProfile(final ProfileViewHolder holder, final int position) {
        final UserRecord record = records.get(position);
        // Becomes true only when getBorderColor() parses. After that, every later branch keeps the
        // parsed colour instead of applying its default, except the online branch, which always
        // sets yellow.
        boolean isCustomColor = false;

        // Hidden up front because only the online branch shows it again; otherwise a recycled
        // holder could keep it visible.
        holder.notLegitText.setVisibility(View.GONE);

        holder.infoText.setText(record.getName());
        if (record.getAge() != null) {
            holder.ageText.setText(context.getResources().getString(R.string.text_age, record.getAge()));
            holder.ageText.setVisibility(View.VISIBLE);
        } else
            holder.ageText.setVisibility(View.GONE);
        holder.addressText.setText(record.getEmail());
        // The relationship status is appended to the label by string concatenation, so a null
        // status appears as the text "null".
        holder.statusText.setText(context.getResources().getString(R.string.status_label) + record.getRelationshipStatus());

        holder.takenStatusText.setVisibility(View.GONE);
        if (record.getBorderColor() != null) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException otherwise. On a throw, the catch leaves isCustomColor
                // false and the defaults below apply. The width of 6 goes on both avatar views
                // because which one is shown is decided later.
                holder.profileImage.setBorderColor(Color.parseColor(record.getBorderColor()));
                holder.profileImage.setBorderWidth(6);
                holder.roundedPicture.setImageBorderColorAndWidth(Color.parseColor(record.getBorderColor()), 6);
                isCustomColor = true;
            } catch (Exception ignored) {
            }
        }
        // Crime info outranks every other state. The photo is loaded into the circle image, the
        // border is black unless a custom colour was parsed, all three text lines turn black, and
        // the status line shows the criminal-record message in red.
        if (record.hasCrimeInfo()) {
            imageLoader.displayImage(record.getProfilePic(), holder.profileImage, DialogUtils.userImageOptions());
            holder.profileImage.setVisibility(View.VISIBLE);
            holder.roundedPicture.setVisibility(View.GONE);
            holder.profileImage.setBorderWidth(6);
            if(!isCustomColor){
                holder.profileImage.setBorderColor(ContextCompat.getColor(context, R.color.black));
                holder.roundedPicture.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.black), 6);
            }
            holder.infoText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.addressText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.statusMsgText.setText(context.getResources().getString(R.string.msg_criminal_record_found));
            holder.statusMsgText.setTextColor(ContextCompat.getColor(context, R.color.profile_image_border_red));
            holder.statusIcon.setImageResource(R.drawable.ic_dangerous_alert);
            holder.statusContainer.setVisibility(View.VISIBLE);
        } else {
            // A record that is neither shown nor online gets the private placeholder in place of
            // its photo.
            if (!record.isShowMeTakenmate() && !record.isOnline()) {
                holder.profileImage.setImageResource(R.drawable.ic_default_private);
                holder.profileImage.setBorderWidth(6);
                holder.profileImage.setVisibility(View.VISIBLE);
                holder.roundedPicture.setVisibility(View.GONE);
                if (record.isPremium() || record.hasCrimeInfo()) {
                    if(!isCustomColor){
                        holder.profileImage.setBorderColor(ContextCompat.getColor(context, R.color.black));
                    }
                } else {
                    // Border colour precedence: black for premium, then yellow for the complicated
                    // status or isActive(), then red for any of the six committed statuses, then
                    // green. Statuses are compared case-insensitively, so a value differing from
                    // statusEngaged only in letter case still gives red.
                    if ((record.getRelationshipStatus() != null && AppConstants.statusComplicated.toLowerCase().equals(record.getRelationshipStatus().toLowerCase())) || record.isActive()) {
                        if(!isCustomColor) {
                            holder.profileImage.setBorderColor(ContextCompat.getColor(context, R.color.profile_image_border_yellow));
                        }
                    } else if ((record.getRelationshipStatus() != null) && (AppConstants.statusMarried.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) || AppConstants.statusInRelationship.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) ||
                            AppConstants.statusEngaged.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) || AppConstants.statusCivilPartnership.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) ||
                            AppConstants.statusDomesticPartnership.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) || AppConstants.statusOpenRelationship.toLowerCase().equals(record.getRelationshipStatus().toLowerCase())))
                    {
                        if(!isCustomColor) {
                            holder.profileImage.setBorderColor(ContextCompat.getColor(context, R.color.profile_image_border_red));
                        }
                    }else {
                        if(!isCustomColor) {
                            holder.profileImage.setBorderColor(ContextCompat.getColor(context, R.color.profile_image_border_green));
                        }
                    }
                }
            } else if(record.isOnline()) {
                // An online record gets the not-legit placeholder with a yellow border that
                // ignores any custom colour. The age line is hidden and the not-legit text is
                // shown.
                holder.profileImage.setVisibility(View.VISIBLE);
                holder.roundedPicture.setVisibility(View.GONE);
                holder.profileImage.setImageResource(R.drawable.not_legit_search_img);
                holder.profileImage.setBorderWidth(6);
                holder.profileImage.setBorderColor(ContextCompat.getColor(context, R.color.profile_image_border_yellow));
                holder.profileImage.setVisibility(View.VISIBLE);
                holder.ageText.setVisibility(View.GONE);
                holder.notLegitText.setVisibility(View.VISIBLE);
            }else {
                // The remaining case is a record that is shown and offline. The rounded picture
                // view receives getCountry() as its profile id and replaces the circle image. The
                // status area is made visible here, but the score logic below may hide it again.
                holder.roundedPicture.setProfileId(record.getCountry());
                holder.profileImage.setVisibility(View.GONE);
                holder.roundedPicture.setVisibility(View.VISIBLE);
                holder.statusContainer.setVisibility(View.VISIBLE);

                // The same colour precedence as the private-placeholder branch, applied to the
                // rounded picture view with a width of 6.
                if (record.isPremium() || record.hasCrimeInfo()) {
                    if(!isCustomColor){
                        holder.roundedPicture.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.black), 6);
                    }
                } else {
                    if ((record.getRelationshipStatus() != null && AppConstants.statusComplicated.toLowerCase().equals(record.getRelationshipStatus().toLowerCase())) || record.isActive()) {
                        if(!isCustomColor) {
                            holder.roundedPicture.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.profile_image_border_yellow), 6);
                        }
                    } else if ((record.getRelationshipStatus() != null) && (AppConstants.statusMarried.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) || AppConstants.statusInRelationship.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) ||
                            AppConstants.statusEngaged.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) || AppConstants.statusCivilPartnership.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) ||
                            AppConstants.statusDomesticPartnership.toLowerCase().equals(record.getRelationshipStatus().toLowerCase()) || AppConstants.statusOpenRelationship.toLowerCase().equals(record.getRelationshipStatus().toLowerCase())))
                    {
                        if(!isCustomColor) {
                            holder.roundedPicture.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.profile_image_border_red), 6);
                        }
                    }else {
                        if(!isCustomColor) {
                            holder.roundedPicture.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.profile_image_border_green), 6);
                        }
                    }
                }
            }
            // All rows without crime info use grey text, which undoes the black that a recycled
            // crime row may have left.
            holder.infoText.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
            holder.addressText.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
            // In these rows a premium record also gets the criminal-record message and the alert
            // icon, and the score is not shown.
            if (record.isPremium() || record.hasCrimeInfo()) {
                holder.statusMsgText.setText(context.getResources().getString(R.string.msg_criminal_record_found));
                holder.statusMsgText.setTextColor(ContextCompat.getColor(context, R.color.profile_image_border_red));
                holder.statusIcon.setImageResource(R.drawable.ic_dangerous_alert);
            } else {
                // Same score line as in sponsor rows. A null or empty score hides the status area
                // but keeps its space, so the row height stays the same.
                if (record.getScore() != null && !TextUtils.isEmpty(record.getScore())) {
                    holder.statusContainer.setVisibility(View.VISIBLE);
                    if (record.getScore().equals("0") || record.getScore().equals("1"))
                        holder.statusMsgText.setText(context.getResources().getString(R.string.vouch_count, record.getScore()));
                    else
                        holder.statusMsgText.setText(context.getResources().getString(R.string.vouches_count, record.getScore()));
                    holder.statusMsgText.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
                    if (record.isSubscribed())
                        holder.statusIcon.setImageResource(R.drawable.ic_vouch_multisearch_blue);
                    else
                        holder.statusIcon.setImageResource(R.drawable.ic_vouch_multisearch_grey);
                } else if (record.getScore() == null || TextUtils.isEmpty(record.getScore())) {
                    holder.statusContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Holds a profile row's views and registers itself as the click listener on both the whole row
     * and the status area, which is why onClick tells the two apart by view id.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView profileImage;
        public ProfileRoundedPictureView roundedPicture;
        public TextView notLegitText;
        public TextView infoText;
        public TextView addressText;
        public TextView statusText;
        public TextView takenStatusText;
        public TextView ageText;
        public TextView statusMsgText;
        public ImageView statusIcon;
        public LinearLayout statusContainer;

        public ProfileViewHolder(View view) {
            super(view);
            profileImage = (CircleImageView) view.findViewById(R.id.imageViewProfileDang);
            roundedPicture = (ProfileRoundedPictureView) view.findViewById(R.id.imageViewProfileFacebook);
            notLegitText = (TextView) view.findViewById(R.id.textViewNotLegt);
            infoText = (TextView) view.findViewById(R.id.textProfileInfo);
            addressText = (TextView) view.findViewById(R.id.textProfileAddress);
            statusText = (TextView) view.findViewById(R.id.textProfileStatus);
            takenStatusText = (TextView) view.findViewById(R.id.txtTakenStatus);
            ageText = (TextView) view.findViewById(R.id.textProfileAge);
            statusMsgText = (TextView) view.findViewById(R.id.textViewStatusMsg);
            statusIcon = (ImageView) view.findViewById(R.id.imageViewStatusIcon);
            statusContainer = (LinearLayout) view.findViewById(R.id.layStatusContainer);
            view.setOnClickListener(this);
            statusContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can return RecyclerView.NO_POSITION (-1) while the adapter is
            // updating, and that value is passed to the listener unchanged.
            if (view.getId() == R.id.layStatusContainer)
                listener.onStatusClick(getAdapterPosition());
            else
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Holds a sponsor row's views and routes taps the same way as profile rows. The picture view
     * is looked up only so that bindSponsor can hide it.
     */
    public class SponsorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public TextView descriptionText;
        public ImageView cornerImage;
        public ProfileRoundedPictureView picture;

        public TextView statusMsgText;
        public ImageView statusIcon;
        public LinearLayout statusContainer;

        public SponsorViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txtBName);
            descriptionText = (TextView) view.findViewById(R.id.txtBDesc);
            cornerImage = (ImageView) view.findViewById(R.id.roundedCornerImageView);
            picture = (ProfileRoundedPictureView) view.findViewById(R.id.imageViewProfileFacebook);
            statusMsgText = (TextView) view.findViewById(R.id.textViewStatusMsg);
            statusIcon = (ImageView) view.findViewById(R.id.imageViewStatusIcon);
            statusContainer = (LinearLayout) view.findViewById(R.id.layStatusContainer);
            statusContainer.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.layStatusContainer)
                listener.onStatusClick(getAdapterPosition());
            else
                listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Tap callbacks for both row kinds. Each receives the adapter position at the time of the tap.
     */
    public interface SearchItemClickListener {
        void onStatusClick(int position);

        void onItemClick(View v, int pos);
    }
}
