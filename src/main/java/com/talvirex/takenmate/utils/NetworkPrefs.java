/*
 * Stores network-related settings in a private SharedPreferences file that is separate from the
 * app's other preferences, and reads them back. The boolean and string helpers lowercase every key
 * on both save and read, so callers can pass mixed-case keys and still reach the same entry. The
 * connected-network list is kept as one Gson-encoded JSON string under a fixed key, and reads
 * always fall back to an empty list. Each call opens the preferences through
 * TakenMate.getAppContext(), so the application context must already exist.
 */
package com.talvirex.takenmate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvirex.takenmate.TakenMate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Holds the user's networks and their status.
 */
public class NetworkPrefs {

    private static final String NETWORK_PREF_NAME = "TakenMateNetwork";

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences prefs = TakenMate.getAppContext().getSharedPreferences(NETWORK_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Lowercasing here and in getBoolean means saveBoolean("Network_X", true) followed by
        // getBoolean("network_x") returns true.
        editor.putBoolean(key.toLowerCase(), value);
        // apply() updates memory at once and writes to disk in the background, so a later read in
        // the same process sees the new value.
        editor.apply();
    }

    public static boolean getBoolean(String key) {
        SharedPreferences prefs = TakenMate.getAppContext().getSharedPreferences(NETWORK_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key.toLowerCase(), false);
    }

    public static void saveString(String key, String value) {
        SharedPreferences prefs = TakenMate.getAppContext().getSharedPreferences(NETWORK_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key.toLowerCase(), value);
        editor.apply();
    }

    public static String getString(String key) {
        SharedPreferences prefs = TakenMate.getAppContext().getSharedPreferences(NETWORK_PREF_NAME, Context.MODE_PRIVATE);
        // A key that was never saved returns "", not null.
        return prefs.getString(key.toLowerCase(), "");
    }

    public static ArrayList<String> getConnectedNetworks() {
        SharedPreferences prefs = TakenMate.getAppContext().getSharedPreferences(NETWORK_PREF_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // The key is used as given, without lowercasing, and saveConnectedNetworks writes the same
        // literal key.
        String json = prefs.getString("network_connected_list", "");
        ArrayList<String> connected = null;
        try {
            // Gson returns null for an empty string, and malformed JSON throws and is swallowed
            // below, so both cases fall through to the empty-list default.
            connected = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (connected == null) {
            connected = new ArrayList<>();
        }
        return connected;
    }

    public static void saveConnectedNetworks(ArrayList<String> connected) {
        SharedPreferences prefs = TakenMate.getAppContext().getSharedPreferences(NETWORK_PREF_NAME, Context.MODE_PRIVATE);       // 0 - for private mode
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(connected, new TypeToken<ArrayList<String>>() {
        }.getType());
        editor.putString("network_connected_list", json);
        editor.apply();
    }


}
