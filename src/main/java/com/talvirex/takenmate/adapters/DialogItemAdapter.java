/*
 * Shows strings in a dialog list with two styles. The first row and the row at highlightIndex get
 * a grey background with dark text, and all other rows get white with blue text. Rows and their
 * view holders are reused through the view tag, so each recycled row is restyled on every bind.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takenmatellc.takenmate.R;

import java.util.ArrayList;

public class DialogItemAdapter extends ArrayAdapter<String> {
    Context context;
    int highlightIndex;
    private int selectedPosition = -1;
    private ArrayList<String> items;


    public DialogItemAdapter(ArrayList<String> arrayList, Context context, int highlightIndex) {
        super(context, R.layout.dialog_cust_item, arrayList);
        this.items = arrayList;
        this.context = context;
        this.highlightIndex = highlightIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String text = getItem(position);

        DialogItemViewHolder holder;

        View result;
        if (convertView == null) {

            holder= new DialogItemViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cust_item, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.txtView);
            holder.rootLayout = (LinearLayout) convertView;

            // The tag lets the else branch get this holder back when the row is recycled.
            convertView.setTag(holder);

        } else{
            holder = (DialogItemViewHolder) convertView.getTag();
            holder.rootLayout = (LinearLayout) convertView;
        }

        result = convertView;

        // Row 0 is always highlighted, whatever highlightIndex is, so highlightIndex 3 greys rows
        // 0 and 3. An index of -1 or one past the end highlights only row 0.
        if(position == 0 || position == highlightIndex) {
            holder.textView.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_light_grey));
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.dialog_dark_grey));
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_light_grey));
        } else {
            holder.textView.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_white));
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.dialog_blue));
            holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_white));
        }

        holder.textView.setText(text);

        return result;

    }

    private static class DialogItemViewHolder{
        TextView textView;
        LinearLayout rootLayout;

    }
}
