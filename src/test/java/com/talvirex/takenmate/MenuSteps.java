package com.talvirex.takenmate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.talvirex.takenmate.fcm.MyFirebaseMessagingService;
import com.takenmatellc.takenmate.R;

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
abstract class MenuSteps extends SignInSteps {

    /** A user the server knows, signed in, then the app started at its launcher with the reference data. */
    protected LoginActivity startSignedIn(String id) throws Exception {
        return startSignedIn(id, server.sessionToken(id));
    }

    /** The same with a session token of the caller's choice (one the server may not know). */
    protected LoginActivity startSignedIn(String id, String sessionToken) throws Exception {
        signIn(id, sessionToken);
        return startWithReferenceData();
    }

    /** A push message as Firebase hands it to the app's messaging service. */
    protected static void push(String id, String kind, String title, String created) throws Exception {
        JSONObject message = new JSONObject().put("_id", id).put("messageType", kind).put("title", title)
                .put("created", created).put("fromAppFBId", "1002");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app").addData("message", message.toString()).build());
    }

    /** Taps the action bar's menu icon and returns the labels the side menu lists. */
    protected static List<String> openMenu(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_menu);
        idle();
        ListView list = menuList();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(label(list, i));
        }
        return labels;
    }

    /** Taps the side menu's entry with this label (the menu must be open). */
    protected static void choose(String label) {
        ListView list = menuList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(label(list, i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /**
     * The list of the side menu that is showing. Looked up among the shown dialogs, not taken as
     * the latest one: a screen opened earlier may show its own dialog (a progress or a message)
     * after the menu.
     */
    private static ListView menuList() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.custom_list) != null) {
                return dialog.findViewById(R.id.custom_list);
            }
        }
        List<String> others = new ArrayList<>();
        for (Dialog dialog : shown) {
            others.add((dialog.isShowing() ? "showing " : "closed ") + describe(dialog));
        }
        throw new AssertionError("the side menu is not showing; dialogs: " + others);
    }

    private static String describe(Dialog dialog) {
        return dialog.findViewById(R.id.textMessage) == null ? String.valueOf(dialog.getWindow().getDecorView())
                : ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString();
    }

    private static String label(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.txt_item)).getText().toString();
    }

    /** The menu entry's screen: MainActivity, started as the entry asks. */
    protected static MainActivity fromMenu(Activity from, String label) {
        openMenu(from);
        choose(label);
        return startMain(started(from));
    }

    /** The activity the given one asked to start next, or null. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }
}
