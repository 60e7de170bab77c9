package com.talvirex.takenmate;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.takenmatellc.takenmate.R;
import com.talvirex.takenmate.profile.ProfilePagerFragment;
import com.talvirex.takenmate.utils.ResponseParser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the profile and network-card tests share: signing in, opening the pager, tapping. */
final class ProfileSteps {

    private ProfileSteps() {
    }

    /** Stores the user, its network flags and the session as the app does with a sign-in reply. */
    static void signIn(StubServer server, String id) throws Exception {
        signIn(server, id, server.sessionToken(id));
    }

    /** The same with a session token of the caller's choice (one the server may not know). */
    static void signIn(StubServer server, String id, String sessionToken) throws Exception {
        JSONObject reply = new JSONObject()
                .put("responseData", new JSONObject(server.user(id).toString()))
                .put("headers", new JSONObject().put("session-token", sessionToken));
        ResponseParser.parseUser(reply, true);
    }

    /** MainActivity on the profile pager, as the app opens it: one's own, or another's by id. */
    static MainActivity openProfile(String otherId) {
        Intent intent = new Intent().putExtra("launchFragment", ProfilePagerFragment.class.getName());
        if (otherId != null) {
            intent.putExtra("intent_to_fb_id", otherId);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static ViewPager stackPager(FragmentActivity activity) {
        return (ViewPager) activity.findViewById(R.id.viewPagerProfile);
    }

    /** Swipes the stacked pager to a page and returns that page's fragment. */
    static Fragment showPage(FragmentActivity activity, int page) {
        ViewPager pager = stackPager(activity);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
    }

    /** The first shown fragment of that class, nested fragments included. */
    static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        List<Fragment> queue = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        while (!queue.isEmpty()) {
            Fragment f = queue.remove(0);
            if (f == null) continue;
            if (type.isInstance(f) && f.getView() != null && f.getView().isShown()) return type.cast(f);
            queue.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The texts shown in a view tree. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Every view of a tree. */
    static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) views.get(i);
                for (int j = 0; j < g.getChildCount(); j++) views.add(g.getChildAt(j));
            }
        }
        return views;
    }

    /** Taps the row with that text in the list of the latest dialog (DialogUtils.showListDialog). */
    static void chooseInLatestDialog(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        ListView list = (ListView) dialog.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row \"" + item + "\" in the dialog");
    }

    /** A call to the stand-in server as another client makes it: JSON in, JSON out. */
    static JSONObject post(StubServer server, String path, JSONObject body, String sessionToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (sessionToken != null) c.setRequestProperty("session-token", sessionToken);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /** Opens a web page as the browser would and returns where it redirects to. */
    static String redirectOf(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(url, 302, c.getResponseCode());
        return c.getHeaderField("Location");
    }
}
