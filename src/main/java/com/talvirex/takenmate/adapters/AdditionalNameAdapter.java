/*
 * Shows a list of strings in dialog rows, one row per entry of the list given to the constructor.
 * getView reuses a recycled row when the list view passes one in and takes its cached view holder
 * from the tag. Otherwise it inflates a new row and attaches a holder, so findViewById runs once
 * per row. Only the text is set on each bind, and row colours stay as the layout defines them.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takenmatellc.takenmate.R;

import java.util.ArrayList;

public class AdditionalNameAdapter extends ArrayAdapter<String> {
    Context context;
    int highlightIndex;
    private int selectedPosition = -1;
    private ArrayList<String> items;


    public AdditionalNameAdapter(ArrayList<String> arrayList, Context context, int highlightIndex) {
        super(context, R.layout.dialog_cust_item_additional_name, arrayList);
        this.items = arrayList;
        this.context = context;
        this.highlightIndex = highlightIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String text = getItem(position);

        AdditionalNameViewHolder holder;

        View result;
        // Null means there is no recycled row, so a fresh one is inflated without attaching it to
        // the parent, because the list view adds it itself.
        if (convertView == null) {

            holder= new AdditionalNameViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_item_additional_name, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.txtView);
            holder.rootLayout = (LinearLayout) convertView;

            // Storing the holder as the tag is what lets the else branch find it again when this
            // row comes back recycled.
            convertView.setTag(holder);

        } else{
            holder = (AdditionalNameViewHolder) convertView.getTag();
            holder.rootLayout = (LinearLayout) convertView;
        }

        result = convertView;



        holder.textView.setText(text);

        return result;

    }

    private static class AdditionalNameViewHolder{
        TextView textView;
        LinearLayout rootLayout;

    }
}
