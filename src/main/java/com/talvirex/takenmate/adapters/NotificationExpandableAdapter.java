/*
 * Shows ContactInfo notifications in an ExpandableListView, grouped under date header strings. A
 * group position indexes groupTitles, and that title is the key into childrenByGroup for the
 * group's children, so getChild, getChildrenCount and getChildView all go through this two-step
 * lookup. Child rows take their time, text and icons from ContactInfo fields, and getWechat acts
 * as the type that chooses which images show. Header rows reformat the date and own an indicator
 * that expands or collapses the group directly on the list.
 */
package com.talvirex.takenmate.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.constants.DateUtils;
import com.talvirex.takenmate.modules.ContactInfo;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.talvirex.takenmate.widget.ProfileRoundedPictureView;
import com.takenmatellc.takenmate.R;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class NotificationExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * The order of this list defines the group positions. Each entry needs a key in
     * childrenByGroup, or the child lookups get a null list.
     */
    private List<String> groupTitles; // header titles
    // child data keyed by header title
    private Map<String, List<ContactInfo>> childrenByGroup;
    private String label;

    ImageLoader imageLoader;
    /**
     * Stored in each child row's tag so that recycled rows skip findViewById.
     */
    public static class ChildViewHolder {
        TextView titleText;
        TextView messageText;
        ImageView iconImage;
        ProfileRoundedPictureView profileImage;
        TextView timeText;
        ImageView voucherImage;
        CircleImageView circleImage;
    }

    public static class GroupViewHolder {
        TextView groupTitle;
        ImageView indicator;
    }

    public NotificationExpandableAdapter(Context context, List<String> listDataHeader,
                                         Map<String, List<ContactInfo>> listChildData) {
        this.groupTitles = listDataHeader;
        this.childrenByGroup = listChildData;
        this.context = context;
        this.label = label;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Position maps to title, then title to that group's list. For example, groupPosition 1
        // reads the second title and returns the element at childPosititon from the list stored
        // under it.
        return this.childrenByGroup.get(this.groupTitles.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        final ContactInfo item = (ContactInfo) getChild(groupPosition, childPosition);

        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // views are cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.notification_adapter_chat_child_row_me, null, false);
            holder = new ChildViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.messageText = (TextView) convertView.findViewById(R.id.txtMsg);
            holder.timeText = (TextView) convertView.findViewById(R.id.txtTime);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.img);
            holder.voucherImage = (ImageView) convertView.findViewById(R.id.imgVouchGreen);
            holder.profileImage = (ProfileRoundedPictureView) convertView.findViewById(R.id.userImg);
            holder.circleImage = (CircleImageView) convertView.findViewById(R.id.circleImageView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // getWebsite holds the timestamp. It is parsed with a pattern that treats the trailing Z
        // as a literal character and shown as relative time by AppUtils.getTimeAgo.
        String date = item.getWebsite();
        Date d = DateUtils.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        holder.timeText.setText(AppUtils.getTimeAgo(context, d.getTime()));
        holder.titleText.setText(item.getLandline());
        holder.messageText.setText(item.getTypeLabel());
        // Each visibility that the branches below change is reset here first, because a recycled
        // row may still carry the settings of another notification type.
        holder.profileImage.setVisibility(View.VISIBLE);
        holder.circleImage.setVisibility(View.GONE);

        // getWechat selects the picture. "search" and "anonymous" show the default profile icon.
        // "score" and "SecondaryNetwork" swap in the circle image with a fixed drawable. Any other
        // value loads the profile picture for getRemark. Both profile cases use the green border
        // with width 8.
        if("search".equals(item.getWechat()) || "anonymous".equals(item.getWechat()) ) {
            holder.profileImage.setDefaultProfileIcon();
            holder.profileImage.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.profile_image_border_green), 8);
        }else if("score".equals(item.getWechat())) {
            holder.profileImage.setVisibility(View.GONE);
            holder.circleImage.setVisibility(View.VISIBLE);
            holder.circleImage.setImageResource(R.drawable.noti_up_arrow);
        }else if("SecondaryNetwork".equals(item.getWechat())) {
            holder.profileImage.setVisibility(View.GONE);
            holder.circleImage.setVisibility(View.VISIBLE);
            holder.circleImage.setImageResource(R.drawable.noti_alert);
        } else {
            holder.profileImage.setProfileId(item.getRemark());
            holder.profileImage.setImageBorderColorAndWidth(ContextCompat.getColor(context, R.color.profile_image_border_green), 8);
        }


        // Only "crimeinfo" gets the devil icon; every other type gets the angel icon.
        if("crimeinfo".equals(item.getWechat())) {
            holder.iconImage.setImageResource(R.drawable.ic_devil);
        } else {
            holder.iconImage.setImageResource(R.drawable.ic_angel);
        }

        // Hidden by default and shown only for "vouch", so a recycled row never keeps a stale
        // badge.
        holder.voucherImage.setVisibility(View.GONE);
        if("vouch".equals(item.getWechat())) {
            holder.voucherImage.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same title-keyed lookup as getChild, so it needs the same map entry.
        return this.childrenByGroup.get(this.groupTitles.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosititon) {
        return this.groupTitles.get(groupPosititon);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // The cast relies on the adapter being attached to an ExpandableListView, which the expand
        // and collapse calls below need.
        final ExpandableListView listView = (ExpandableListView) parent;
        final String headerTitle = (String) getGroup(groupPosition);
        final GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.notification_adapter_chat_header_row, parent, false);
            holder = new GroupViewHolder();
            holder.groupTitle = (TextView) convertView.findViewById(R.id.lblListHeader);
            holder.indicator = (ImageView) convertView.findViewById(R.id.imgopnclose);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Titles are stored as yyyy-MM-dd and shown as MM/dd/yy; the raw title remains the map
        // key.
        String str = DateUtils.reformatDate(headerTitle, "yyyy-MM-dd", "MM/dd/yy");
        holder.groupTitle.setText(str);

        // The icon is chosen from the list's actual expanded state on each bind.
        if (listView.isGroupExpanded(groupPosition)) {
            holder.indicator.setImageResource(R.drawable.ic_collaps);
        } else {
            holder.indicator.setImageResource(R.drawable.ic_expand);
        }

        // A new listener is set on every bind, so a recycled header acts on the group it now
        // shows. The icon is updated at once along with the toggle.
        holder.indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroup(groupPosition);
                    holder.indicator.setImageResource(R.drawable.ic_expand);
                } else {
                    listView.expandGroup(groupPosition);
                    holder.indicator.setImageResource(R.drawable.ic_collaps);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
