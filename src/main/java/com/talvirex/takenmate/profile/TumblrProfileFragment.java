/*
 * Shows one user's Tumblr card: a header with name and avatar, then either the blog's posts, likes
 * and following lists, or a panel explaining why no blog is shown. onCreateView reads the fragment
 * arguments into searchMode, blogUser and maxScreen, binds the views, and calls updateProfile.
 * updateProfile chooses the avatar and layout from the viewed user's settings flags or, in
 * searchMode, from the logged-in user's social settings read from AppPrefs. showBlogInfo fills the
 * header and posts for the blog at postIndex, and the tab clicks switch between three
 * RecyclerViews that each receive an adapter only while empty. In searchMode, onStart, onResume
 * and an OK activity result reread the stored user and rebuild the card; bindViews has to run
 * before any of these since they use the bound view fields.
 */
package com.talvirex.takenmate.profile;

import android.app.Dialog;
import android.content.Context;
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
import com.talvirex.takenmate.adapters.TumblrFollowingAdapter;
import com.talvirex.takenmate.adapters.TumblrLikeAdapter;
import com.talvirex.takenmate.adapters.TumblrPostsAdapter;
import com.talvirex.takenmate.fragments.ActionBarFragment;
import com.talvirex.takenmate.fragments2.SettingsFragment;
import com.talvirex.takenmate.listeners.ConfirmListener;
import com.talvirex.takenmate.listeners.StringCallback;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.modules.ItemGroup;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.Section;
import com.talvirex.takenmate.modules.KeyValueHint;
import com.talvirex.takenmate.modules.MediaGroup;
import com.talvirex.takenmate.modules.MediaSubgroup;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.DialogUtils;
import com.talvirex.takenmate.widget.CircleImageView;
import com.facebook.appevents.AppEventsLogger;
import com.takenmatellc.takenmate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, so a single onClick dispatches by view id for every tappable
 * view wired in bindViews.
 */
public class TumblrProfileFragment extends ActionBarFragment implements View.OnClickListener {

    // Views Variables
    LinearLayout minimizeLayout;
    ImageView minimizeButton, linkedInIcon, linkedInText, linkIcon;
    RelativeLayout mainLayout;
    private TextView userName, linkMessage;
    TextView tumblrTitle, tabPosts, tabLikes, tabFollowing, linkNowButton;
    View rootView, followListLayout, backgroundView, greyView, linkNowLayout;
    RecyclerView likesList, followingList, postsList;
    NestedScrollView scrollView;
    LinearLayout noAccountLayout;

    Context context;
    AppEventsLogger eventsLogger;
    Bundle arguments;
    /**
     * blogUser is the user whose Tumblr data is displayed; user is the stored user read once in
     * onCreate and used only as blogUser's default when no intent_user argument is given.
     */
    User blogUser, user;
    String fbId;
    /**
     * False when the arguments carry a true intent_search_user flag (another user is viewed), true
     * otherwise; in true mode the card follows loggedUser and reloads from AppPrefs on start,
     * resume and result.
     */
    boolean searchMode;
    Dialog loadingDialog;
    ImageLoader imageLoader;

    /**
     * Selects the full-screen header style with a minimize icon; false gives the rounded Tumblr
     * header with a maximize icon.
     */
    boolean maxScreen = false;
    CircleImageView profileImage;

