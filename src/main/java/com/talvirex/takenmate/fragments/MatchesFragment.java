package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

/**
 * The end of the compare walk: every possible match has been looked at. Search again goes back to
 * the login screen's search.
 */
public class MatchesFragment extends MenuScreenFragment implements View.OnClickListener {

    Activity activity;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_matches_end, container, false);
        configureActionBarDefaults("", R.drawable.action_header_icon, true);
        rootView.findViewById(R.id.btnSearchAgain).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSearchAgain) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("launchFragment", LoginFragment.class.getName());
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(rootView);
        rootView = null;
    }
}
