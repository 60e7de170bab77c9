package com.talvirex.takenmate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdView;
import com.takenmatellc.takenmate.R;
import com.talvirex.takenmate.contacts.InviteContactFragment;
import com.talvirex.takenmate.profile.FbPhotosFragment;
import com.talvirex.takenmate.profile.FbProfileFragment;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.social.SocialNetworkWithWebActivity;
import com.talvirex.takenmate.social.TinderWebActivity;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.videoplayer.PlayVideoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.talvirex.takenmate.ProfileSteps.redirectOf;
import static com.talvirex.takenmate.ProfileSteps.showPage;
import static com.talvirex.takenmate.ProfileSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network cards of the profile pager, linking a network from a card, the
 * Facebook card, the ad card and media, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCardJobsTest extends AppHarness {

    /** The 13 network pages in pager order, with the server's network keys and private codes. */
    static final String[] NETWORKS = {"instagram", "linkedin", "googleplus", "twitter", "tinder", "amazon",
            "coinbase", "yahoo", "reddit", "flickr", "meetup", "spotify", "tumblr"};
    static final String[] CODES = {"IG", "LI", "GP", "TW", "TI", "AM", "CB", "YH", "RD", "FL", "MU", "SP", "TB"};
    static final int[] NAMES = {R.string.text_instagram, R.string.text_linkedin, R.string.screen_text_google,
            R.string.text_twitter, R.string.text_tender, R.string.text_amazon, R.string.text_coinbase,
            R.string.text_yahoo, R.string.text_reddit, R.string.text_flickr, R.string.text_meetup,
            R.string.text_spotify, R.string.text_tumblr};

    enum State { UNLINKED, PRIVATE, PUBLIC }

    // One's own cards, in their three states
    @Test
    public void ownCardsShowTheirThreeStates() throws Exception {
        assertOwnCards(State.UNLINKED);
        linkAll("1003");
        assertOwnCards(State.PUBLIC);
        makePrivate("1003", CODES);
        assertOwnCards(State.PRIVATE);
    }

    // Another user's cards, in their three states
    @Test
    public void anotherUsersCardsShowTheirThreeStates() throws Exception {
        ProfileSteps.signIn(server, "1002");
        assertCardsOf("1003", State.UNLINKED);
        linkAll("1003");
        assertCardsOf("1003", State.PUBLIC);
        makePrivate("1003", CODES);
        assertCardsOf("1003", State.PRIVATE);
    }

    // LinkedIn's card asks SocialConnectActivity for a result
    @Test
    public void linkLinkedInFromItsCard() throws Exception {
        ActivityController<MainActivity> main = ownPagerWithReferenceData();

        linkFromCard(main, 1);
        assertTrue(server.user("1003").has("appLIInfo"));
        assertEquals(State.PUBLIC, stateOf(main.get(), 1, true, "Alex Rivera"));
    }

    // Twitter's and Tinder's cards start SocialConnectActivity without asking for a result
    @Test
    public void linkTwitterFromItsCard() throws Exception {
        ActivityController<MainActivity> main = ownPagerWithReferenceData();

        linkFromCard(main, 3);
        assertTrue(server.user("1003").has("appTwitterInfo"));
        assertEquals(State.PUBLIC, stateOf(main.get(), 3, true, "Alex Rivera"));

        // Tinder signs in through Facebook, whose "me" gives the birthday 06/15/1992 (month first).
        linkFromCard(main, 4);
        assertTrue(texts(showPage(main.get(), 3 + 4).getView()).contains("June 15, 1992"));
    }

    // Likes and photos of a linked, public Facebook account
    @Test
    public void facebookCardShowsLikesAndPhotos() throws Exception {
        ProfileSteps.signIn(server, "1001");
        MainActivity activity = pager(null);
        Fragment card = showPage(activity, 2);
        assertTrue(card instanceof FbProfileFragment);
        List<String> shown = texts(card.getView());
        assertTrue(shown.toString(), shown.contains("2") && shown.contains("Hiking") && shown.contains("Jazz"));

        card.getView().findViewById(R.id.txtSeeAllPhotos).performClick();
        idle();
        assertEquals(FbPhotosFragment.class.getName(), activity.getCurrentFragmentName());
        // getUserPhotosUrl: the two Facebook photos and the one uploaded picture
        waitUntil("the photos", () -> {
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerViewPhotos);
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3;
        });
    }

    // "link now" on the Facebook card
    @Test
    public void linkFacebookFromItsCard() throws Exception {
        ActivityController<MainActivity> main = ownPagerWithReferenceData();
        assertTrue(texts(showPage(main.get(), 2).getView()).contains(main.get().getString(R.string.action_link_now, "Facebook")));

        linkFromPage(main, 2);
        assertTrue(server.user("1003").has("appFBInfo"));
        assertTrue(texts(showPage(main.get(), 2).getView()).contains("0"));
        assertEquals(View.GONE, showPage(main.get(), 2).getView().findViewById(R.id.linearNoAccountLinked).getVisibility());
    }

    // An expired Facebook token asks to sign in again, which logs out
    @Test
    public void expiredFacebookTokenLogsOut() throws Exception {
        server.expireToken("1001", "facebook");
        ProfileSteps.signIn(server, "1001");
        String session = AppPrefs.getString("shared_session_token");
        MainActivity activity = pager(null);

        showPage(activity, 2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains(activity.getString(R.string.fb_expire_msg)));
        prompt.findViewById(R.id.btnOk).performClick();
        waitUntil("the sign-out", () -> !server.hasSession(session) && AppPrefs.getUser().getUserId() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    // The ad card's banner, share and vouch
    @Test
    public void adCardSharesAndOpensTheContactsToVouch() throws Exception {
        ProfileSteps.signIn(server, "1001");
        MainActivity activity = pager(null);
        Fragment card = showPage(activity, 1);
        assertTrue(card.getView().findViewById(R.id.mBannerAdView) instanceof AdView);

        card.getView().findViewById(R.id.btnShare).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.list_view);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(String.valueOf(mail.getExtras()), mail.getStringExtra(Intent.EXTRA_TEXT).contains(server.user("1001").get("shareProfileLink").getAsString()));
        popup.dismiss();

        card.getView().findViewById(R.id.btnVouch).performClick();
        idle();
        assertEquals(InviteContactFragment.class.getName(), activity.getCurrentFragmentName());
    }

    // An Instagram video plays, a photo opens full screen
    @Test
    public void instagramVideoPlaysAndPhotoOpensFullScreen() throws Exception {
        linkAll("1003");
        ProfileSteps.signIn(server, "1003");
        MainActivity activity = pager(null);
        RecyclerView media = (RecyclerView) showPage(activity, 3).getView().findViewById(R.id.recyclerView);
        layOut(media);

        media.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.baseUrl() + "videos/instagram/1003-2.mp4", play.getStringExtra("intent_video_url"));

        media.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaFullScreenAct.class.getName(), full.getComponent().getClassName());
        MediaFullScreenAct pager = Robolectric.buildActivity(MediaFullScreenAct.class, full).setup().get();
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
    }

    // A Tumblr video that is no .mp4 opens as a page; a Twitter photo opens full screen
    @Test
    public void tumblrVideoPageAndTwitterPhotoOpen() throws Exception {
        linkAll("1003");
        ProfileSteps.signIn(server, "1003");
        MainActivity activity = pager(null);

        RecyclerView posts = (RecyclerView) showPage(activity, 3 + 12).getView().findViewById(R.id.recyclerViewPosts);
        layOut(posts);
        posts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlainWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "tumblr/member1003/1/video", page.getStringExtra("intent_load_url"));
        Robolectric.buildActivity(PlainWebActivity.class, page).setup();

        RecyclerView tweets = (RecyclerView) showPage(activity, 3 + 3).getView().findViewById(R.id.recycler_view);
        layOut(tweets);
        tweets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageTweet).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleFullImageActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.baseUrl() + "images/twitter/1003-1.jpg", photo.getStringExtra("intent_img_url"));
        Robolectric.buildActivity(SingleFullImageActivity.class, photo).setup();
    }

    // ---- rules

    // A refused web sign-in links nothing and leaves the card as it was.
    @Test
    public void refusedSignInLinksNothing() throws Exception {
        startWithReferenceData();
        ProfileSteps.signIn(server, "1003");
        MainActivity activity = pager(null);
        showPage(activity, 3 + 1).getView().findViewById(R.id.btnLinkNow).performClick();
        Intent connectIntent = shadowOf(activity).getNextStartedActivity();
        SocialConnectActivity connect = Robolectric.buildActivity(SocialConnectActivity.class, connectIntent).setup().get();
        ShadowActivity.IntentForResult web = shadowOf(connect).getNextStartedActivityForResult();
        SocialNetworkWithWebActivity signIn = Robolectric.buildActivity(SocialNetworkWithWebActivity.class, web.intent).setup().get();
        WebView page = (WebView) signIn.findViewById(R.id.webView);

        String redirect = redirectOf(shadowOf(page).getLastLoadedUrl() + "&deny=1");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        shadowOf(connect).receiveResult(web.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
        assertTrue(connect.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(connect).getResultCode());
        assertTrue(!server.user("1003").has("appLIInfo"));
        assertEquals(State.UNLINKED, stateOf(activity, 1, true, "Alex Rivera"));
    }

    // ---- steps

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private void assertOwnCards(State state) throws Exception {
        ProfileSteps.signIn(server, "1003");
        MainActivity activity = pager(null);
        assertAll(activity, true, "Alex Rivera", state);
    }

    private void assertCardsOf(String id, State state) {
        MainActivity activity = pager(id);
        assertAll(activity, false, "Alex Rivera", state);
    }

    private static void assertAll(MainActivity activity, boolean own, String name, State state) {
        List<String> wrong = new ArrayList<>();
        for (int i = 0; i < NETWORKS.length; i++) {
            State shown = stateOf(activity, i, own, name);
            if (shown != state) wrong.add(NETWORKS[i] + " shows " + shown);
        }
        assertTrue((own ? "own " : "other ") + state + ": " + wrong, wrong.isEmpty());
    }

    /** What network card i shows: its link or private message, or the linked content (null: neither). */
    static State stateOf(MainActivity activity, int i, boolean own, String name) {
        Fragment card = showPage(activity, 3 + i);
        List<String> shown = texts(card.getView());
        String net = activity.getString(NAMES[i]);
        if (own && shown.contains(activity.getString(R.string.action_link_now, net))) return State.UNLINKED;
        if (own && shown.contains(activity.getString(R.string.logged_user_request_public))) return State.PRIVATE;
        if (!own && shown.contains(activity.getString(R.string.msg_search_user_no_account_linked, name, net))) return State.UNLINKED;
        if (!own && shown.contains(activity.getString(R.string.msg_search_user_request_public, name, net))) return State.PRIVATE;
        String verified = activity.getString(R.string.msg_user_linked_verified, "").trim();
        for (String text : shown) {
            if (text.startsWith(verified)) return State.PUBLIC;
        }
        return card.getView().findViewById(R.id.linearNoAccountLinked).getVisibility() == View.VISIBLE ? null : State.PUBLIC;
    }

    /** The profile pager (one's own for null, another's by id) once its pages are set. */
    private static MainActivity pager(String otherId) {
        MainActivity activity = ProfileSteps.openProfile(otherId);
        waitUntil("the pager", () -> ProfileSteps.stackPager(activity).getAdapter() != null);
        return activity;
    }

    /** Alex's own pager, kept as a controller, after the launcher fetched the networks' sign-in pages. */
    private ActivityController<MainActivity> ownPagerWithReferenceData() throws Exception {
        startWithReferenceData();
        ProfileSteps.signIn(server, "1003");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("launchFragment", ProfilePagerFragment.class.getName())).setup();
        waitUntil("the pager", () -> ProfileSteps.stackPager(main.get()).getAdapter() != null);
        return main;
    }

    /**
     * Taps "link now" on network card i (or the card on that page) and runs what it starts: SocialConnectActivity, its web
     * sign-in (the page's redirect handed to the WebViewClient, as the page would), the refreshed
     * user, and the return to MainActivity.
     */
    private void linkFromCard(ActivityController<MainActivity> main, int i) throws Exception {
        linkFromPage(main, 3 + i);
    }

    private void linkFromPage(ActivityController<MainActivity> main, int pageIndex) throws Exception {
        Fragment card = showPage(main.get(), pageIndex);
        card.getView().findViewById(R.id.btnLinkNow).performClick();
        Intent connectIntent = shadowOf(main.get()).peekNextStartedActivity();
        assertEquals(SocialConnectActivity.class.getName(), connectIntent.getComponent().getClassName());
        ShadowActivity.IntentForResult forResult = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();

        SocialConnectActivity connect = Robolectric.buildActivity(SocialConnectActivity.class, connectIntent).setup().get();
        ShadowActivity.IntentForResult web = shadowOf(connect).getNextStartedActivityForResult();
        Activity signIn;
        if (web.intent.getComponent().getClassName().equals(TinderWebActivity.class.getName())) {
            // Facebook's dialog redirects with the token, which the page's client reads.
            signIn = Robolectric.buildActivity(TinderWebActivity.class, web.intent).setup().get();
            WebView page = (WebView) signIn.findViewById(R.id.webView);
            shadowOf(page).getWebViewClient().onPageFinished(page, "fbapp://authorize/#access_token=tinder-token&expires_in=5000");
            waitUntil("the Facebook profile", signIn::isFinishing);
        } else {
            assertEquals(SocialNetworkWithWebActivity.class.getName(), web.intent.getComponent().getClassName());
            signIn = Robolectric.buildActivity(SocialNetworkWithWebActivity.class, web.intent).setup().get();
            WebView page = (WebView) signIn.findViewById(R.id.webView);
            String redirect = redirectOf(shadowOf(page).getLastLoadedUrl());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
            assertTrue(signIn.isFinishing());
        }

        shadowOf(connect).receiveResult(web.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        waitUntil("the refreshed user", connect::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());

        main.restart().start().resume();
        if (forResult != null) {
            shadowOf(main.get()).receiveResult(forResult.intent, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
        }
        idle();
    }

    /** Links every network of the user on the server, as their web sign-ins do. */
    private void linkAll(String id) throws Exception {
        for (String network : NETWORKS) {
            String to = redirectOf(server.baseUrl() + "auth/" + network + "?appFBId=" + id);
            assertTrue(to, to.contains("status?success="));
        }
    }

    /** Makes those networks private, as the settings screen does. */
    private void makePrivate(String id, String... codes) throws Exception {
        JSONObject reply = ProfileSteps.post(server, "api/settings/update",
                new JSONObject().put("privateNetworkArr", new JSONArray(codes)), server.sessionToken(id));
        assertTrue(reply.toString(), reply.getJSONObject("result").getBoolean("status"));
    }
}
