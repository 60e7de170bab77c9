/*
 * Shows one line per string in a recycler list, formatted with either the studied or the works
 * string resource. The choice is made once, by the constructor flag. The caller supplies the row
 * layout, which must contain a TextView with id txtSchool. A null list counts as empty.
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

public class ProfileHistoryAdapter extends RecyclerView.Adapter {


    Context context;
    private List<String> items;
    int layoutResId;
    boolean studied;



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProfileHistoryViewHolder)holder, position);
    }



    public ProfileHistoryAdapter(Context context, List<String> items, int layoutResId, boolean studied){
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        this.studied = studied;
    }


    public ProfileHistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType){
        // Uses the caller's layout, so the holder's lookup of txtSchool depends on that layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ProfileHistoryViewHolder(view);
    }

    public void bindItem(ProfileHistoryViewHolder vh, int position){
        String item = items.get(position);

        if(studied) {

            // The item is the format argument, so each row reads the chosen sentence with the item
            // substituted in.
            vh.schoolView.setText(context.getResources().getString(R.string.text_profile_studied, item));
        } else{
            vh.schoolView.setText(context.getResources().getString(R.string.text_profile_works, item));
        }
    }

    @Override
    public int getItemCount() {
        // Reporting zero rows for a null list keeps bindItem from reading it.
        if (items == null){
            return 0;
        } else {
            return items.size();
        }
    }

    public class ProfileHistoryViewHolder extends RecyclerView.ViewHolder{

        TextView schoolView;

        public ProfileHistoryViewHolder(View itemView) {
            super(itemView);

            schoolView = (TextView) itemView.findViewById(R.id.txtSchool);
        }
    }

}
