/*
 * Offers a choice between a vouch invitation and a download invitation and opens
 * InviteMessageFragment in the chosen mode. The promo code and contact list arrive as arguments in
 * onCreateView and are forwarded unchanged together with the mode flag.
 */
package com.talvirex.takenmate.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.modules.MediaTrack;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

import java.io.Serializable;
import java.util.List;

public class InviteOptionsFragment extends ActionBarFragment implements
		View.OnClickListener {
	TextView vouchButton, downloadButton;
	View rootView;
	Activity activity;
	String promoCode;
	List<MediaTrack> contacts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_invite_options, container,
				false);

		activity = getActivity();

		bindViews(rootView);

		if (getArguments() != null) {
			// Both values stay null if the fragment has no arguments, and they are then forwarded
			// as null.
			promoCode =  getArguments().getString("promoCode");
			contacts = (List<MediaTrack>) getArguments().getSerializable("contact_list");
		}

		return rootView;
	}

	private void bindViews(View view) {

		vouchButton = (TextView) view.findViewById(R.id.textViewVouch);
		vouchButton.setOnClickListener(this);
		downloadButton = (TextView) view.findViewById(R.id.textViewAppDownload);
		downloadButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickId) {

		switch (clickId.getId()) {
			case R.id.textViewVouch:
				openInviteMessage(true);
				break;
			case R.id.textViewAppDownload:
				openInviteMessage(false);
				break;
		}
	}

	private void openInviteMessage(boolean isVouchMode) {
		Bundle data = new Bundle();
		// The keys must match the ones InviteMessageFragment reads: invite_option_vouch sets its
		// mode, promoCode fills #PROMOCODE# and contact_list holds the recipients.
		data.putString("promoCode", promoCode);
		data.putBoolean("invite_option_vouch", isVouchMode);
		data.putSerializable("contact_list", (Serializable) contacts);

		((MainActivity) activity).replaceFragment(InviteMessageFragment.class,true, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the view hierarchy, drops the reference and asks for a garbage collection.
		DialogUtils.recycleView(rootView);
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}
}
