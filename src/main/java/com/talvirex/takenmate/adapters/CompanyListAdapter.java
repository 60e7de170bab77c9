/*
 * Feeds a RecyclerView with one row per ProfileInfo, using either a compact or a full row layout.
 * The choice is made once, in the constructor. onCreateViewHolder inflates the chosen layout, and
 * CompanyViewHolder looks up its image view and three text views. onBindViewHolder fills those
 * views from the record at the row's position and hands the record's getId() value to the shared
 * ImageLoader as the image address.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.modules.ProfileInfo;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class CompanyListAdapter extends RecyclerView.Adapter<CompanyListAdapter.CompanyViewHolder> {

    private List<ProfileInfo> companies;
    Context context;
    ImageLoader imageLoader;
    /**
     * Fixed for the adapter's whole life, so every row uses the same layout and no view types are
     * needed.
     */
    boolean compact = false;

    public CompanyListAdapter(Context context, List<ProfileInfo> companies, boolean compactlist) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        this.companies = companies;
        this.compact = compactlist;
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (compact) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.linkdin_companies_list_item_small, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.linkdin_companies_list_item, parent, false);
        }
        return new CompanyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CompanyViewHolder holder, final int position) {
        final ProfileInfo company = companies.get(position);
        holder.title.setText(company.getTitle());
        holder.company.setText(company.getCompanyName());
        // Builds the third text line from up to three parts. For example, start date "2015",
        // website "2018" and bio "Engineer" give "2015 - 2018 . Engineer". With a null start date
        // only " . Engineer" remains, and the line is empty when the bio is also null.
        String duration = "";
        if (company.getStartDate() != null && company.getWebsite() != null) {
            duration = company.getStartDate() + " - " + company.getWebsite();
        }
        if (company.getBio() != null)
            duration = duration + " . " + company.getBio();
        holder.duration.setText(duration);
        // The record's getId() value is what gets loaded into the photo view, using the company
        // image options.
        imageLoader.displayImage(company.getId(), holder.photo, DialogUtils.companyImageOptions());
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows nothing instead of throwing.
        return companies == null ? 0 : companies.size();
    }

    public class CompanyViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        TextView title;
        TextView company;
        TextView duration;

        public CompanyViewHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.imageView);
            title = (TextView) view.findViewById(R.id.txtTitle);
            company = (TextView) view.findViewById(R.id.txtCompany);
            duration = (TextView) view.findViewById(R.id.txtDuration);
        }
    }
}
