/*
 * Builds menu rows that pair labels[i] with the icon resource icons[i]. The row count comes from
 * labels, so icons has to be index-aligned with labels and at least as long. Row views keep their
 * view holder in the tag, so findViewById runs only when a row is first inflated.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.takenmatellc.takenmate.R;

import java.util.List;

public class IconMenuAdapter extends BaseAdapter {

    Context context;
    List<Integer> icons;
    List<String> labels;
    /**
     * Overwritten on every getView call, so it only refers to the holder of the row bound most
     * recently.
     */
    MenuViewHolder holder;



    public IconMenuAdapter(Context context, List<String> labels, List<Integer> icons) {
        this.context = context;
        this.icons = icons;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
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

        View convert_view = convertView;

        if (convert_view == null) {

            LayoutInflater inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convert_view = inflator.inflate(R.layout.custom_list_menu_item, parent,
                    false);
            holder = new MenuViewHolder();
            holder.labelView = (TextView) convert_view.findViewById(R.id.txt_item);
            holder.iconView = (ImageView) convert_view.findViewById(R.id.imageMenuIcon);
            convert_view.setTag(holder);


        } else {
            // A recycled row already carries its holder, so no lookups are repeated.
            holder = (MenuViewHolder) convert_view.getTag();
        }

        String label = labels.get(position);
        holder.labelView.setText(label);
        // The value is a drawable resource id, so it is set by resource rather than as a bitmap.
        holder.iconView.setImageResource(icons.get(position));


        return convert_view;
    }

    static class MenuViewHolder {
        TextView labelView;
        ImageView iconView;


    }



}
