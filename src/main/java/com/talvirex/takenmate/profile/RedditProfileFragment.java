/*
 * Shows one user's Reddit card inside a parent profile pager. onCreateView reads the fragment
 * arguments into flags and the user to display, then refreshView picks a profile image and one of
 * three layouts: linked and public, linked but private, or not linked. For a public account,
 * bindRedditAccount fills in the Reddit name, id, over-18 line and an activity list backed by
 * RedditAdapter. isSearchUser is true unless the intent_search_user argument is true, and while it
 * is true the card follows the signed-in user's stored social settings, which onStart reloads
 * before redrawing.
 */
package com.talvirex.takenmate.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.talvirex.takenmate.adapters.RedditAdapter;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.modules.ActivityItem;
import com.talvirex.takenmate.modules.Bundle2;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

import java.util.List;

public class RedditProfileFragment extends ActionBarFragment implements View.OnClickListener{

    Activity activity;
    LinearLayout minimizeLayout, noAccountLayout;
    View backgroundView, linkNowLayout,activitiesLayout;
    RelativeLayout mainLayout;
    ImageView minimizeButton,linkIcon;
    CircleImageView profileImage;
    TextView linkNowButton,overEighteenText;
    RecyclerView activitiesList;
    RedditAdapter activityAdapter;
    AppEventsLogger eventsLogger;
    /**
     * currentUser is read once in onCreate. displayedUser is the user passed under intent_user, or
     * currentUser if none is passed, and onStart replaces it with a fresh stored user whenever
     * isSearchUser is true.
     */
    User currentUser,displayedUser;
    /**
     * facebookId keeps the intent_to_fb_id argument. accountId starts empty and, once a public
     * account is bound, holds that account's image URL, which is handed to each new RedditAdapter.
     */
    String facebookId,accountId;
    /**
     * Stored social settings of the signed-in user. They are loaded only when isSearchUser is
     * true, so the field stays null while another user's card is shown.
     */
    SettingsFlags linkedAccount;
    private TextView userNameText, linkAccountMessage;
    TextView redditIdText;
    ImageLoader imageLoader;
    Bundle arguments;
    Dialog progressDialog;
    View rootView,greyView;
    NestedScrollView scrollView;

    /**
     * maximized comes from max_screen and chooses the header style. isSearchUser defaults to true.
     * expireDialogShown keeps the expired-token dialog to one showing per fragment instance.
     */
    boolean maximized = false, isSearchUser = true, expireDialogShown;

    public RedditProfileFragment(){
        accountId = "";
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The host activity is cached here and used for resources, dialogs and image loading
		// throughout. onCreateView skips all binding if it is null.
		activity = getActivity();
		currentUser = AppPrefs.getUser();
        eventsLogger = AppEventsLogger.newLogger(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_reddit_profile, container, false);
		progressDialog = DialogUtils.createProgressDialog(activity, "", activity.getResources().getString(R.string.alert_please_wait), false);

		imageLoader = ImageLoader.getInstance();
		// Views are bound and state is read only when there is an activity, the fragment is added
		// and arguments exist. Otherwise the inflated layout is returned unbound and refreshView
		// is not called from here.
		if (activity != null && isAdded() && getArguments() !=  null) {
			bindViews(rootView);
			arguments = getArguments();

			// A true intent_no_action removes all padding from the main layout.
			if(arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")){
				mainLayout.setPadding(0,0,0,0);
			}

			if (arguments.containsKey("intent_to_fb_id"))
				facebookId = arguments.getString("intent_to_fb_id");

            // The flag is the inverse of the argument: intent_search_user true gives isSearchUser
            // false. Only the other case loads the stored social settings into linkedAccount.
            if (arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user")) {
                isSearchUser = false;
            } else {
                isSearchUser = true;
                linkedAccount = AppPrefs.getSocialSettings();
            }

            if (arguments.containsKey("intent_user"))
                displayedUser = arguments.getParcelable("intent_user");
            else
                displayedUser = currentUser;

			if (arguments.containsKey("max_screen"))
				maximized = arguments.getBoolean("max_screen");

			// refreshView reads the bound views, displayedUser, isSearchUser, linkedAccount and
			// maximized, so it has to run after all of them are set.
			refreshView();

		}

		return rootView;

	}

