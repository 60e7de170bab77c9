/*
 * Shows a list of StringPair entries, each row showing the pair's second value, and paints one
 * chosen row's label in the primary colour. The caller supplies the list and picks the highlighted
 * index with setSelectedPosition. The setter does not redraw anything, so the new highlight
 * appears only when rows are next drawn.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvirex.takenmate.modules.StringPair;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class CampaignListAdapter extends BaseAdapter {


    Context context;
    List<StringPair> items;
    LayoutInflater inflater;

    /**
     * Index of the highlighted row, where -1 means none. Until the setter is called it holds
     * Java's default of 0, which getView treats as a real row.
     */
    int selectedPosition;

    public CampaignListAdapter(Context context, List<StringPair> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so no highlight
        // from an earlier row can carry over.
        View view = inflater.inflate(R.layout.choose_campaign_item,null);
        TextView lblName = view.findViewById(R.id.lbl_name);
        lblName.setText(items.get(position).getSecond());
        if (selectedPosition != -1 && selectedPosition == position) {
            lblName.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
