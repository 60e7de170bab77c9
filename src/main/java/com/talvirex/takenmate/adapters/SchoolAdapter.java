/*
 * Shows each string unchanged, one per row, in a layout supplied by the caller that must contain a
 * TextView with id txtSchool. A null list counts as empty, so no rows are bound.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.takenmatellc.takenmate.R;

import java.util.List;

public class SchoolAdapter extends RecyclerView.Adapter {


    Context context;
    private List<String> items;
    int layoutResId;



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSchoolViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SchoolViewHolder)holder, position);
    }



    public SchoolAdapter(Context context, List<String> items, int layoutResId){
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }


    public SchoolViewHolder createSchoolViewHolder(ViewGroup parent, int viewType){
        // Inflates the caller's layout, which is why the holder depends on the txtSchool id being
        // in it.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new SchoolViewHolder(view);
    }

    public void bindItem(SchoolViewHolder vh, int position){
        String item = items.get(position);

        vh.schoolView.setText(item);
    }

    @Override
    public int getItemCount() {
        // Zero rows for a null list means bindItem is never called on it.
        if (items == null){
            return 0;
        } else {
            return items.size();
        }
    }

    public class SchoolViewHolder extends RecyclerView.ViewHolder{

        TextView schoolView;

        public SchoolViewHolder(View itemView) {
            super(itemView);

            schoolView = (TextView) itemView.findViewById(R.id.txtSchool);
        }
    }

}