	/**
	 * Looks up every view that refreshView and bindRedditAccount touch. It also registers this
	 * fragment as click listener for the minimize button, the link-now button and the link-now
	 * layout, and must run before refreshView.
	 */
	private void bindViews(View view) {
		activitiesLayout = view.findViewById(R.id.relActivitiesLay);

		minimizeLayout = (LinearLayout) view.findViewById(R.id.viewMinimize);
		mainLayout = (RelativeLayout) view.findViewById(R.id.relMainLay);
        userNameText = (TextView) view.findViewById(R.id.txtUserName);

		backgroundView = view.findViewById(R.id.viewBg);
		greyView= view.findViewById(R.id.grey_view);

		minimizeButton = (ImageView) view.findViewById(R.id.imgMinimiz);
		minimizeButton.setOnClickListener(this);

		profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
		activitiesList = (RecyclerView) view.findViewById(R.id.recyclerViewActivities);

		noAccountLayout = (LinearLayout) view.findViewById(R.id.linearNoAccountLinked);
		linkNowLayout = view.findViewById(R.id.layLinkNow);
		linkNowButton = (TextView) view.findViewById(R.id.btnLinkNow);
		linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);

		linkAccountMessage = (TextView) view.findViewById(R.id.textViewMsgLinkAccount);
        redditIdText = (TextView) view.findViewById(R.id.txtRedditId);
        overEighteenText = (TextView) view.findViewById(R.id.txtOverEighteen);
        linkIcon = (ImageView) view.findViewById(R.id.imgLinkIcon);
	}

	private void refreshView() {

        // A maximized card gets a flat colour and a minimize icon. A minimized card gets a rounded
        // drawable and a maximize icon.
        if(maximized) {
            minimizeLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.reddit_bg));
            minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
        }
        else {
            // View.setBackground exists only from API 16, so older devices go through
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT < 16)
                minimizeLayout.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_reddit));
            else
                minimizeLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_fill_reddit));

            minimizeButton.setImageResource(R.drawable.maximize_icon);
        }

        // The app name is set first; bindRedditAccount may overwrite it with a non-empty Reddit
        // name.
        userNameText.setText(displayedUser.getName());


        // Another user's card: every decision here reads that user's own settings flags, and the
        // link-now controls stay hidden in each branch.
        if (!isSearchUser) {
            linkNowLayout.setVisibility(View.GONE);
            linkNowButton.setVisibility(View.GONE);

			// Image choice, checked in order. Not linked with at least one picture shows the first
			// app picture. Linked and private passes an empty URL with the private image options.
			// Linked and public shows the Reddit account image. Anything else, including null
			// flags, passes an empty URL with the normal user options.
			if (displayedUser.getSettingsFlags() != null && !displayedUser.getSettingsFlags().isRedditLinked() && displayedUser.getPictures() != null && displayedUser.getPictures().size() > 0) {
                imageLoader.displayImage("https://images.example/appimage/userpics/" + displayedUser.getPictures().get(0), profileImage, DialogUtils.userImageOptions());
			} else {
                if (displayedUser.getSettingsFlags() != null && displayedUser.getSettingsFlags().isRedditLinked() && displayedUser.getSettingsFlags().isRedditPrivate())
                    imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
                else {
                    if (displayedUser.getSettingsFlags() != null && displayedUser.getSettingsFlags().isRedditLinked() && !displayedUser.getSettingsFlags().isRedditPrivate())
                        imageLoader.displayImage(displayedUser.getRedditAccount().getImageUrl(), profileImage, DialogUtils.userImageOptions());
                    else
                        imageLoader.displayImage("", profileImage, DialogUtils.userImageOptions());
                }
            }

			// Linked and public hides the no-account panel and binds the account. Linked but
			// private shows the panel with a request-public message. Every other case, including
			// null flags, shows the panel with the no-account message naming the user.
			if (displayedUser.getSettingsFlags() != null && displayedUser.getSettingsFlags().isRedditLinked() && !displayedUser.getSettingsFlags().isRedditPrivate()) {

                hideNoAccountLayout();
                bindRedditAccount(displayedUser.getRedditAccount());
                linkAccountMessage.setText(activity.getResources().getString(R.string.msg_user_linked_verified, activity.getResources().getString(R.string.text_reddit)));

            } else if (displayedUser.getSettingsFlags() != null && displayedUser.getSettingsFlags().isRedditLinked() && displayedUser.getSettingsFlags().isRedditPrivate()) {

                showNoAccountLayout();
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);
                linkNowButton.setText(activity.getResources().getString(R.string.search_user_request_public));
                linkAccountMessage.setText(activity.getResources().getString(R.string.msg_search_user_request_public, displayedUser.getName(), activity.getResources().getString(R.string.text_reddit)));

            } else {

                showNoAccountLayout();
                linkAccountMessage.setText(activity.getResources().getString(R.string.msg_search_user_no_account_linked, displayedUser.getName(),  activity.getResources().getString(R.string.text_reddit)));

            }

        }
		else {
			// The signed-in user's card: image and layout follow linkedAccount, the stored
			// settings, rather than displayedUser's flags. The Reddit image is used only when
			// displayedUser also has a Reddit account object.
			if (linkedAccount != null && !linkedAccount.isRedditLinked() && displayedUser.getPictures() != null && displayedUser.getPictures().size() > 0) {
				imageLoader.displayImage("https://images.example/appimage/userpics/" + displayedUser.getPictures().get(0), profileImage, DialogUtils.userImageOptions());
			} else if (linkedAccount != null && linkedAccount.isRedditLinked() && linkedAccount.isRedditPrivate())
                imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
			else if (linkedAccount != null && linkedAccount.isRedditLinked() && !linkedAccount.isRedditPrivate() && displayedUser.getRedditAccount() != null)
				imageLoader.displayImage(displayedUser.getRedditAccount().getImageUrl(), profileImage, DialogUtils.userImageOptions());
			else
                imageLoader.displayImage("", profileImage, DialogUtils.userImageOptions());

			// Linked and public hides the panel and binds the account. Linked but private shows a
			// button that offers to make the account public. Anything else shows the link-now
			// offer.
			if (linkedAccount != null && linkedAccount.isRedditLinked() && !linkedAccount.isRedditPrivate()) {
                hideNoAccountLayout();
				linkAccountMessage.setText(activity.getResources().getString(R.string.msg_user_linked_verified, activity.getResources().getString(R.string.text_reddit)));
                linkNowLayout.setVisibility(View.GONE);
				linkNowButton.setVisibility(View.GONE);
				bindRedditAccount(displayedUser.getRedditAccount());
            } else if (linkedAccount.isRedditLinked() && linkedAccount.isRedditPrivate()) {
                showNoAccountLayout();
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                linkIcon.setVisibility(View.GONE);
                linkAccountMessage.setText(activity.getResources().getString(R.string.msg_logged_user_request_public, activity.getResources().getString(R.string.text_reddit)));
                linkNowButton.setText(activity.getResources().getString(R.string.logged_user_request_public));
            } else {
				showNoAccountLayout();
                linkNowLayout.setVisibility(View.VISIBLE);
				linkNowButton.setVisibility(View.VISIBLE);
				linkAccountMessage.setText(activity.getResources().getString(R.string.msg_user_unlinked_profile, activity.getResources().getString(R.string.text_reddit)));
				linkNowButton.setText(activity.getResources().getString(R.string.action_link_now, activity.getResources().getString(R.string.text_reddit)));

				// Reloading the settings here means a later link-now tap in onClick decides on the
				// stored values as they are now.
				linkedAccount = AppPrefs.getSocialSettings();
			}
		}

	}

	/**
	 * Clears the list's child views first. A new adapter and layout manager are set only when
	 * items is non-empty, so a null or empty list leaves whatever adapter was already attached.
	 */
	private void showActivities(List<ActivityItem> items) {


		if (activitiesList.getChildCount() > 0) {
			activitiesList.removeAllViews();
		}

		if (items != null && items.size() > 0) {

			activityAdapter = new RedditAdapter(activity, items,accountId);

			LinearLayoutManager lm = new LinearLayoutManager(activity);
			activitiesList.setLayoutManager(lm);
			activitiesList.setItemAnimator(new DefaultItemAnimator());
			activitiesList.setAdapter(activityAdapter);
		}
	}

    /**
     * A null account leaves the card unchanged. Otherwise accountId takes the image URL, a
     * non-empty name replaces the shown name, and a non-empty id shows the id line. The over-18
     * line always shows "yes" or "no", and the activities section is shown only when there is at
     * least one activity.
     */
    private void bindRedditAccount(Bundle2 bundle2) {
        if(bundle2 != null){
            accountId = bundle2.getImageUrl();
            if (bundle2.getName() != null && bundle2.getName().length()> 0)
                userNameText.setText(bundle2.getName());

            if (bundle2.getRedditId() != null && bundle2.getRedditId().length() > 0) {
                redditIdText.setVisibility(View.VISIBLE);
                redditIdText.setText(activity.getResources().getString(R.string.txt_reddit_id, bundle2.getRedditId()));
            }
            overEighteenText.setVisibility(View.VISIBLE);
            if (bundle2.isOver18()) {
                overEighteenText.setText(activity.getResources().getString(R.string.txt_reddit_over_18, activity.getResources().getString(R.string.txt_reddit_yes)));
            }
            else {
                overEighteenText.setText(activity.getResources().getString(R.string.txt_reddit_over_18, activity.getResources().getString(R.string.txt_reddit_no)));
            }

            if(bundle2.getActivities() != null && bundle2.getActivities().size()>0){
                activitiesLayout.setVisibility(View.VISIBLE);
                showActivities(bundle2.getActivities());
            }
            else
                activitiesLayout.setVisibility(View.GONE);
        }

    }

    private void showNoAccountLayout() {
        noAccountLayout.setVisibility(View.VISIBLE);
    }

    private void hideNoAccountLayout() {
        noAccountLayout.setVisibility(View.GONE);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {

        switch (view.getId()) {

            // Own card with no Reddit link starts the connect screen with 164 under
            // intent_request_code. Own card linked but private opens settings, but only if the
            // host is MainActivity. Another user's card only shows a toast. Null settings, or a
            // linked public account, lead to no action.
            case R.id.btnLinkNow:

                if (isSearchUser && linkedAccount != null && !linkedAccount.isRedditLinked()) {
                    startConnectActivity("intent_request_code", 164);
                } else if (isSearchUser && linkedAccount != null && linkedAccount.isRedditLinked() && linkedAccount.isRedditPrivate()) {
                    if (activity instanceof MainActivity)
                        ((MainActivity) activity).replaceFragment(SettingsFragment.class, true, null);
                } else if (!isSearchUser) {
                    DialogUtils.showToast(activity, activity.getResources().getString(R.string.search_user_request_public));
                }

                break;

            case R.id.imgMinimiz:
                // Let the parent pager switch between the minimized and full-screen card
                ProfilePagerFragment frgM = (ProfilePagerFragment) getParentFragment();
                // With no parent fragment, the tap does nothing.
                if (frgM != null)
                    frgM.toggleMaxScreen();
                break;

            default:
                break;

        }

	}

    /**
     * Passes a single int extra named by requestCode. The activity is started with startActivity,
     * so no result is delivered to onActivityResult.
     */
    private void startConnectActivity(String requestCode, int key) {

        Intent intent = new Intent(activity, SocialConnectActivity.class);
        intent.putExtra(requestCode, key);
        startActivity(intent);
    }

    @Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

        // The view tree is handed to DialogUtils.recycleView, then the root and dialog references
        // are dropped so the fragment stops holding destroyed views. The two gc calls only request
        // a collection.
        DialogUtils.recycleView(rootView);

		progressDialog = null;
		rootView = null;

        System.gc();
        Runtime.getRuntime().gc();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void setMenuVisibility(boolean visible) {

        // When the page becomes visible, the list drops focus and the scroll view returns to the
        // top. After that the expire dialog may appear and a card-view event is tracked.
        if (visible) {

            if(activitiesList != null){
                activitiesList.clearFocus();
            }
            if (scrollView != null){
                scrollView.scrollTo(1, 1);
                scrollView.fullScroll(View.FOCUS_UP);
            }

            // Skipped while activity is still null, since the dialog and the resource lookup both
            // need it.
            if(activity != null) {
                showExpireDialog();
                DialogUtils.trackEvent(activity.getResources().getString(R.string.view_reddit_card));
            }

        }
        super.setMenuVisibility(visible);
    }

    private void showExpireDialog() {

        // Shown once per instance, only on the signed-in user's card, and only when the displayed
        // user's Reddit token is expired. Confirming reopens the connect screen with the same code
        // 164; cancelling just closes the dialog.
        if (!expireDialogShown && isSearchUser && displayedUser.getRedditAccount() != null && displayedUser.getRedditAccount().isTokenExpired()) {
            expireDialogShown = true;
            DialogUtils.showConfirmDialog(activity, activity.getResources().getString(R.string.reddit_expire_msg),
                    activity.getResources().getString(R.string.expire_dialog_ok), activity.getResources().getString(R.string.expire_dialog_dont_allow),
                    new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            startConnectActivity("intent_request_code", 164);
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }

    }


    @Override
	public void onStop() {
		super.onStop();
    }

	@Override
	public void onStart() {
		super.onStart();

        // On each start of the own card, the stored user and settings are reloaded and the card
        // redrawn, so any changes saved in AppPrefs while away from the card appear.
        if (isSearchUser) {
            displayedUser = AppPrefs.getUser();
            linkedAccount = AppPrefs.getSocialSettings();
            refreshView();
        }
	}

}
