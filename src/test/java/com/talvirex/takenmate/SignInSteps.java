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
import com.takenmatellc.takenmate.R;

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
        intent.setClassName("com.takenmatellc.takenmate", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Stores a user the server knows as the app does after it signs in. */
    protected User signIn(String id) throws Exception {
        return signIn(id, server.sessionToken(id));
    }

    /** The same with a session token of the caller's choice (one the server may not know). */
    protected User signIn(String id, String sessionToken) throws Exception {
        ProfileSteps.signIn(server, id, sessionToken);
        return storedUser();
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

    /** The message of the dialog on top, or null when none with a message is showing. */
    protected static String dialogMessage() {
        Dialog dialog = latestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.textMessage) != null
                ? dialogText(dialog, R.id.textMessage) : null;
    }

    /** Taps the confirming button (Yes / Retry) of the dialog shown last. */
    protected static void confirm() {
        Dialog dialog = latestDialog();
        View button = dialog.findViewById(R.id.btnRetry);
        tap(button != null ? button : dialog.findViewById(R.id.btnOk));
    }

    /** The text of the app's own toast shown last, or null. */
    protected static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textMessage)).getText().toString();
    }

    /** Lets the clock run a little, so layouts and queued work happen. */
    protected static void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Like waitUntil, letting the clock run between checks. */
    protected static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        waitUntil(what, () -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    /**
     * The shown PIN dialog with this prompt; a null prompt asks for the one that offers only to
     * resend the link.
     */
    protected static Dialog shownPinDialog(String prompt) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || dialog.findViewById(R.id.pinview1) == null) {
                continue;
            }
            boolean resendOnly = dialog.findViewById(R.id.pinview1).getVisibility() != View.VISIBLE;
            if (prompt == null ? resendOnly : !resendOnly && prompt.equals(dialogText(dialog, R.id.txtMsg2))) {
                return dialog;
            }
        }
        return null;
    }

    /** The login screen's e-mail sign-in with the address typed in. */
    protected LoginActivity openEmailSignIn(String email) {
        return typeEmail(startLogin(null), email);
    }

    private static LoginActivity typeEmail(LoginActivity activity, String email) {
        tap(activity, R.id.btnEmailLogin);
        type(activity, R.id.editTextMobileCode, "1");
        type(activity, R.id.editTextEmail, email);
        return activity;
    }

    /** E-mail sign-up of a new address, then the link the server sent opened: the passcode is asked for. */
    protected LoginActivity signUpAndOpenTheLink(String email) {
        ActivityController<LoginActivity> controller = launch(null);
        LoginActivity activity = typeEmail(controller.get(), email);
        tap(activity, R.id.btnContinue);
        waitUntil("the resend prompt", () -> shownPinDialog(null) != null);
        controller.newIntent(link(server.lastLink(email)));
        waitUntil("the passcode prompt", () -> shownPinDialog("Create a 6-digit passcode") != null);
        return activity;
    }

    /** Phone verification of the signed-in user: the number typed, the code screen shown. */
    protected static MainActivity requestCode(String number) {
        MainActivity activity = startMain(com.talvirex.takenmate.fragments.MobileVerifyFragment.class, null);
        type(activity, R.id.editTextMobileCode, "1");
        type(activity, R.id.editTextMobile, number);
        tap(activity, R.id.btnContinue);
        waitUntil("the code screen", () -> screen(activity) instanceof com.talvirex.takenmate.fragments.OtpVerifyFragment);
        return activity;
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
