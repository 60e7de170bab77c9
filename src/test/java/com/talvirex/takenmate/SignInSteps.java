package com.talvirex.takenmate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.modules.User;
import com.talvirex.takenmate.utils.AppPrefs;
import com.talvirex.takenmate.utils.ResponseParser;
import com.takenmatellc.takenmate.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the sign-in tests share: starting the app's screens as the app starts them, typing,
 * tapping, and reading what the user sees.
 */
abstract class SignInSteps extends AppHarness {

    /** The launcher, kept as a controller so a later link can reach the running activity. */
    protected ActivityController<LoginActivity> launch(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClassName("com.takenmatellc.takenmate", LoginActivity.class.getName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** A link opened from a message, as the system hands it to the app. */
    protected static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
    }

    /** MainActivity as the app opens it: the screen's class name and its arguments. */
    protected static MainActivity startMain(Class<?> screen, Bundle args) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.takenmatellc.takenmate", MainActivity.class.getName());
        intent.putExtra("launchFragment", screen.getName());
        if (args != null) {
            intent.putExtra(AppConstants.bundleKey, args);
        }
        return startMain(intent);
    }

    /** An activity the app asked to start, started as the system would. */
    protected static MainActivity startMain(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Stores a user the server knows as the app does after it signs in: the app's own parser
     * reads the server's profile and the session-token header.
     */
    protected User signIn(String id) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("result", new JSONObject().put("status", true).put("errors", new org.json.JSONArray()))
                .put("responseData", new JSONObject(server.user(id).toString()))
                .put("headers", new JSONObject().put("session-token", server.sessionToken(id)));
        return ResponseParser.parseUser(reply, true);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T screen(FragmentActivity activity) {
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types the six digits into the PIN dialog's boxes and taps OK. */
    protected static void enterPin(Dialog dialog, String pin) {
        android.view.ViewGroup boxes = dialog.findViewById(R.id.pinview1);
        for (int i = 0; i < pin.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(String.valueOf(pin.charAt(i)));
        }
        tap(dialog.findViewById(R.id.txtOk));
    }

    /**
     * Waits for the activity to start one of the app's activities of this class (passing over the
     * system's permission prompts), and returns its intent.
     */
    protected static Intent waitForStart(Class<? extends Activity> what, Activity from) {
        Intent[] started = new Intent[1];
        waitUntil(what.getSimpleName(), () -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && what.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    protected static User storedUser() {
        return AppPrefs.getUser();
    }

    /**
     * An account made by a Facebook sign-in on another phone (the stand-in server's save
     * endpoint, as the app calls it), not yet verified by phone; a null name is left out.
     * Returns the id.
     */
    protected String facebookAccount(String id, String firstName) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "api/user/save").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("facebook-token", "EAAB-" + id);
        String name = firstName == null ? "" : ",\"first_name\":\"" + firstName + "\"";
        connection.getOutputStream().write(("{\"user\":{\"appFBId\":\"" + id + "\"" + name + "}}").getBytes(StandardCharsets.UTF_8));
        if (connection.getResponseCode() != 200) {
            throw new IOException("save: " + connection.getResponseCode());
        }
        connection.disconnect();
        return id;
    }

    /** A field of the server's view of a user, as text; null when absent or null. */
    protected String field(String user, String key) {
        com.google.gson.JsonElement value = server.user(user).get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A GET to the stand-in server outside the app, as a browser or Facebook would make it. */
    protected String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
