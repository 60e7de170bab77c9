/*
 * Lists phone contacts with checkboxes for inviting, narrowed by typed text through a Filter.
 * allContacts keeps the full list, while visibleContacts is what the RecyclerView shows; the
 * filter rebuilds visibleContacts from allContacts and then notifies. A check is recorded both on
 * the item's flag and in selectedContacts, which outlives each filter pass, and the filter sets
 * the flag again on items found in that set. A tap on the invite label forwards the row's adapter
 * position to the ItemClickListener, which must be set through setListener before such taps.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvirex.takenmate.utils.SelectableItem;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactInviteAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Holds the caller's list itself rather than a copy, and visibleContacts starts as that same
     * list.
     */
    private List<SelectableItem> allContacts;
    Context context;
    private List<SelectableItem> visibleContacts = null;
    private InviteContactFilter filter = new InviteContactFilter();
    /**
     * Survives filtering, since visibleContacts is replaced by each pass; membership depends on
     * SelectableItem's equals and hashCode.
     */
    private Set<SelectableItem> selectedContacts = new HashSet<>();
    ItemClickListener listener;

    public ContactInviteAdapter(Context context, List<SelectableItem> contacts) {
        this.allContacts = contacts;
        this.visibleContacts = contacts;
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_invite_list_item, parent, false);
        return new ContactViewHolder(v);

    }

    public void bindHolder(ContactViewHolder holder, int position) {
        // The position indexes the filtered visibleContacts, not allContacts.
        SelectableItem i = visibleContacts.get(position);
        holder.contactNumberView.setText(i.getKey());
        holder.nameView.setText(i.getTitle());

        // The box is set in both branches because a recycled holder would otherwise keep the
        // previous contact's check state.
        if (i.isChecked()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        if (visibleContacts == null) {
            return 0;
        }
        return visibleContacts.size();
    }

    /**
     * Contact filter class
     */
    private class InviteContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence text) {
            FilterResults results = new FilterResults();
            // Concatenation turns the CharSequence into a String; empty text matches every key,
            // since contains("") is true.
            final String typedText = "" + text;
            final List<SelectableItem> currentNumbers = ContactInviteAdapter.this.allContacts;
            // Filter runs performFiltering on a worker thread, and it reads allContacts directly.
            final int count = currentNumbers.size();
            final ArrayList<SelectableItem> filteredNumbers = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                final SelectableItem item = currentNumbers.get(i);
                // A case-insensitive substring match on the key only, which bind shows in the
                // number view; typing "555" keeps "+1 555 0100", and names are not searched.
                if (item.getKey().toLowerCase().contains(typedText.toLowerCase())) {
                    // The flag is only ever set to true here, for items in the selection set.
                    if (selectedContacts.contains(item)) {
                        item.setChecked(true);
                    }
                    filteredNumbers.add(item);
                }
            }
            results.values = filteredNumbers;
            results.count = filteredNumbers.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps in the new list; positions bound from the old list
            // stay stale until notifyDataSetChanged rebinds.
            ContactInviteAdapter.this.visibleContacts = (ArrayList<SelectableItem>) results.values;
            notifyDataSetChanged();
        }
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView vouchedFlagView;
        public TextView vouchedView;
        public TextView contactNumberView;
        public TextView inviteView;
        public CheckBox checkBox;

        /**
         * Looks up the row's views and wires clicks. It hides the vouch views and gives
         * vouchedView a grey trailing icon and grey text.
         */
        public ContactViewHolder(View view) {
            super(view);

            contactNumberView = (TextView) itemView.findViewById(R.id.textViewContactNumber);
            nameView = (TextView) itemView.findViewById(R.id.textViewName);
            vouchedFlagView = (TextView) itemView.findViewById(R.id.textViewVouchedFlag);
            vouchedView = (TextView) itemView.findViewById(R.id.textViewVouched);
            inviteView = (TextView) itemView.findViewById(R.id.textViewInvite);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkboxInvite);
            // Number and name get this listener too, but onClick acts only on the invite label
            // and the checkbox.
            checkBox.setOnClickListener(this);
            contactNumberView.setOnClickListener(this);
            nameView.setOnClickListener(this);
            inviteView.setOnClickListener(this);

            // These are hidden for every row when the holder is created, and nothing in bind shows
            // them again.
            vouchedFlagView.setVisibility(View.GONE);
            vouchedView.setVisibility(View.GONE);
            Drawable img = context.getResources().getDrawable( R.drawable.ic_vouch_multisearch_grey);
            vouchedView.setCompoundDrawablesWithIntrinsicBounds( null, null, img, null);
            vouchedView.setTextColor(ContextCompat.getColor(context, R.color.grey_text));
        }

        @Override
        public void onClick(View v) {
            // Passes the tapped row's adapter position; the listener field is read at tap time.
            if (v.getId() == R.id.textViewInvite ) {
                listener.onItemClick(getAdapterPosition());
            } else if (v.getId() == R.id.checkboxInvite) {
                // getAdapterPosition returns NO_POSITION while a layout change is pending, so it
                // is checked before indexing visibleContacts.
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    SelectableItem item = visibleContacts.get(pos);
                    // The CheckBox has already toggled itself before onClick runs, so isChecked()
                    // gives the new state.
                    item.setChecked(checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        // The set mirrors the flag so the choice is restored after later filter
                        // passes.
                        selectedContacts.add(item);
                    } else {
                        selectedContacts.remove(item);
                    }
                }
            }
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position of a row whose invite label was tapped.
     */
    public interface ItemClickListener {
        void onItemClick(int pos);
    }
}
