/*
 * Lists email contacts with checkboxes for inviting, narrowed by typed text through a Filter.
 * allContacts keeps the full list, while visibleContacts is what the RecyclerView shows; each
 * filter pass rebuilds visibleContacts and notifies. A checkbox change updates both the item's
 * flag and selectedContacts. Callers read the final choice from getSelectedContacts, and that set
 * keeps items even when a filter hides them. Tapping a row's email or name flips its checkbox,
 * which runs the same bookkeeping as tapping the box.
 */
package com.talvirex.takenmate.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvirex.takenmate.utils.SelectableItem;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GmailInviteAdapter extends RecyclerView.Adapter implements Filterable {
    private List<SelectableItem> allContacts;
    private List<SelectableItem> visibleContacts = null;
    private GmailContactFilter filter = new GmailContactFilter();
    /**
     * Wrapped with Collections.synchronizedSet, so each single add, remove or contains call is
     * synchronized; iterating the set still requires holding its lock.
     */
    private Set<SelectableItem> selectedContacts = Collections.synchronizedSet(new HashSet<SelectableItem>());

    public GmailInviteAdapter(List<SelectableItem> contacts) {
        this.allContacts = contacts;
        this.visibleContacts = contacts;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GmailInviteViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GmailInviteViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gmail_invite_item, parent, false);
        return new GmailInviteViewHolder(v);

    }

    /**
     * The position indexes the filtered visibleContacts list.
     */
    public void bindHolder(GmailInviteViewHolder holder, int position) {
        SelectableItem i = visibleContacts.get(position);
        holder.emailView.setText(i.getKey());
        holder.nameView.setText(i.getTitle());

        // setChecked fires the holder's OnCheckedChangeListener whenever it changes the box's
        // state, so binding also runs that listener's selection bookkeeping.
        if (i.isChecked()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

    }

    /**
     * Returns the live set itself, which includes checked contacts that the current filter hides.
     */
    public Set<SelectableItem> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    public int getItemCount() {
        if (visibleContacts == null) {
            return 0;
        }
        return visibleContacts.size();
    }

    /**
     * Email filter class
     */
    private class GmailContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence text) {
            FilterResults results = new FilterResults();
            // Accepted filters: Email
            final String typedText = "" + text;
            final List<SelectableItem> currentEmails = GmailInviteAdapter.this.allContacts;
            final int count = currentEmails.size();
            final ArrayList<SelectableItem> filteredEmails = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                final SelectableItem item = currentEmails.get(i);
                if (item.getKey() != null && item.getKey().toLowerCase().contains(typedText.toLowerCase())) {
                    // Restores the flag on items checked earlier so bind shows them checked.
                    if (selectedContacts.contains(item)) {
                        item.setChecked(true);
                    }
                    filteredEmails.add(item);
                }
            }
            results.values = filteredEmails;
            results.count = filteredEmails.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the shown list; any holder positions refer to the
            // new list only after notifyDataSetChanged rebinds.
            GmailInviteAdapter.this.visibleContacts = (ArrayList<SelectableItem>) results.values;
            notifyDataSetChanged();
        }
    }


    public class GmailInviteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;

        public TextView emailView;
        public CheckBox checkBox;

        public GmailInviteViewHolder(View view) {
            super(view);

            emailView = (TextView) itemView.findViewById(R.id.txtEmail);
            nameView = (TextView) itemView.findViewById(R.id.txName);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkboxInvite);
            emailView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            // Fires for any state change of the box, whether from a direct tap, from onClick
            // toggling it, or from setChecked in bindHolder.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Each access indexes visibleContacts by the holder's current adapter
                    // position.
                    visibleContacts.get(getAdapterPosition()).setChecked(b);
                    if (b) {
                        if (!selectedContacts.contains(visibleContacts.get(getAdapterPosition()))) {
                            selectedContacts.add(visibleContacts.get(getAdapterPosition()));
                        }
                    } else {
                        if (selectedContacts.contains(visibleContacts.get(getAdapterPosition()))) {
                            selectedContacts.remove(visibleContacts.get(getAdapterPosition()));
                        }

                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Only the email and name views are registered with this listener. A tap on either one
            // toggles the box, which then runs the checked-change listener.
            if (v.getId() == R.id.txtEmail || v.getId() == R.id.txName) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        }
    }


}
