/*
 * Shows the confirmation screen after a promo code is accepted, with two links into the host
 * MainActivity: one opens the profile pager, the other the invite screen. The action bar's home
 * button returns to the promoter main fragment. The menu button opens the shared main menu when
 * the stored user has sponsor vouches. The host is cast to MainActivity for every navigation, so
 * this fragment must be attached to that activity.
 */
package com.talvirex.takenmate.promoter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.constants.FontStyle;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.takenmatellc.takenmate.R;

public class PromoterSuccessFragment extends ActionBarFragment implements View.OnClickListener {

	View rootView;
	TextView viewProfileView, inviteFriendsView;
	User user;
	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because the click and menu handlers cast it to MainActivity for navigation.
		activity = getActivity();
		user = AppPrefs.getUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_promoter_success_splash, container, false);
		configureActionBarFlat("", R.drawable.login_action_header_icon, true, true, true);
		bindViews(rootView);
		return rootView;
	}

	private void bindViews(View rootView) {
		viewProfileView = (TextView) rootView.findViewById(R.id.textViewViewProfile);
		inviteFriendsView = (TextView) rootView.findViewById(R.id.textViewInviteFriends);
		viewProfileView.setOnClickListener(this);
		inviteFriendsView.setOnClickListener(this);

		applyFonts();
	}

	private void applyFonts() {
		DialogUtils.applyFont(activity, viewProfileView, FontStyle.ANDES_REGULAR);
		DialogUtils.applyFont(activity, inviteFriendsView, FontStyle.ANDES_REGULAR);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.textViewViewProfile:
				Bundle b = new Bundle();
				b.putBoolean("intent_search_user", false);
				((MainActivity) activity).replaceFragment(ProfilePagerFragment.class, false, b);
				break;
			case R.id.textViewInviteFriends:
				Bundle b1 = new Bundle();
				b1.putBoolean("launch_invite_Fragment", true);
				((MainActivity) activity).replaceFragment(InviteSingleFragment.class, false, b1);
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				((MainActivity) activity).replaceFragment(PromoterMainFragment.class, false, null);
				break;
			case R.id.action_menu:
				// Without sponsor vouches on the stored user, the menu tap does nothing.
				if (user != null && user.getSponsorVouches() != null) {
					DialogUtils.showMenu(activity, this, new OptionSelectListener() {

						@Override
						public void onOptionSelected(int from, String action) {
							DialogUtils.selectMainItem(((MainActivity) activity), from, action);

						}
					});
				}
				break;
		}

		// Returns false for every item, including the two it handles, so the selection is reported
		// as not consumed.
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Recycles the inflated views and drops the reference so the layout can be collected once
		// the view is gone, then asks the runtime for a garbage collection.
		DialogUtils.recycleView(rootView);
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	};
}
