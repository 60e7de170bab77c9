/*
 * Shows a list of SessionInfo entries as RecyclerView rows, each with a name, a download count, an
 * optional CDN image and a switch that mirrors isRemembered. onCreateViewHolder and
 * onBindViewHolder hand off to inflateHolder and bindCharity, so every row uses one layout. A
 * switch toggle goes through handleCheckChange. That method either keeps a remembered entry
 * checked or passes the change to the CheckedChangeListener given at construction. The
 * FeatureFlags campaign setting hides the download count on every row.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.constants.CdnConfig;
import com.talvirex.takenmate.listeners.CheckedChangeListener;
import com.talvirex.takenmate.modules.FeatureFlags;
import com.talvirex.takenmate.modules.SessionInfo;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class CharityAdapter extends RecyclerView.Adapter {
    Context context;
    ImageLoader imageLoader;
    private List<SessionInfo> charities;
    CheckedChangeListener listener;
    FeatureFlags settings;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateHolder only ever creates CharityViewHolder.
        bindCharity((CharityViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public class CharityViewHolder extends RecyclerView.ViewHolder{
        TextView titleText, downloadsText;
        Switch statusSwitch;
        ImageView charityImage;

        public CharityViewHolder(View view) {
            super(view);
            titleText = (TextView)view.findViewById(R.id.textViewCharityTitle);
            charityImage = (ImageView) view.findViewById(R.id.imageViewCharity);
            downloadsText = (TextView)view.findViewById(R.id.textViewDownloads);
            statusSwitch = (Switch)view.findViewById(R.id.switchStatusCharity);
        }
    }

    public CharityAdapter(Context context, List<SessionInfo> charities, CheckedChangeListener listener, FeatureFlags settings) {
        this.charities = charities;
        this.context = context;
        this.imageLoader = ImageLoader.getInstance();
        this.listener = listener;
        this.settings = settings;
    }

    public CharityViewHolder inflateHolder(ViewGroup parentView, int position) {
        View view = LayoutInflater.from(parentView.getContext())
                .inflate(R.layout.charity_list_item, parentView, false);
        CharityViewHolder cvh = new CharityViewHolder(view);

        return cvh;
    }

    public void bindCharity(CharityViewHolder holder, final int position){
        final SessionInfo charity = charities.get(position);
        holder.titleText.setText(charity.getName());
        // The count becomes a string with +"" and is filled into the text_downloads format
        // resource.
        holder.downloadsText.setText(context.getResources().getString(R.string.text_downloads, charity.getDownloads()+""));
        // The old listener is removed first so that setChecked on a recycled row does not fire the
        // previous row's callback with a stale entry and position.
        holder.statusSwitch.setOnCheckedChangeListener(null);
        if(charity.isRemembered()){
            holder.statusSwitch.setChecked(true);
        }
        else{
            holder.statusSwitch.setChecked(false);
        }

        // An image is requested only for a non-null, non-empty user value, which is appended to
        // the CDN base URL.
        if(charity.getUser()!=null && !charity.getUser().equals("")){
            imageLoader.displayImage(CdnConfig.CDN_CHARITY_IMAGE_URL+charity.getUser(), holder.charityImage, DialogUtils.charityImageOptions());
        }

        holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                // isShown ignores changes on a switch that is not currently displayed.
                if(buttonView.isShown())
                    handleCheckChange(charity, position);
            }
        });

        if(settings.isCampaign()){
            holder.downloadsText.setVisibility(View.GONE);
        }
        else{
            holder.downloadsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A remembered entry cannot be switched off here. Its flag stays true, notifyDataSetChanged
     * rebinds the switch to checked, and a toast says the entry is mandatory. For an entry that is
     * not remembered, the listener receives a null view, true as the checked state and the bound
     * position, and it decides what to change.
     */
    private void handleCheckChange (SessionInfo session,
    int position) {
        if (session.isRemembered()) {
            session.setRemembered(true);
            notifyDataSetChanged();
            DialogUtils.showToast(context, context.getResources().getString(R.string.msg_charity_mandatory));
        } else {
            listener.onCheckedChanged(null, !session.isRemembered(), position);
        }
    }

    @Override
    public int getItemCount() {
        return charities.size();
    }
}