    /**
     * Position in the blog list (the ItemGroup notes) of the blog now shown; starts at the first
     * blog, is changed only by the blog picker and survives reloads of blogUser.
     */
    int postIndex = 0;
    /**
     * Blog titles in list order followed by the cancel label; rebuilt by showBlogInfo when there
     * are several blogs and used by the picker to map a chosen title back to its index.
     */
    List<String> blogNames = new ArrayList<String>();
    /**
     * Social settings of the logged-in user; loaded only in searchMode, where they decide the
     * avatar, layout and link action instead of blogUser's own flags.
     */
    SettingsFlags loggedUser;
    /**
     * Set once the token-expiry dialog has been shown, so later visibility changes of this
     * fragment instance don't show it again.
     */
    boolean expireShown;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as context; onCreateView checks it for null before binding any
        // views.
        context = getActivity();
        user = AppPrefs.getUser();
        eventsLogger = AppEventsLogger.newLogger(context);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tumblr_profile, container, false);
        loadingDialog = DialogUtils.createProgressDialog(context, "",
                context.getResources().getString(R.string.alert_please_wait), false);
        imageLoader = ImageLoader.getInstance();

        // Everything below needs a context and arguments; without arguments the inflated layout is
        // returned with no views bound and no data shown.
        if (context != null && isAdded() && getArguments() != null) {
            bindViews(rootView);
            arguments = getArguments();
            // A true intent_no_action flag removes all padding from the main layout.
            if (arguments.containsKey("intent_no_action") && arguments.getBoolean("intent_no_action")) {
                mainLayout.setPadding(0, 0, 0, 0);
            }
            if (arguments.containsKey("intent_to_fb_id")) {
                fbId = arguments.getString("intent_to_fb_id");
            }

            // A true intent_search_user flag leaves searchMode false so the viewed user's own
            // flags drive the layout; otherwise loggedUser is loaded here because updateProfile
            // reads it right away.
            if (arguments.containsKey("intent_search_user") && arguments.getBoolean("intent_search_user")) {
                searchMode = false;
            } else {
                searchMode = true;
                loggedUser = AppPrefs.getSocialSettings();
            }

            if (arguments.containsKey("intent_user")) {
                blogUser = arguments.getParcelable("intent_user");
            } else
                blogUser = user;

            if (arguments.containsKey("max_screen"))
                maxScreen = arguments.getBoolean("max_screen");
            updateProfile();
        }
        return rootView;
    }

    /**
     * Rebuilds header and body from blogUser. The avatar and the body are chosen by two separate
     * condition chains over the same flags: a shown, public account gets the Tumblr avatar and the
     * profile layout; a shown, private account gets the private placeholder and the no-account
     * panel with a request message; any other case gets the no-account panel with an unlinked
     * message. Runs again on every reload, so it resets listeners, texts and visibilities each
     * time.
     */
    private void updateProfile()
    {
        // Reattaching the same listener replaces the one set in bindViews, so repeated updates
        // leave a single listener per view.
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);

        // Show user name and pic
        if (maxScreen) {
            minimizeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.tumblr_bg));
            minimizeButton.setImageResource(R.drawable.profile_minimize_icon);
        } else {
            // setBackground needs API 16 (Jelly Bean); older devices get the same drawable through
            // the deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                minimizeLayout.setBackgroundDrawable(
                        ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_tumblr));
            } else {
                minimizeLayout.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.rounded_corner_fill_tumblr));
            }
            minimizeButton.setImageResource(R.drawable.maximize_icon);
        }
        // The plain user name is set first; showBlogInfo may later replace it with the blog
        // summary.
        userName.setText(blogUser.getName());

        if (!searchMode) {
            // Viewing another user: hidden friends with at least one picture shows the first
            // uploaded picture from the app's image host; shown and private uses an empty URI with
            // the private placeholder options; shown and public uses the Tumblr avatar; null flags
            // and any other case pass an empty URI with the regular user options.
            if (blogUser.getSettingsFlags() != null && !blogUser.getSettingsFlags().isShowFriends() && (blogUser.getPictures() != null) && blogUser.getPictures().size() > 0)
                imageLoader.displayImage("https://cdn.media.example/appimage/userpics/" + blogUser.getPictures().get(0), profileImage, DialogUtils.userImageOptions());
            else if (blogUser.getSettingsFlags() != null && blogUser.getSettingsFlags().isShowFriends() && blogUser.getSettingsFlags().isTumblrPrivate())
                imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
            else if (blogUser.getSettingsFlags() != null && blogUser.getSettingsFlags().isShowFriends() && !blogUser.getSettingsFlags().isTumblrPrivate()) {
                imageLoader.displayImage(blogUser.getTumblrInfo().getAvatarUrl(), profileImage, DialogUtils.userImageOptions());
            } else
                imageLoader.displayImage("", profileImage, DialogUtils.userImageOptions());

            if (blogUser.getSettingsFlags() != null && blogUser.getSettingsFlags().isShowFriends() && !blogUser.getSettingsFlags().isTumblrPrivate()) {
                showProfileLayout();
                showBlogInfo(blogUser.getTumblrInfo());
            } else if (blogUser.getSettingsFlags() != null && blogUser.getSettingsFlags().isShowFriends() && blogUser.getSettingsFlags().isTumblrPrivate()) {
                showNoAccountLayout();
                // For another user's private blog all three link views are hidden, so only the
                // message naming that user and Tumblr is visible.
                linkNowButton.setVisibility(View.GONE);
                linkNowLayout.setVisibility(View.GONE);
                linkIcon.setVisibility(View.GONE);
                linkNowButton.setText(context.getResources().getString(R.string.search_user_request_public));
                linkMessage.setText(
                        context.getResources().getString(R.string.msg_search_user_request_public, blogUser.getName(),
                                context.getResources().getString(R.string.text_tumblr)));
            } else {
                // No shown account: the no-account panel with the unlinked message; linkIcon's
                // visibility is not touched here, so it keeps whatever an earlier update set.
                showNoAccountLayout();
                linkNowLayout.setVisibility(View.GONE);
                linkNowButton.setVisibility(View.GONE);
                linkMessage.setText(
                        context.getResources().getString(R.string.msg_search_user_no_account_linked, blogUser.getName(),
                                context.getResources().getString(R.string.text_tumblr)));
            }


        } else {
            // In searchMode the same choices are made from loggedUser's flags, while the picture
            // and avatar still come from blogUser.
            if (loggedUser != null && !loggedUser.isShowFriends() && (blogUser.getPictures() != null) && blogUser.getPictures().size() > 0)
                imageLoader.displayImage("https://cdn.media.example/appimage/userpics/" + blogUser.getPictures().get(0), profileImage, DialogUtils.userImageOptions());
            else if (loggedUser != null && loggedUser.isShowFriends() && loggedUser.isTumblrPrivate())
                imageLoader.displayImage("", profileImage, DialogUtils.privateImageOptions());
            else if (loggedUser != null && loggedUser.isShowFriends() && !loggedUser.isTumblrPrivate()) {
                imageLoader.displayImage(blogUser.getTumblrInfo().getAvatarUrl(), profileImage, DialogUtils.userImageOptions());
            } else
                imageLoader.displayImage("", profileImage, DialogUtils.userImageOptions());

            if (loggedUser != null && loggedUser.isShowFriends() && !loggedUser.isTumblrPrivate()) {
                showProfileLayout();
                showBlogInfo(blogUser.getTumblrInfo());
            } else if (loggedUser.isShowFriends() && loggedUser.isTumblrPrivate()) {
                showNoAccountLayout();
                // A shown but private account of the logged-in user: link views are visible and
                // the button asks to make the account public; onClick then opens settings.
                linkNowButton.setVisibility(View.VISIBLE);
                linkNowLayout.setVisibility(View.VISIBLE);
                linkIcon.setVisibility(View.GONE);
                linkMessage.setText(
                        context.getResources().getString(R.string.msg_logged_user_request_public,
                                context.getResources().getString(R.string.text_tumblr)));
                linkNowButton.setText(context.getResources().getString(R.string.logged_user_request_public));
            } else {
                showNoAccountLayout();
                // Unlinked or hidden: the button reads as link-now for Tumblr; in onClick,
                // searchMode with friends hidden starts the social connect screen.
                linkNowLayout.setVisibility(View.VISIBLE);
                linkNowButton.setVisibility(View.VISIBLE);
                linkMessage.setText(
                        context.getResources().getString(R.string.msg_user_unlinked_profile,
                                context.getResources().getString(R.string.text_tumblr)));
                linkNowButton.setText(
                        context.getResources().getString(R.string.action_link_now,
                                context.getResources().getString(R.string.text_tumblr)));
            }

        }
    }

    /**
     * Shows the blog at postIndex: its summary, when present, replaces the header name, its avatar
     * replaces the profile image, its posts fill the posts tab, and its title is shown or hidden.
     * Does nothing when the list is null or empty. postIndex must fall inside the list; only the
     * picker sets it, from indices in blogNames whose first entries follow the list order.
     */
    private void showBlogInfo(ItemGroup bInfo)
    {
        if (bInfo.getNotes() != null && bInfo.getNotes().size() > 0) {
            final List<Section> blogs = bInfo.getNotes();

            if (blogs.get(postIndex).getSummary() != null)
                userName.setText(blogs.get(postIndex).getSummary());
            imageLoader.displayImage(blogs.get(postIndex).getAvatar(), profileImage, DialogUtils.userImageOptions());

            showPosts(blogs.get(postIndex).getPosts());
            if ((blogs.get(postIndex).getTitle() != null) && blogs.get(postIndex).getTitle().length() > 0) {
                tumblrTitle.setText(blogs.get(postIndex).getTitle());
                tumblrTitle.setVisibility(View.VISIBLE);
            } else
                tumblrTitle.setVisibility(View.GONE);

            // With several blogs the title becomes a picker, e.g. blogs A and B give items [A, B,
            // Cancel]; with a single blog no listener is set here.
            if (blogs.size() > 1) {
                blogNames.clear();
                for (int i = 0; i < blogs.size(); i++) {
                    blogNames.add(blogs.get(i).getTitle());
                }
                // The cancel label goes last, so each blog's index in blogNames equals its
                // position in the notes list.
                blogNames.add(context.getResources().getString(R.string.cancel_action));
                final CharSequence[] items = blogNames.toArray(new CharSequence[blogNames.size()]);
                tumblrTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBlogPicker(items);
                    }
                });
            }
        }
    }

    /**
     * Shows the titles in a list dialog. Any choice other than the cancel label is matched against
     * blogNames and its first matching index becomes postIndex, e.g. choosing B from [A, B,
     * Cancel] gives 1; two blogs with the same title both resolve to the first one.
     */
    private void showBlogPicker(CharSequence[] blogTitles)
    {
        DialogUtils.showListDialog(context, blogTitles, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!result.equals(context.getResources().getString(R.string.cancel_action))) {
                    for (int i = 0; i < blogNames.size(); i++) {
                        if (result.equals(blogNames.get(i))) {
                            postIndex = i;
                            // Item views are cleared first because showPosts installs an adapter
                            // only on a list with no children; without this the previous blog's
                            // posts would stay.
                            if (postsList.getChildCount() > 0)
                                postsList.removeAllViews();
                            showBlogInfo(blogUser.getTumblrInfo());
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The no-account panel and the scrolling profile are exclusive; each of these two helpers
     * shows one and hides the other.
     */
    private void showNoAccountLayout() {
        noAccountLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    private void showProfileLayout() {
        noAccountLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the views by id and makes this fragment the click handler for the link button and
     * layout, the minimize button and the three tabs.
     */
    private void bindViews(View root) {
        minimizeLayout = (LinearLayout) root.findViewById(R.id.viewMinimize);
        mainLayout = (RelativeLayout) root.findViewById(R.id.relMainLay);
        followListLayout = root.findViewById(R.id.layFollowList);
        followingList = (RecyclerView) root.findViewById(R.id.recyclerViewFollowing);
        likesList = (RecyclerView) root.findViewById(R.id.recyclerViewLikes);
        postsList = (RecyclerView) root.findViewById(R.id.recyclerViewPosts);
        userName = (TextView) root.findViewById(R.id.txtUserName);
        tumblrTitle = (TextView) root.findViewById(R.id.txtTumblrTitle);
        tabPosts = (TextView) root.findViewById(R.id.tabPosts);
        tabLikes = (TextView) root.findViewById(R.id.tabLikes);
        tabFollowing = (TextView) root.findViewById(R.id.tabFollowing);
        backgroundView = root.findViewById(R.id.viewBg);
        greyView = root.findViewById(R.id.grey_view);
        linkedInIcon = (ImageView) root.findViewById(R.id.imgLinkdinIcon);
        linkedInText = (ImageView) root.findViewById(R.id.imgLinkdinText);
        noAccountLayout = (LinearLayout) root.findViewById(R.id.linearNoAccountLinked);
        scrollView = (NestedScrollView) root.findViewById(com.facebook.R.id.scrollView);
        linkNowLayout = root.findViewById(R.id.layLinkNow);
        linkNowButton = (TextView) root.findViewById(R.id.btnLinkNow);
        linkNowButton.setOnClickListener(this);
        linkNowLayout.setOnClickListener(this);
        linkMessage = (TextView) root.findViewById(R.id.textViewMsgLinkAccount);
        minimizeButton = (ImageView) root.findViewById(R.id.imgMinimiz);
        minimizeButton.setOnClickListener(this);
        profileImage = (CircleImageView) root.findViewById(R.id.imgProfile);
        linkIcon = (ImageView) root.findViewById(R.id.imgLinkIcon);
        tabPosts.setOnClickListener(this);
        tabLikes.setOnClickListener(this);
        tabFollowing.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnLinkNow:
            case R.id.layLinkNow:
                // The link action depends on mode and settings: searchMode with friends hidden
                // opens the social connect screen with the request-code extra; searchMode with a
                // shown but private account opens settings when hosted in MainActivity; viewing
                // another user only shows a toast; other combinations, such as a null loggedUser,
                // do nothing.
                if (searchMode && loggedUser != null && !loggedUser.isShowFriends())
                    startSocialConnect("intent_request_code", 168);
                else if (searchMode && loggedUser != null && loggedUser.isShowFriends() && loggedUser.isTumblrPrivate()) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).replaceFragment(
                                SettingsFragment.class, true, null);
                    }
                } else if (!searchMode)
                    DialogUtils.showToast(context,
                            context.getResources().getString(R.string.search_user_request_public));
                break;

            case R.id.imgMinimiz:
                // Maximizing belongs to the parent pager fragment; with no parent fragment the tap
                // is ignored.
                ProfilePagerFragment f = (ProfilePagerFragment) getParentFragment();
                if (f != null) {
                    f.toggleMaxScreen();
                }
                break;

            case R.id.tabFollowing:
                showFollowing(blogUser.getTumblrInfo().getFollowingBlogs());
                break;

            case R.id.tabLikes:
                showLikes(blogUser.getTumblrInfo().getLikedPosts());
                break;

            case R.id.tabPosts:
                // The posts tab reuses the blog at postIndex; with no blogs the tab is not
                // switched at all.
                if (blogUser.getTumblrInfo().getNotes() != null && blogUser.getTumblrInfo().getNotes().size() > 0)
                    showPosts(blogUser.getTumblrInfo().getNotes().get(postIndex).getPosts());
                break;
        }
    }

    /**
     * Highlights the following tab, greys the others and shows only the following layout. The
     * adapter is installed only while the list has no item views, so later calls keep the first
     * adapter even when given a different list.
     */
    private void showFollowing(List<KeyValueHint> following) {
        tabFollowing.setTextAppearance(context, R.style.TumblrShowHighlight);
        tabLikes.setTextAppearance(context, R.style.TumblrHideHighlight);
        tabPosts.setTextAppearance(context, R.style.TumblrHideHighlight);

        tabFollowing.setBackgroundResource(R.drawable.bottom_blue_line);
        tabLikes.setBackgroundResource(R.drawable.bottom_grey_line);
        tabPosts.setBackgroundResource(R.drawable.bottom_grey_line);

        // Padding is reapplied after setBackgroundResource because a background drawable's padding
        // can replace the view's own padding; the values are raw pixels.
        tabFollowing.setPadding(5, 15, 5, 15);
        tabLikes.setPadding(5, 15, 5, 15);
        tabPosts.setPadding(5, 15, 5, 15);
        tabFollowing.invalidate();
        tabLikes.invalidate();
        tabPosts.invalidate();

        followListLayout.setVisibility(View.VISIBLE);
        likesList.setVisibility(View.GONE);
        postsList.setVisibility(View.GONE);

        if (following != null && following.size() > 0 && followingList.getChildCount() < 1) {
            TumblrFollowingAdapter adapter = new TumblrFollowingAdapter(context, following);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            followingList.setLayoutManager(layoutManager);
            followingList.setItemAnimator(new DefaultItemAnimator());
            followingList.setAdapter(adapter);
        }
    }

    /**
     * Same tab switch as showFollowing for the posts list; showBlogInfo calls it too, so posts is
     * the selected tab after each profile update that shows a blog.
     */
    private void showPosts(List<MediaSubgroup> posts) {

        tabFollowing.setTextAppearance(context, R.style.TumblrHideHighlight);
        tabLikes.setTextAppearance(context, R.style.TumblrHideHighlight);
        tabPosts.setTextAppearance(context, R.style.TumblrShowHighlight);

        tabPosts.setBackgroundResource(R.drawable.bottom_blue_line);
        tabLikes.setBackgroundResource(R.drawable.bottom_grey_line);
        tabFollowing.setBackgroundResource(R.drawable.bottom_grey_line);

        tabFollowing.setPadding(5, 15, 5, 15);
        tabLikes.setPadding(5, 15, 5, 15);
        tabPosts.setPadding(5, 15, 5, 15);
        tabFollowing.invalidate();
        tabLikes.invalidate();
        tabPosts.invalidate();

        followListLayout.setVisibility(View.GONE);
        likesList.setVisibility(View.GONE);
        postsList.setVisibility(View.VISIBLE);


        if (posts != null && posts.size() > 0 && postsList.getChildCount() < 1) {
            TumblrPostsAdapter adapter = new TumblrPostsAdapter(context, posts);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            postsList.setLayoutManager(layoutManager);
            postsList.setItemAnimator(new DefaultItemAnimator());
            postsList.setAdapter(adapter);
        }
    }

    /**
     * Same tab switch for liked posts, with the same rule that an adapter is set only on an empty
     * list.
     */
    private void showLikes(List<MediaGroup> likes) {

        tabFollowing.setTextAppearance(context, R.style.TumblrHideHighlight);
        tabLikes.setTextAppearance(context, R.style.TumblrShowHighlight);
        tabPosts.setTextAppearance(context, R.style.TumblrHideHighlight);

        tabLikes.setBackgroundResource(R.drawable.bottom_blue_line);
        tabFollowing.setBackgroundResource(R.drawable.bottom_grey_line);
        tabPosts.setBackgroundResource(R.drawable.bottom_grey_line);

        tabFollowing.setPadding(5, 15, 5, 15);
        tabLikes.setPadding(5, 15, 5, 15);
        tabPosts.setPadding(5, 15, 5, 15);
        tabFollowing.invalidate();
        tabLikes.invalidate();
        tabPosts.invalidate();


        followListLayout.setVisibility(View.GONE);
        likesList.setVisibility(View.VISIBLE);
        postsList.setVisibility(View.GONE);

        if (likes != null && likes.size() > 0 && likesList.getChildCount() < 1) {
            TumblrLikeAdapter adapter = new TumblrLikeAdapter(context, likes);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            likesList.setLayoutManager(layoutManager);
            likesList.setItemAnimator(new DefaultItemAnimator());
            likesList.setAdapter(adapter);
        }
    }

    /**
     * Builds an explicit intent for the social connect screen carrying one int extra under the
     * given key and starts it with startActivity.
     */
    private void startSocialConnect(String key, int value) {
        Intent intent = new Intent(context, SocialConnectActivity.class);
        intent.putExtra(key, value);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadUser();
    }

    /**
     * Only in searchMode: rereads the social settings and, when friends are now shown, reloads the
     * stored user and rebuilds the card; with friends still hidden the card is left as it is.
     */
    private void reloadUser() {
        if (searchMode) {
            loggedUser = AppPrefs.getSocialSettings();
            if (loggedUser.isShowFriends()) {
                blogUser = AppPrefs.getUser();
                updateProfile();
            }
        }
    }

    /**
     * Releases the view tree through DialogUtils.recycleView and drops the root and dialog
     * references; the other view fields keep pointing at the old views until onCreateView binds
     * new ones.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogUtils.recycleView(rootView);
        loadingDialog = null;
        rootView = null;
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Treated as the card becoming visible: focus leaves the following list, the scroll view
     * returns to the top, the expiry dialog may appear and a view event is tracked. The null
     * checks cover calls made before views or context exist.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            if (followingList != null)
                followingList.clearFocus();
            if (scrollView != null) {
                scrollView.scrollTo(1, 1);
                scrollView.fullScroll(View.FOCUS_UP);
            }
            if (context != null) {
                showExpireDialog();
                DialogUtils.trackEvent(context.getResources().getString(R.string.view_tumblr_card));
            }
        }
        super.setMenuVisibility(isVisibleToUser);
    }

    /**
     * Shown at most once per fragment instance, only in searchMode and only when the stored Tumblr
     * info flags its token as expired; confirming opens the social connect screen to relink,
     * declining just dismisses the dialog.
     */
    private void showExpireDialog() {
        if (!expireShown && searchMode && blogUser.getTumblrInfo() != null && blogUser.getTumblrInfo().isTokenExpired()) {
            expireShown = true;
            DialogUtils.showConfirmDialog(context, context.getResources().getString(R.string.tumblr_expire_msg),
                    context.getResources().getString(R.string.expire_dialog_ok),
                    context.getResources().getString(R.string.expire_dialog_dont_allow), new ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            startSocialConnect("intent_request_code", 168);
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
        // 168 is the request code passed to the social connect screen
        if (resultCode == android.app.Activity.RESULT_OK
                && (requestCode == 168) && (data != null)) {
            // Any OK result with data for this code rereads the stored user and rebuilds the card,
            // whatever the current mode.
            blogUser = AppPrefs.getUser();
            updateProfile();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // In searchMode each start rereads the stored user and settings and rebuilds the card, so
        // changes made on other screens show up; when viewing another user, the argument data is
        // kept.
        if(searchMode)
        {
            blogUser = AppPrefs.getUser();
            loggedUser = AppPrefs.getSocialSettings();
            updateProfile();
        }
    }
}
