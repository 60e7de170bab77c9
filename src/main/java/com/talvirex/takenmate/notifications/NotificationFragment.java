package com.talvirex.takenmate.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talvirex.takenmate.adapters.NotificationExpandableAdapter;
import com.talvirex.takenmate.constants.DateUtils;
import com.talvirex.takenmate.database.NotificationDao;
import com.talvirex.takenmate.fragments.MenuScreenFragment;
import com.talvirex.takenmate.modules.ContactInfo;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The notifications stored in notification_table, one group per day, newest first.
 */
public class NotificationFragment extends MenuScreenFragment {

    Activity activity;
    View rootView;
    ExpandableListView listView;
    TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification_days, container, false);
        configureActionBarDefaults(getResources().getString(R.string.notifications), R.drawable.action_header_icon, true);
        listView = (ExpandableListView) rootView.findViewById(R.id.notificationList);
        emptyText = (TextView) rootView.findViewById(R.id.txtNoNotifications);
        showNotifications();
        return rootView;
    }

    private void showNotifications() {
        List<ContactInfo> notifications = new NotificationDao(activity).getNotifications();
        // The rows come newest first, so the days are added newest first too.
        Map<String, List<ContactInfo>> byDay = new LinkedHashMap<>();
        for (ContactInfo notification : notifications) {
            String created = notification.getWebsite();
            if (DateUtils.parseDate(created, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") == null) {
                continue;
            }
            String day = created.substring(0, 10);
            if (!byDay.containsKey(day)) {
                byDay.put(day, new ArrayList<ContactInfo>());
            }
            byDay.get(day).add(notification);
        }
        List<String> days = new ArrayList<>(byDay.keySet());
        listView.setAdapter(new NotificationExpandableAdapter(activity, days, byDay));
        for (int i = 0; i < days.size(); i++) {
            listView.expandGroup(i);
        }
        emptyText.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(rootView);
        rootView = null;
    }
}
