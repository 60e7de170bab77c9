/*
 * Shows one user's Spotify card inside the profile pager. Fragment arguments set the displayed
 * user and the flags; refreshView then picks a profile image and one of three layouts, and
 * bindSpotifyAccount shows the account name and follower count. refreshView also re-registers
 * click listeners and applies the minimize styling last. The no-account panel and the scroll view
 * swap visibility, and the panel's height is changed to match. onStart redraws the signed-in
 * user's card every time, onResume redraws it only once Spotify is linked, and onActivityResult
 * redraws after an OK result for code 167.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirex.takenmate.MainActivity;
import com.talvirex.takenmate.SocialConnectActivity;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.modules.LinkItem;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

public class SpotifyProfileFragment extends ActionBarFragment implements View.OnClickListener{

	/**
	 * The host activity. It is used for resources and dialogs, and cast to MainActivity when
	 * opening settings.
	 */
	Context context;
	LinearLayout minimizeLayout, noAccountLayout;
	View backgroundView, linkNowLayout;
	RelativeLayout mainLayout;
	ImageView minimizeButton,linkIcon, spotifyIcon;
	CircleImageView profileImage;
	ImageView linkedinIcon,linkedinText;
	TextView linkNowButton, followersText;
	AppEventsLogger eventsLogger;
	User currentUser,displayedUser;
	String facebookId;
	/**
	 * Stored social settings of the signed-in user. They are loaded only when isSearchUser is
	 * true, and are null otherwise.
	 */
	SettingsFlags linkedAccount;
	private TextView userNameText, linkAccountMessage;
	ImageLoader imageLoader;
	Bundle arguments;
	View rootView,greyView;
	NestedScrollView scrollView;

	/**
	 * isSearchUser has no initializer here, so it is false until onCreateView reads the arguments.
	 * expireDialogShown limits the expired-token dialog to once per instance.
	 */
	boolean maximized = false, isSearchUser,expireDialogShown;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		currentUser = AppPrefs.getUser();
        eventsLogger = AppEventsLogger.newLogger(context);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_spotify_profile, container, false);
		imageLoader = ImageLoader.getInstance();
		
		// Binding and state reading happen only with an attached context and arguments present;
		// otherwise the unbound layout is returned.
		if (context != null && isAdded() && getArguments() != null) {
			
			bindViews(rootView);
			arguments = getArguments();
			
			if(arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")){
				mainLayout.setPadding(0,0,0,0);
			}
			
			if (arguments.containsKey("intent_to_fb_id"))
			    facebookId = arguments.getString("intent_to_fb_id");
				
			// The flag is inverted from the argument: intent_search_user true means isSearchUser
			// false, and only the false-argument case loads the stored settings.
			if(arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user")) {
				isSearchUser = false;
			}else {
				isSearchUser = true;
                linkedAccount = AppPrefs.getSocialSettings();
			}

            if (arguments.containsKey("intent_user"))
                displayedUser = arguments.getParcelable("intent_user");
            else
                displayedUser = currentUser;
            
            if (arguments.containsKey("max_screen"))
                maximized = arguments.getBoolean("max_screen");
            
            // Runs last because it reads every field set above and every view bound by bindViews.
            refreshView();
        }
        
        return rootView;
    }
	
	 private void refreshView() {

         // bindViews already registers these listeners; setting them again on each redraw replaces
         // the same listener.
         linkNowButton.setOnClickListener(this);
         linkNowLayout.setOnClickListener(this);
         userNameText.setText(displayedUser.getName());

         // The large Spotify icon starts visible on each redraw, and every no-account branch below
         // hides it again.
         spotifyIcon.setVisibility(View.VISIBLE);

         if (!isSearchUser) {

			 // Image choice, checked in order. Not linked with at least one picture shows the
			 // first app picture. Linked and private passes an empty URL with the private options.
			 // Linked and public shows the Spotify account image. Anything else passes an empty
			 // URL with the normal options.
			 if (displayedUser.getSettingsFlags() != null && !displayedUser.getSettingsFlags().isSpotifyLinked() && displayedUser.getPictures() != null && displayedUser.getPictures().size() > 0) {
                 imageLoader.displayImage("https://images.example/appimage/userpics/" + displayedUser.getPictures().get(0), profileImage, DialogUtils.userImageOptions());
			 } else {
                 if (displayedUser.getSettingsFlags() != null && displayedUser.getSettingsFlags().isSpotifyLinked() && displayedUser.getSettingsFlags().isSpotifyPrivate())
                     imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
                 else {
                     if (displayedUser.getSettingsFlags() != null && displayedUser.getSettingsFlags().isSpotifyLinked() && !displayedUser.getSettingsFlags().isSpotifyPrivate())
                         imageLoader.displayImage(displayedUser.getSpotifyAccount().getImageUrl(), profileImage, DialogUtils.userImageOptions());
                     else
                         imageLoader.displayImage("", profileImage, DialogUtils.userImageOptions());
                 }
             }

             // Another user's card, decided from that user's own flags. Linked and public binds
             // the account with the link controls hidden. Linked but private shows the
             // request-public message. Otherwise the no-account message names the user.
             if (displayedUser.getSettingsFlags() != null && displayedUser.getSettingsFlags().isSpotifyLinked() && !displayedUser.getSettingsFlags().isSpotifyPrivate()) {

                 hideNoAccountLayout();
                 linkNowLayout.setVisibility(View.GONE);
                 linkNowButton.setVisibility(View.GONE);
                 bindSpotifyAccount(displayedUser.getSpotifyAccount());
                 linkAccountMessage.setText(context.getResources().getString(R.string.msg_user_linked_verified, ""));

             } else if (displayedUser.getSettingsFlags() != null && displayedUser.getSettingsFlags().isSpotifyLinked() && displayedUser.getSettingsFlags().isSpotifyPrivate()) {

                 showNoAccountLayout();
                 linkNowButton.setVisibility(View.GONE);
                 linkNowLayout.setVisibility(View.GONE);
                 linkIcon.setVisibility(View.GONE);
                 spotifyIcon.setVisibility(View.GONE);
                 linkNowButton.setText(context.getResources().getString(R.string.search_user_request_public));
                 linkAccountMessage.setText(context.getResources().getString(R.string.msg_search_user_request_public, displayedUser.getName(), context.getResources().getString(R.string.text_spotify)));

             } else {

                 showNoAccountLayout();
                 linkNowButton.setVisibility(View.GONE);
                 linkNowLayout.setVisibility(View.GONE);
                 spotifyIcon.setVisibility(View.GONE);
                 linkAccountMessage.setText(context.getResources().getString(R.string.msg_search_user_no_account_linked, displayedUser.getName(), context.getResources().getString(R.string.text_spotify)));

             }

         } else {
             // The signed-in user's card: the image follows linkedAccount, the stored settings, in
             // the same order as the branch for another user's card.
             if (linkedAccount != null && !linkedAccount.isSpotifyLinked() && displayedUser.getPictures() != null && displayedUser.getPictures().size() > 0)
                 imageLoader.displayImage("https://images.example/appimage/userpics/" + displayedUser.getPictures().get(0), profileImage, DialogUtils.userImageOptions());
             else if (linkedAccount != null && linkedAccount.isSpotifyLinked() && linkedAccount.isSpotifyPrivate())
                imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
			 else if (linkedAccount != null && linkedAccount.isSpotifyLinked() && !linkedAccount.isSpotifyPrivate())
				imageLoader.displayImage(displayedUser.getSpotifyAccount().getImageUrl(), profileImage, DialogUtils.userImageOptions());
			 else
				imageLoader.displayImage("", profileImage, DialogUtils.userImageOptions());

             // Linked and public binds the account. Linked but private offers a button to make the
             // account public. Anything else shows the link-now offer with the no-account message.
             if (linkedAccount != null && linkedAccount.isSpotifyLinked() && !linkedAccount.isSpotifyPrivate()) {

                 linkAccountMessage.setText(context.getResources().getString(R.string.msg_user_linked_verified, ""));
                 linkNowLayout.setVisibility(View.GONE);
                 linkNowButton.setVisibility(View.GONE);
                 hideNoAccountLayout();
                 bindSpotifyAccount(displayedUser.getSpotifyAccount());
             } else if (linkedAccount.isSpotifyLinked() && linkedAccount.isSpotifyPrivate()) {

                 showNoAccountLayout();
                 linkNowButton.setVisibility(View.VISIBLE);
                 linkNowLayout.setVisibility(View.VISIBLE);
                 spotifyIcon.setVisibility(View.GONE);
                 linkIcon.setVisibility(View.GONE);
                 linkAccountMessage.setText(context.getResources().getString(R.string.msg_logged_user_request_public, context.getResources().getString(R.string.text_spotify)));
                 linkNowButton.setText(context.getResources().getString(R.string.logged_user_request_public));

             } else {

                 showNoAccountLayout();
                 linkNowLayout.setVisibility(View.VISIBLE);
                 linkNowButton.setVisibility(View.VISIBLE);
                 spotifyIcon.setVisibility(View.GONE);
                 linkAccountMessage.setText(context.getResources().getString(R.string.msg_logged_user_no_account_linked, context.getResources().getString(R.string.text_spotify)));
                 linkNowButton.setText(context.getResources().getString(R.string.action_link_now, context.getResources().getString(R.string.text_spotify)));

             }
         }

        // Styling is applied after the content branches. A maximized card gets a flat colour and a
        // minimize icon; a minimized card gets a rounded drawable and a maximize icon.
        if(maximized) {
            minimizeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.spotify_bg));
            minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
        }
        else {
            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16)
                minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_spotify));
            else
                minimizeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_spotify));

            minimizeButton.setImageResource(R.drawable.maximize_icon);
        }

    }

    /**
     * The account must be non-null. A non-empty name replaces the shown name, and the follower
     * count is always written as plain decimal text, so 1250 shows as "1250".
     */
    private void bindSpotifyAccount(LinkItem spotifyAccount) {

		if (spotifyAccount.getName() != null && spotifyAccount.getName().length()>0) {
			userNameText.setText(spotifyAccount.getName());
		}
			followersText.setText(String.valueOf(spotifyAccount.getFollowers()));


	}

	/**
	 * The panel is stretched to fill its parent and the scroll view is hidden, so only the panel
	 * shows. invalidate follows the direct edit of the panel's layout params.
	 */
	private void showNoAccountLayout() {

        noAccountLayout.setVisibility(View.VISIBLE);
        noAccountLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        noAccountLayout.invalidate();
        scrollView.setVisibility(View.GONE);

	}

    /**
     * The panel stays visible but shrinks to wrap its content, and the scroll view is shown again,
     * so the verified message and the account details both appear.
     */
    private void hideNoAccountLayout() {

        noAccountLayout.setVisibility(View.VISIBLE);
        noAccountLayout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        noAccountLayout.invalidate();
        scrollView.setVisibility(View.VISIBLE);

    }

    /**
     * Must run before refreshView, which reads every view bound here.
     */
    private void bindViews(View view) {

        spotifyIcon = (ImageView) view.findViewById(R.id.spotifyLargeIcon);

		minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
		mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        userNameText = (TextView) view.findViewById(R.id.txtUserName);
		followersText = (TextView) view.findViewById(R.id.txtFollowersCount);

		backgroundView = view.findViewById(R.id.viewBg);
		greyView= view.findViewById(R.id.grey_view);
		linkedinIcon = (ImageView) view.findViewById(R.id.imgLinkdinIcon);
		linkedinText= (ImageView) view.findViewById(R.id.imgLinkdinText);

		noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
		linkNowLayout = view.findViewById(R.id.layLinkNow);
		linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);

		linkAccountMessage = (TextView) view.findViewById(R.id.textViewMsgLinkAccount);

		minimizeButton = (ImageView) view.findViewById(R.id.imgMinimiz);
		minimizeButton.setOnClickListener(this);

		profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
        linkIcon = (ImageView) view.findViewById(R.id.imgLinkIcon);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Both the button and its surrounding layout lead to the same handling. Own card not
            // linked starts the connect screen with 167. Own card linked but private opens
            // settings through MainActivity. Another user's card shows a toast.
            case R.id.btnLinkNow:
            case R.id.layLinkNow:

                if (isSearchUser && linkedAccount != null && !linkedAccount.isSpotifyLinked()) {
                    startConnectActivity("intent_request_code", 167);
                } else if (isSearchUser && linkedAccount != null && linkedAccount.isSpotifyLinked() && linkedAccount.isSpotifyPrivate()) {
                    if (context instanceof MainActivity)
                        ((MainActivity) context).replaceFragment(SettingsFragment.class, true, null);
                } else if (!isSearchUser) {
					DialogUtils.showToast(context, context.getResources().getString(R.string.search_user_request_public));
				}
                break;

            case R.id.imgMinimiz:
				// Let the parent pager switch between the minimized and full-screen card
				ProfilePagerFragment frgM = (ProfilePagerFragment) getParentFragment();
				if (frgM != null)
					frgM.toggleMaxScreen();
				break;

            default:
                break;

        }

    }

    /**
     * Passes a single int extra named by requestCode. The activity is launched with startActivity,
     * not for a result.
     */
    private void startConnectActivity(String requestCode, int key) {

        Intent intent = new Intent(context, SocialConnectActivity.class);
        intent.putExtra(requestCode, key);
        startActivity(intent);
    }

    @Override
    public void onResume() {
    	super.onResume();
        refreshAccount();
    }

    /**
     * Acts only on the own card. The settings are reloaded on every resume, but the user is
     * reloaded and the card redrawn only once Spotify is linked.
     */
    private void refreshAccount() {

        if (isSearchUser) {
            linkedAccount = AppPrefs.getSocialSettings();
            if (linkedAccount.isSpotifyLinked()) {
                displayedUser = AppPrefs.getUser();
                refreshView();
            }
        }

    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

        // The view tree is handed to DialogUtils.recycleView and the root reference is dropped.
        // The gc calls only request a collection.
        DialogUtils.recycleView(rootView);
        rootView = null;

        System.gc();
        Runtime.getRuntime().gc();
	}

    @Override
    public void setMenuVisibility(boolean visible) {

        // When the page becomes visible, the scroll view returns to the top, the expire dialog may
        // appear and a card-view event is tracked.
        if (visible) {

            if (scrollView != null){
                scrollView.scrollTo(1, 1);
                scrollView.fullScroll(View.FOCUS_UP);
            }

            if(context != null) {
				showExpireDialog();
				DialogUtils.trackEvent(context.getResources().getString(R.string.view_spotify_card));
			}

        }
        super.setMenuVisibility(visible);
    }

	private void showExpireDialog() {

		// Shown once per instance, on the own card only, and when the displayed user's Spotify
		// token is expired. Confirming reopens the connect screen with code 167.
		if (!expireDialogShown && isSearchUser && displayedUser.getSpotifyAccount() != null && displayedUser.getSpotifyAccount().isTokenExpired()) {
			expireDialogShown = true;
			DialogUtils.showConfirmDialog(context, context.getResources().getString(R.string.spotify_expire_msg),
					context.getResources().getString(R.string.expire_dialog_ok), context.getResources().getString(R.string.expire_dialog_dont_allow),
					new ConfirmListener() {
						@Override
						public void onConfirm(DialogInterface dialog) {
							dialog.dismiss();
							startConnectActivity("intent_request_code", 167);
						}

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
		}

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The card is redrawn only for RESULT_OK with code 167 and non-null data. The user is
        // reloaded here, but linkedAccount keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 167:

                    if (data != null) {
                        displayedUser = AppPrefs.getUser();
                        refreshView();
                    }

            }
        }
    }

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();

        // On each start of the own card, the stored user and settings are reloaded before the
        // redraw.
        if (isSearchUser) {
            displayedUser = AppPrefs.getUser();
            linkedAccount = AppPrefs.getSocialSettings();
            refreshView();
        }

	}


}
