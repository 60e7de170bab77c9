package com.talvirex.takenmate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.takenmatellc.takenmate.R;
import com.talvirex.takenmate.utils.AppPrefs;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in API server (one per JVM, reset to its seed for each
 * test, and set as the app's base URL before the app reads it), starting the app's screens, and
 * waiting on the main looper for the replies that arrive on Volley's threads.
 */
public abstract class AppHarness {

    protected final StubServer server;

    protected AppHarness() {
        try {
            server = StubServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("takenmate.api.base", server.baseUrl());
    }

    /**
     * A reply still on its way when a test ends would be handled during the next one: the test
     * waits for the app's requests and their parsing tasks, and then the queue stops.
     */
    @After
    public void finishTheAppsRequests() throws Exception {
        awaitTheAppsRequests();
        TakenMate.getInstance().getRequestQueue().stop();
    }

    /** Runs the main looper until the app's requests and their parsing tasks are done. */
    protected static void awaitTheAppsRequests() throws Exception {
        RequestQueue queue = TakenMate.getInstance().getRequestQueue();
        Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
        field.setAccessible(true);
        Set<?> current = (Set<?>) field.get(queue);
        AtomicBoolean parsed = new AtomicBoolean();
        idleWhile(() -> {
            synchronized (current) {
                return !current.isEmpty();
            }
        });
        AsyncTask.SERIAL_EXECUTOR.execute(() -> parsed.set(true));
        idleWhile(() -> !parsed.get());
        idle();
    }

    private static void idleWhile(BooleanSupplier busy) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (busy.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
    }

    /** The launcher, as the manifest starts it, or with a deep link or extras in the intent. */
    protected LoginActivity startLogin(Intent intent) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClassName("com.takenmatellc.takenmate", LoginActivity.class.getName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The launcher, once the reference data it fetches at the start is stored. */
    protected LoginActivity startWithReferenceData() {
        LoginActivity activity = startLogin(null);
        waitUntil("the reference data", () -> AppPrefs.getBoolean("shared_get_refrence_data"));
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The action bar's title, Menu item and home icon (where shown) are dark, so they read on a flat bar and on the blue one. */
    protected static void assertBarItemsDark(Activity activity) {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        ArrayList<View> menu = new ArrayList<>();
        bar.findViewsWithText(menu, "Menu", View.FIND_VIEWS_WITH_TEXT);
        List<Integer> colours = new ArrayList<>(List.of(((TextView) bar.findViewById(R.id.txtTile)).getCurrentTextColor(),
                ((TextView) menu.get(0)).getCurrentTextColor()));
        Drawable home = bar.getNavigationIcon();
        if (home != null) {
            Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            home.setBounds(0, 0, 24, 24);
            home.draw(new Canvas(bitmap));
            colours.add(bitmap.getPixel(12, 12));
        }
        for (int colour : colours) {
            assertTrue(Integer.toHexString(colour), Color.alpha(colour) > 128 && Color.luminance(colour) < 0.2f);
        }
    }

    /** The texts of the shown text views (buttons included) under the activity's window. */
    protected static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
