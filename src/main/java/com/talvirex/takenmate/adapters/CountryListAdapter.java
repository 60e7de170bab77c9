/*
 * Shows a selectable list of ServerInfo entries, each named by its address and shown with a flag
 * image that the shared image loader fetches from a path built from its description. Selection
 * lives in each entry's enabled flag. A row click clears every flag, sets the clicked entry's
 * flag, tells the listener and redraws the list, so exactly one row is highlighted after any
 * click. The click listener has to be set before the user can tap a row.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.modules.ServerInfo;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter {

    public interface OnCountryClickListener{
        public void onCountryClick(View view, int position);
    }

    private List<ServerInfo> countries;
    private OnCountryClickListener listener;
    Context context;
    ImageLoader imageLoader;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCountryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountry((CountryListAdapter.CountryViewHolder)holder, position);
    }



    public CountryListAdapter(Context context, List<ServerInfo> countries){
        this.countries = countries;
        this.context = context;
        // Universal Image Loader's singleton has to be initialised elsewhere before displayImage
        // is called, or that call fails.
        imageLoader = ImageLoader.getInstance();
    }

    public void setOnCountryClickListener(OnCountryClickListener listener){
        this.listener = listener;
    }

    public CountryViewHolder createCountryViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_list_item, parent, false);
        return new CountryViewHolder(view);
    }

    public void bindCountry(CountryViewHolder vh, int position){
        ServerInfo country = countries.get(position);
        vh.nameView.setText(country.getAddress());
        // The entry's description is appended to a fixed base address to form the flag image
        // location.
        imageLoader.displayImage("https://s3-us-west-1.amazonaws.com/cdn.example/" + country.getDescription(), vh.flagView,
                DialogUtils.flagImageOptions());

        // The else branch clears the background, with resource 0 meaning none, so a recycled row
        // does not keep an earlier row's highlight.
        if (country.isEnabled()){
            vh.rootLayout.setBackgroundResource(R.color.blue_selected);
        } else{
            vh.rootLayout.setBackgroundResource(0);
        }


    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView;
        ImageView flagView;
        RelativeLayout rootLayout;

        public CountryViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textViewCountryName);
            flagView = (ImageView) itemView.findViewById(R.id.imageViewCountry);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutCountry);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Clearing every flag first is what keeps the selection to a single entry.
            for(int i = 0; i < countries.size(); i++){
                countries.get(i).setEnabled(false);
            }
            countries.get(getAdapterPosition()).setEnabled(true);

            listener.onCountryClick(v, getAdapterPosition());
            // A full redraw is needed because both the previously highlighted row and the new one
            // change.
            CountryListAdapter.this.notifyDataSetChanged();
        }
    }

}
