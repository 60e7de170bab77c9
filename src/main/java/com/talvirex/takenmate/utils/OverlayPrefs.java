/*
 * Keeps boolean flags in a separate private preferences file, with keys lower-cased and a missing
 * flag reading as false. AppPrefs.clearAll clears only "TakenMate" and "TakenMateNetwork", so
 * these flags survive it.
 */
package com.talvirex.takenmate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvirex.takenmate.TakenMate;

public class OverlayPrefs {



    public static void saveBoolean(String key , boolean value){
        String prefsName = "TakenMateOvelay";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putBoolean(key.toLowerCase(), value);
        edit.apply();
    }
    public static boolean getBoolean(String key){
        String prefsName = "TakenMateOvelay";


        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key.toLowerCase(), false);
    }



}
