/*
 * Supplies spinner rows, each showing one string of the given array. getView inflates a new row on
 * every call rather than reusing the passed view. getItem and getItemId return null and 0, so
 * callers work with positions into the array.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.takenmatellc.takenmate.R;

public class FbLikeSpinnerAdapter extends BaseAdapter {
    Context context;
    String[] items;
    LayoutInflater inflater;

    public FbLikeSpinnerAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflating without a parent means layout parameters on the row's root element are not
        // applied.
        View dropdownView = inflater.inflate(R.layout.fb_like_spinner_item, null);

        TextView textView = (TextView) dropdownView.findViewById(R.id.textView);

        textView.setText(items[i]);

        return dropdownView;
    }

}
