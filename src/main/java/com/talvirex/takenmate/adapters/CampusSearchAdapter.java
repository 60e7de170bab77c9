/*
 * Backs a searchable drop-down of campuses held as StringPair entries, matching typed text against
 * each entry's second value. A full copy of the list is taken at construction. The filter searches
 * that copy off the main thread, then replaces the adapter's contents with the matches through
 * clear and add. Because ArrayAdapter's clear and add write into the same list passed to the
 * constructor, items stays equal to the displayed rows while allItems keeps the originals.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.talvirex.takenmate.modules.StringPair;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

public class CampusSearchAdapter extends ArrayAdapter<StringPair> {

    Context context;
    int resource, dropdownResource;
    List<StringPair> allItems, filteredItems;
    List<StringPair> items;

    public CampusSearchAdapter(Context context, int resource,int dropdownResource, List<StringPair> items) {
        super(context, resource, dropdownResource, items);
        this.context = context;
        this.resource = resource;
        this.dropdownResource = dropdownResource;
        this.items = items;
        // Copied so that the later clear and add calls, which change the list passed in, still
        // leave the complete set to search.
        this.allItems = new ArrayList<>(items);
        this.filteredItems = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.choose_campus_item, parent, false);
        }

        // Reading from items works because clear and add keep it equal to the adapter's current
        // contents.
        StringPair currentItem = items.get(position);

        if (currentItem != null) {
            TextView lblName = view.findViewById(R.id.lbl_name);
            if (lblName != null) {
                lblName.setText(currentItem.getSecond());
            }
        }
        return view;
    }

    Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // When a suggestion is picked, this is the text written into the input field: the
            // entry's second value.
            String cc = ((StringPair) (resultValue)).getSecond();
            return cc;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                List<StringPair> filteredItems = new ArrayList<>();
                for (StringPair campus: allItems) {
                    // Case-insensitive substring match. For example, typing "st" matches an entry
                    // whose second value is "West Campus".
                    if (campus.getSecond().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(campus);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();
                return filterResults;
            } else {
                // A null constraint gives empty results with count 0, which publishResults leaves
                // unapplied.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<StringPair> filteredList = (ArrayList<StringPair>) results.values;
            // Only a non-empty match list replaces the contents. With zero matches, the rows from
            // the previous filter stay shown.
            if (results != null && results.count > 0) {
                clear();
                for (StringPair r : filteredList) {
                    add(r);
                    notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
