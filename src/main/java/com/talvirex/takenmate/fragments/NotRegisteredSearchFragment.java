/*
 * Shows the result screen for a search that found no registered user: a placeholder logo, a toast
 * saying nothing was found, and an invite link. The user is read from AppPrefs when the view is
 * built, and its auth token decides both the action-bar setup and what tapping the invite link
 * does. With a token, a popup lists invite channels (SMS, email, contacts); without one, a confirm
 * dialog offers login or registration. The popup is kept in menuPopup so onResume and
 * onDestroyView can dismiss it.
 */
package com.talvirex.takenmate.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvirex.takenmate.LoginActivity;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.adapters.DialogItemAdapter;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.contacts.InviteSingleFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.menu.OptionSelectListener;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.promoter.PromoterMainFragment;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.AppUtils;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;

public class NotRegisteredSearchFragment extends ActionBarFragment implements View.OnClickListener {

	View rootView;
	Activity hostActivity;
	Dialog progressDialog;
	CircleImageView logoImage;
	TextView inviteToJoinText, userNameText;
	/**
	 * Holds the invite popup while it exists; it is created anew on each tap of the invite link
	 * and cleared in onDestroyView.
	 */
	PopupWindow menuPopup = null;
	/**
	 * Invisible anchor that positions the invite popup as a drop-down.
	 */
	View anchorView;
	/**
	 * Snapshot of the stored user taken in onCreateView; onClick and the invite actions read this
	 * copy, not AppPrefs.
	 */
	User user;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_single_search_not_register, container, false);
		hostActivity = getActivity();
		// The action bar is first set with the third flag false, then set again with it true below
		// if a logged-in user is stored.
		configureActionBarFlat("", R.drawable.action_header_icon, false, true, true);
		progressDialog = DialogUtils.createProgressDialog(hostActivity, "", hostActivity.getResources().getString(R.string.alert_please_wait), false);
		// Views are wired only while the fragment is attached, so rootView may come back without
		// listeners.
		if(hostActivity != null && isAdded()){
			user = AppPrefs.getUser();
			// A user counts as logged in only when both the user and its auth token are non-null;
			// onClick repeats this test.
			if(user != null && user.getAuthToken() != null)
				configureActionBarFlat("", R.drawable.action_header_icon, true, true, true);
			initViews(rootView);
		}
		return rootView;
	}

	/*************************************************************************************
	 *	This method is used to initialize the views used in this class
	 * 	Find view by id using RootView object
	 * 	Set onClick Listener
	 * 	@param rootView2		root view of this fragment
	 ************************************************************************************/

	private void initViews(View rootView2) {
		
		// The toast fires every time the view is created, including on return from the back stack.
		DialogUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.search_not_found));
			
		logoImage = (CircleImageView) rootView2.findViewById(R.id.img_logo);
		logoImage.setImageResource(R.drawable.not_register_user_icon);
		logoImage.setBorderColor(ContextCompat.getColor(hostActivity, R.color.profile_image_border_yellow));
		logoImage.setBorderWidth(10);
		logoImage.setVisibility(View.VISIBLE);
		inviteToJoinText = (TextView) rootView2.findViewById(R.id.txtInviteToJoin);
		userNameText = (TextView) rootView2.findViewById(R.id.textViewUserName);
		anchorView = rootView2.findViewById(R.id.dummy_view);
		// Only the invite text gets a click listener, so onClick handles just that id.
		inviteToJoinText.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	// ============================================================
	//		LISTENERS
	// ============================================================

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {

		inflater.inflate(R.menu.menu_main, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.action_menu:
			// The chosen option is forwarded to the LoginActivity handler when hosted there, and
			// to the MainActivity handler otherwise.
			DialogUtils.showMenu(hostActivity, this, new OptionSelectListener() {

				@Override
				public void onOptionSelected(int position, String value) {

					if(hostActivity instanceof LoginActivity)
						DialogUtils.selectLoginItem((LoginActivity)hostActivity, position, value);
					else
						DialogUtils.selectMainItem((MainActivity)hostActivity, position, value);
				}	
			});
			break;

		case android.R.id.home:
			// Up navigation pops this fragment inside LoginActivity but closes the whole host
			// activity anywhere else.
			if(hostActivity instanceof LoginActivity)
				((LoginActivity) hostActivity).popFragment();
			else
				hostActivity.finish();
			break;
		}
		// The superclass result is returned even for handled items.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.txtInviteToJoin:
			// Logged-in users get the channel popup; everyone else gets the register prompt.
			if(user != null && user.getAuthToken() != null && isAdded()){
				if(isAdded())
					showInviteOptions();
			}else{
				DialogUtils.showConfirmDialog(hostActivity, hostActivity.getResources().getString(R.string.to_register_msg), 
						hostActivity.getResources().getString(R.string.btn_login_register), hostActivity.getResources().getString(R.string.btn_cancel), 
						new ConfirmListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						
						dialog.dismiss();
						// Confirming swaps in LoginFragment only under LoginActivity; in any other
						// host the dialog just closes.
						if(hostActivity instanceof LoginActivity)
							((LoginActivity) hostActivity).replaceFragment(LoginFragment.class, false, null);
						
					}
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).show();
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Closes the popup left open before an SMS, email or contact screen was launched, so it is
		// not shown again on return.
		if (menuPopup != null) 
			menuPopup.dismiss();
	}
	
	
	/*************************************************************
	 *  Invite Choice
	 *************************************************************/
	
	private void showInviteOptions() {
		
		LayoutInflater layoutInflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = layoutInflater.inflate(R.layout.new_custom_list_dialog,null);  
		final ListView lv = (ListView) view.findViewById(R.id.list_view);
		// Insertion order fixes the click positions: 0 is the header, 1 is SMS, 2 is email, 3 is
		// contacts, and 4 is cancel.
		ArrayList<String> itemList = new ArrayList<String>();
		itemList.add(hostActivity.getResources().getString(R.string.send_invite_by));
		itemList.add(hostActivity.getResources().getString(R.string.by_text_message));
		itemList.add(hostActivity.getResources().getString(R.string.by_text_email));
		itemList.add(hostActivity.getResources().getString(R.string.by_text_contact));
		itemList.add(hostActivity.getResources().getString(R.string.cancel_invite));
		lv.setAdapter(new DialogItemAdapter(itemList, hostActivity, 4));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				int positionTwo = position;
				
				// Header and cancel rows change no highlight; for example, position 4 dismisses
				// the popup and position 0 does nothing.
				if(positionTwo == 0 || positionTwo == 4){
					if(positionTwo == 4)
			        	menuPopup.dismiss();
					return;
				}
				
				// Resets rows 1 to childCount minus 2 to white with blue text; with all five rows
				// visible, that is children 1 to 3. Index uses visible children, not adapter
				// positions.
				for (int index = 1; index < parent.getChildCount()-1; index++) {
					LinearLayout  tempParent    = (LinearLayout) parent.getChildAt(index);
					TextView tempTextVIew  		= (TextView) tempParent.findViewById(R.id.txtView);
					tempTextVIew.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_white));
					tempTextVIew.setTextColor(ContextCompat.getColor(activity, R.color.dialog_blue));
				}
				
				// Then inverts the tapped row so it alone shows as selected.
				LinearLayout linearLayout = (LinearLayout) view;
				TextView txtView = (TextView) linearLayout.findViewById(R.id.txtView);
				txtView.setBackgroundColor(ContextCompat.getColor(activity, R.color.dialog_blue));
				txtView.setTextColor(ContextCompat.getColor(activity, R.color.dialog_white));
				
				if (positionTwo == 1) {
					DialogUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.not_register_invite_via_sms));
					// SMS and email invites carry the user's promo code and nickname; email also
					// passes email and last name.
					AppUtils.shareInviteBySms(hostActivity, "", user.getPromoCode(), user.getNickname());
				} else if(positionTwo == 2) {
					DialogUtils.showToast(hostActivity, hostActivity.getResources().getString(R.string.not_register_invite_via_email));
					AppUtils.shareInviteByEmail(hostActivity, "", user.getPromoCode(), user.getNickname(), user.getEmail(), user.getLastName());
				} else if(positionTwo == 3) {
					// Share By Contact
					launchInviteScreen();
		        	
			    }
			}
		});
		// The last argument makes the popup focusable, so it takes key and touch events ahead of
		// the fragment.
		menuPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setTouchable(true);
        // Giving the popup a background lets outside touches dismiss it on older Android releases.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.showAsDropDown(anchorView);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
            }
        });

        // Focus is set again after showing, and update() applies the change to the popup already
        // on screen.
        menuPopup.setFocusable(true);
        menuPopup.update();
	}
	
	/**
	 * Launch Invite Screen
	 */
	private void launchInviteScreen(){
		
		// Nothing is launched when the phone number is set but empty
		if(user.getPromoCode() != null && TextUtils.isEmpty(user.getPromoCode())){
    		// Only a non-null empty promo code stops here; a null code still goes on to the invite
    		// screen.
    		return;
    	}
		
		// Inside MainActivity the invite screen replaces the current fragment. Elsewhere
		// MainActivity is started with extras asking it to open InviteSingleFragment.
		if (hostActivity instanceof MainActivity)
			((MainActivity)hostActivity).replaceFragment(InviteSingleFragment.class, true, null);
		else{
			Bundle bundle = new Bundle();
			// The bundle asks MainActivity to open the invite screen rather than the ranking
			// screen, and is stored under AppConstants.bundleKey.
			bundle.putBoolean("launch_ranking_Fragment", false);
			bundle.putBoolean("launch_invite_Fragment", true);
			
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("launchFragment", InviteSingleFragment.class.getName());
			intent.putExtra(AppConstants.bundleKey, bundle);
			activity.startActivity(intent);
		}
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroyView() {
	
		super.onDestroyView();
		// Releases the view tree, the dialog and the popup so none outlives the fragment's view;
		// the GC calls only request a collection.
		DialogUtils.recycleView(rootView);
		progressDialog = null;
		if (menuPopup != null)
			menuPopup.dismiss();
		menuPopup = null;
		rootView = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

}
