package com.talvirex.takenmate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talvirex.takenmate.fcm.MyFirebaseMessagingService;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.ResponseParser;
import com.takenmatellc.takenmate.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the settings and menu tests share: a signed-in start, the side menu, the screens the app
 * starts.
 */
abstract class MenuSteps extends AppHarness {

    /**
     * Stores a user the server knows as the app does after it signs in (the app's parser reads
     * the server's profile and session header), then starts the app at its launcher and waits for
     * the reference data.
     */
    protected LoginActivity startSignedIn(String id) throws JSONException {
        return startSignedIn(id, server.sessionToken(id));
    }

    /** The same with a session token of the caller's choice (one the server may not know). */
    protected LoginActivity startSignedIn(String id, String sessionToken) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("result", new JSONObject().put("status", true).put("errors", new JSONArray()))
                .put("responseData", new JSONObject(server.user(id).toString()))
                .put("headers", new JSONObject().put("session-token", sessionToken));
        ResponseParser.parseUser(reply, true);
        LoginActivity login = startLogin(null);
        waitUntil("the reference data", () -> AppPrefs.getBoolean2("shared_get_refrence_data"));
        return login;
    }

    /** A push message as Firebase hands it to the app's messaging service (J11). */
    protected static void push(String id, String kind, String title, String created) throws JSONException {
        JSONObject message = new JSONObject().put("_id", id).put("messageType", kind).put("title", title)
                .put("created", created).put("fromAppFBId", "1002");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("message", message.toString()).build());
    }

    protected static User storedUser() {
        return AppPrefs.getUser();
    }

    /** Taps the action bar's menu icon and returns the labels the side menu lists. */
    protected static List<String> openMenu(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_menu);
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.txt_item)).getText().toString());
        }
        return labels;
    }

    /** Taps the side menu's entry with this label (the menu must be open). */
    protected static void choose(String label) {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.custom_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.txt_item)).getText().toString())) {
                list.getOnItemClickListener().onItemClick(list, row, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The activity the given one asked to start last, or null. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** MainActivity started with an intent the app built. */
    protected static MainActivity startMain(Intent intent) {
        intent.setClassName("com.takenmatellc.takenmate", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T screen(FragmentActivity activity) {
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
    }

    /** Taps the confirming button (Yes / Retry) of the dialog shown last. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(R.id.btnRetry);
        tap(button != null ? button : dialog.findViewById(R.id.btnOk));
    }

    /** The text of the toast shown last, or null. */
    protected static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textMessage)).getText().toString();
    }
}
