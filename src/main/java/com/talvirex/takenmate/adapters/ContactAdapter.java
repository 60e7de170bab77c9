/*
 * Drives a sectioned recycler list of MediaTrack rows grouped by TrackGroup, with a header per
 * group and no footers. sections holds the full data and visibleSections holds what is shown. The
 * filter builds new groups of tracks whose titles start with a typed prefix, then swaps them into
 * visibleSections. The SectionedAdapter hooks hand off to create and bind methods that read only
 * visibleSections. Selection is kept twice, as each track's downloaded flag and as the
 * selectedContacts list, and toggleSelected keeps the two in step. Row, checkbox and select-all
 * clicks change both and then call selectionListener, while other row taps go to the
 * ListChangeListener.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirex.takenmate.listeners.ListChangeListener;
import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.modules.TrackGroup;
import com.talvirex.takenmate.widget.SectionedAdapter;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactAdapter extends SectionedAdapter implements Filterable{


    Context context;
    /**
     * A single filter instance is returned by every getFilter call, so all filtering goes through
     * this one ContactFilter.
     */
    private ContactFilter filter = new ContactFilter();
    private ListChangeListener actionListener;
    private boolean showCheckboxes = false;
    /**
     * Set to true by the select-all click and never reset in this class; bind reads it when
     * drawing rows for tracks that are not favorites.
     */
    boolean selectionChanged;
    /**
     * Holds the selected tracks in the order they were selected; toggleSelected removes entries by
     * matching URL, not by object identity.
     */
    List<MediaTrack> selectedContacts = new ArrayList<>();
    /**
     * Called after every selection change without a null check, so it has to be set through
     * setSelectionListener before the user can tap a row, checkbox or select-all.
     */
    SelectionListener selectionListener;
    // selectionState 2 means no bulk select/deselect has been made yet
    private static int SELECT_ALL = 1, DESELECT_ALL = 0, selectionState = 2;




    @Override
    protected void bindFooterHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFooter((FooterViewHolder) viewHolder, position);
    }

    @Override
    protected void bindItemHolder(RecyclerView.ViewHolder viewHolder, int sectionPosition, int itemPosition) {
        bindItem((ContactAdapter.ContactViewHolder) viewHolder, sectionPosition, itemPosition);
    }

    @Override
    protected void bindHeaderHolder(RecyclerView.ViewHolder viewHolder, int sectionPosition) {
        bindHeader((HeaderViewHolder) viewHolder, sectionPosition);
    }

    @Override
    protected RecyclerView.ViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder newFooterViewHolder(ViewGroup parent, int viewType) {
        return createFooterViewHolder(parent, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder newHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderViewHolder(parent, viewType);
    }

    public interface SelectionListener{
        public void onSelectionChanged();
    }




    /**
     * visibleSections starts as the same list object as sections, so an unfiltered adapter shows
     * every group. selectionState is static and shared by all instances, so it is reset to 2 here
     * for each new adapter.
     */
    public ContactAdapter(Context context, List<TrackGroup> sections, ListChangeListener actionListener, final TextView selectAllView) {
        this.sections = sections;
        this.visibleSections = sections;
        this.context = context;
        this.actionListener = actionListener;
        selectionState = 2;

        // A null view means there is no select-all control, and only per-row selection is
        // available.
        if(selectAllView != null) {

            selectAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state names what the label now offers. The first click, from 2, selects
                    // every visible track and moves to DESELECT_ALL. The next click clears the
                    // selection and moves to SELECT_ALL, which from then on acts like 2.
                    if (selectionState == DESELECT_ALL) {
                        selectionState = SELECT_ALL;
                        selectAllView.setText(ContactAdapter.this.context.getResources().getString(R.string.text_select_all));
                        setAllSelected(false);
                    } else if (selectionState == SELECT_ALL || selectionState == 2) {
                        selectionState = DESELECT_ALL;
                        selectAllView.setText(ContactAdapter.this.context.getResources().getString(R.string.text_deselect_all));
                        setAllSelected(true);
                    }
                    selectionChanged = true;
                    selectionListener.onSelectionChanged();
                    // A full refresh lets every visible checkbox redraw from the flags that
                    // setAllSelected just changed.
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Only changes rows for favorite tracks that are not explicit: other rows set checkbox
     * visibility themselves in bind. The change shows only after those rows are bound again.
     */
    public void setShowCheckboxes(boolean isCheckable){
        showCheckboxes = isCheckable;

    }

    /**
     * Only touches tracks in the visible, possibly filtered, sections. Filtered groups share the
     * original MediaTrack objects, so the flags reach the full list, but hidden tracks keep their
     * state. Each track whose flag changes is added to or removed from selectedContacts.
     */
    private void setAllSelected(boolean isOn){

        // Comparing the flag first skips tracks already in the target state, so selectedContacts
        // gets no duplicate additions and no stray removals.
        for(int i = 0; i < visibleSections.size(); i++){
            for (int j = 0; j < visibleSections.get(i).getTracks().size(); j++){
                MediaTrack track = visibleSections.get(i).getTracks().get(j);
                if (track.isDownloaded() != isOn) {
                    track.setDownloaded(isOn);
                    toggleSelected(track);
                }
            }
        }
    }


    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    protected int getChildCount(int groupPosition) {
        return visibleSections.get(groupPosition).getTracks().size();
    }

    @Override
    protected boolean hasFooter(int i) {
        return false;
    }

    @Override
    protected int getSectionCount() {
        return visibleSections.size();
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }


    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so ids change whenever filtering or data changes
        // shift rows.
        return position;
    }



    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {

        final View view = getInflater().inflate(R.layout.contact_header_item, parent, false);

        return new HeaderViewHolder(view);
    }

    protected FooterViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {

        final View view = getInflater().inflate(R.layout.contact_footer, parent, false);

        return new FooterViewHolder(view);
    }

    protected ContactViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        final View view = getInflater().inflate(R.layout.contact_invite_list_item, parent, false);

        return new ContactViewHolder(view);
    }

    protected void bindFooter(FooterViewHolder holder, int position) {

    }

    protected void bindHeader(HeaderViewHolder holder, int sectionIndex) {
        final String section = visibleSections.get(sectionIndex).getName();

        holder.setTitle(section);
    }

    /**
     * Listeners are attached again on every bind and capture this row's track, so a recycled
     * holder acts on the track it shows now.
     */
    protected void bindItem(ContactAdapter.ContactViewHolder holder, final int sectionIndex, final int itemIndex) {
        final MediaTrack item = visibleSections.get(sectionIndex).getTracks().get(itemIndex);

        holder.bind(item);

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped before toggleSelected, which reads the new value. No
                // notifyDataSetChanged is needed because the tapped checkbox already shows its new
                // state.
                item.setDownloaded(!item.isDownloaded());
                toggleSelected(item);
                selectionListener.onSelectionChanged();

            }
        });

        holder.inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                actionListener.onItemAdded(item);

            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A track with no album, or an empty one, toggles selection like the checkbox and
                // refreshes the list so the checkbox matches. A track with an album instead
                // reports its position to the listener.
                if (item.getAlbum() == null || item.getAlbum().isEmpty()){

                    item.setDownloaded(!item.isDownloaded());
                    toggleSelected(item);
                    selectionListener.onSelectionChanged();
                    notifyDataSetChanged();

                } else{

                    // The listener gets indices into the original sections, not the filtered
                    // groups, so a filtered row still names its own track.
                    for (int s = 0; s < sections.size(); s++) {
                        // The first section that holds the track wins; if no section holds it, no
                        // callback is made.
                        if (sections.get(s).getTracks().contains(item)) {
                            actionListener.onItemMoved(s, sections.get(s).getTracks().indexOf(item));
                            break;
                        }
                    }

                }





            }
        });

        holder.vouchedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemRemoved(item);
            }
        });



    }

    public void setSelectionListener(SelectionListener listener){
        selectionListener = listener;
    }

    /**
     * Must be called after the flag is flipped. If the flag is true the track is appended. If it
     * is false, the first entry with the same URL is removed and the loop stops. For example, a
     * track with URL X that was selected and is now deselected has its X entry removed, and if no
     * entry matches, nothing changes.
     */
    public void toggleSelected(MediaTrack item){
        if (!item.isDownloaded()){
            Iterator<MediaTrack> iterator = selectedContacts.iterator();
            while (iterator.hasNext()){
                MediaTrack selectedItem = iterator.next();
                if (selectedItem.getUrl().equals(item.getUrl())){
                    selectedContacts.indexOf(selectedItem);
                    selectedContacts.remove(selectedItem);
                    return;
                }
            }
        } else{
            selectedContacts.add(item);
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later selections and any change
     * they make affects this adapter.
     */
    public List<MediaTrack> getSelectedContacts(){
        return selectedContacts;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {

            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.lblHeader);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        TextView titleView;

    }

    public class ContactViewHolder extends RecyclerView.ViewHolder{

        TextView nameView, inviteView, vouchedView, numberView, vouchedFlagView;
        CheckBox checkBox;
        LinearLayout vouchedContainer, contentLayout;


        public ContactViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            numberView = (TextView) itemView.findViewById(R.id.textViewContactNumber);
            inviteView = (TextView) itemView.findViewById(R.id.textViewInvite);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkboxInvite);
            // These are the starting states only; bind sets checkbox and invite visibility again
            // for each track.
            checkBox.setVisibility(View.GONE);
            inviteView.setVisibility(View.VISIBLE);
            vouchedView = (TextView) itemView.findViewById(R.id.textViewVouched);
            vouchedContainer = (LinearLayout) itemView.findViewById(R.id.linearVouched);
            vouchedFlagView = (TextView) itemView.findViewById(R.id.textViewVouchedFlag);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.linearContent);

        }

        /**
         * Every branch resets visibility, text, colour and icon, so a recycled row never keeps the
         * previous track's look. The first line joins title and artist with a space, and the
         * second line shows the URL.
         */
        public void bind(MediaTrack item){
            nameView.setText(item.getTitle() + " " + item.getArtist());
            numberView.setText(item.getUrl());
            vouchedFlagView.setVisibility(View.GONE);
            vouchedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.ic_vouch_multisearch_grey),null);

            // Favorite tracks get the joined label on green and a hidden, unchecked checkbox.
            // Explicit ones also show the flag and pick the vouched look from isPlayed. The rest
            // show a checkbox only when showCheckboxes is set.
            if(item.isFavorite()) {
                inviteView.setText(context.getResources().getString(R.string.text_joined));
                ((GradientDrawable) inviteView.getBackground()).setColor(ContextCompat.getColor(context, R.color.app_green));
                checkBox.setVisibility(View.GONE);
                inviteView.setVisibility(View.VISIBLE);
                checkBox.setChecked(false);
                vouchedContainer.setVisibility(View.VISIBLE);
                if (item.isExplicit()) {
                    vouchedFlagView.setVisibility(View.VISIBLE);
                    if (item.isPlayed()) {
                        vouchedView.setText(context.getResources().getString(R.string.list_you_vouched));
                        vouchedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                context.getResources().getDrawable(R.drawable.ic_vouch_multisearch_blue),null);
                        vouchedView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    } else {
                        vouchedView.setText(context.getResources().getString(R.string.action_vouch));
                        vouchedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                context.getResources().getDrawable(R.drawable.ic_vouch_multisearch_grey),null);
                        vouchedView.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
                    }
                } else{
                    if (showCheckboxes){
                        checkBox.setVisibility(View.VISIBLE);
                    }
                    if(item.isPlayed()){
                        vouchedView.setText(context.getResources().getString(R.string.list_you_vouched));
                        vouchedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                context.getResources().getDrawable(R.drawable.ic_vouch_multisearch_blue),null);
                        vouchedView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                    } else{
                        vouchedView.setText(context.getResources().getString(R.string.action_vouch));
                        vouchedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                context.getResources().getDrawable(R.drawable.ic_vouch_multisearch_grey),null);
                        vouchedView.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
                    }
                }
            } else{
                // Tracks that are not favorites always show the invite label and the checkbox.
                // Here isExplicit, not isPlayed, picks the vouched look.
                vouchedContainer.setVisibility(View.VISIBLE);
                inviteView.setText(context.getResources().getString(R.string.text_invite));
                inviteView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);


                if(item.isExplicit()) {
                    vouchedView.setText(context.getResources().getString(R.string.list_you_vouched));
                    vouchedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            context.getResources().getDrawable(R.drawable.ic_vouch_multisearch_blue),null);
                    vouchedView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                } else{
                    vouchedView.setText(context.getResources().getString(R.string.action_vouch));
                    vouchedView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            context.getResources().getDrawable(R.drawable.ic_vouch_multisearch_grey),null);
                    vouchedView.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
                }

                ((GradientDrawable) inviteView.getBackground()).setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                if (selectionChanged){
                    checkBox.setChecked(item.isDownloaded());
                }

            }

            // Runs last so the checkbox always ends up matching the track's flag, whatever the
            // branches above set.
            if(item.isDownloaded()){
                checkBox.setChecked(true);
            } else{
                checkBox.setChecked(false);
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The full, unfiltered groups; the filter reads only this list and never changes it.
     */
    private List<TrackGroup> sections;
    /**
     * Either the sections list itself or the newest filter output; all binding and counting reads
     * this list.
     */
    private List<TrackGroup> visibleSections;






    private class ContactFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Because every title starts with the empty prefix, an empty constraint keeps all
            // tracks. A prefix of "jo" keeps "John" but not "Ajo".
            String prefixString = "" + constraint;

            List<TrackGroup> allSections = sections;
            int count = allSections.size();

            List<TrackGroup> filteredResults = new ArrayList<TrackGroup>(count);

            for (int i = 0; i < count; i++) {
                TrackGroup section = allSections.get(i);
                List<MediaTrack> items = new ArrayList<>();

                for (int j = 0; j < section.getTracks().size(); j++){
                    // The match is a case-insensitive prefix test on the title alone, so artist
                    // and URL are never searched.
                    if(section.getTracks().get(j).getTitle().toLowerCase().startsWith(prefixString.toLowerCase())) {
                        items.add(section.getTracks().get(j));
                    }
                }

                // Groups with no match are dropped, which hides their headers as well. The kept
                // groups are new TrackGroup objects that hold the same MediaTrack objects as the
                // originals.
                if(items.size() > 0){
                    TrackGroup group = new TrackGroup();
                    group.setTracks(items);
                    group.setName(section.getName());
                    filteredResults.add(group);
                }
            }

            results.values = filteredResults;
            results.count = filteredResults.size();


            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {

            // Filter delivers results on the UI thread, where swapping the reference and notifying
            // redraws the list from the filtered groups.
            visibleSections = (ArrayList<TrackGroup>) filterResults.values;
            notifyDataSetChanged();

        }
    }


}
