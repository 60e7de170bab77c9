/*
 * Static wrappers over the private "TakenMate" SharedPreferences file. The primitive save and get
 * methods lower-case the key, so "Token" and "token" name the same entry, and a missing value
 * reads as "", false or 0. User and the two settings objects are stored as Gson JSON under fixed
 * keys that are not lower-cased. When such a value is absent it reads back as a fresh default
 * object. clearAll wipes this file and "TakenMateNetwork", but keeps the terms agreement flag
 * across the wipe.
 */
package com.talvirex.takenmate.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvirex.takenmate.TakenMate;
import com.talvirex.takenmate.constants.AppConstants;
import com.talvirex.takenmate.modules.FeatureFlags;
import com.talvirex.takenmate.modules.SettingsFlags;
import com.talvirex.takenmate.modules.User;
import com.google.gson.Gson;

public class AppPrefs {

    /**
     * Saved and read lower-cased like any other key, so the case used here does not matter.
     */
    public static String tokenKey = "token";


    public static void saveString(String key , String value){
        String prefsName = "TakenMate";


        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        // Calling toLowerCase means a null key throws NullPointerException; every key-based method
        // here does the same. apply writes to disk in the background, but the new value is visible
        // to readers at once.
        edit.putString(key.toLowerCase(), value);
        edit.apply();
    }


    public static String getString(String key){
        String prefsName = "TakenMate";
        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getString(key.toLowerCase(), "");
    }

    public static void saveBoolean(String key , boolean value){
        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putBoolean(key.toLowerCase(), value);
        edit.apply();
    }
    public static boolean getBoolean(String key){
        String prefsName = "TakenMate";


        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key.toLowerCase(), false);
    }

    public static void saveInt(String key , int value){
        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putInt(key.toLowerCase(), value);
        edit.apply();
    }

    public static int getInt(String key){
        String prefsName = "TakenMate";


        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // saveInt stores keys in lower case
        return preferences.getInt(key == null ? null : key.toLowerCase(), 0);
    }


    public static void saveLong(String key , long value){
        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putLong(key.toLowerCase(), value);
        edit.apply();
    }

    public static long getLong(String key){
        String prefsName = "TakenMate";

        long value = 0;
        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        try {
            // SharedPreferences throws ClassCastException when the entry under this name is not a
            // long, for example one written by saveInt. That case, and a null key, fall through to
            // 0.
            value = preferences.getLong(key.toLowerCase(), 0);
        }catch (Exception e){
            value = 0 ;
        }
        return  value;
    }



    public static User getUser(){
        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // "userData" is written directly, not through saveString, so getString("userData") would
        // look up "userdata" and miss this entry.
        String json = preferences.getString("userData", "");
        User user = null;
        try {
            // Gson returns null for an empty string and throws on malformed JSON. The empty catch
            // swallows the throw, so both cases end in a new User below.
            user = gson.fromJson(json, User.class);
        }catch (Exception e){
        }
        if(user == null){
            user = new User();
        }
        return user;
    }


    public static void saveUser(User user){

        // Both keys receive the same user id and are lower-cased by saveString.
        saveString(AppConstants.userFbIdKey, user.getUserId() );
        saveString(AppConstants.appFbIdKey, user.getUserId() );

        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        edit.putString("userData", json);
        edit.apply();
    }

    public static void clearAll(){
        // Read before the clear, since the clear erases it.
        boolean agreedTerms = getBoolean("preff_is_agree_terms");
        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences("TakenMate", Context.MODE_PRIVATE);
        Editor edit = preferences.edit().clear();
        // commit is synchronous, so the wipe is finished before saveBoolean writes the flag back.
        edit.commit();

        preferences = TakenMate.getAppContext().getSharedPreferences("TakenMateNetwork", Context.MODE_PRIVATE);
        edit = preferences.edit().clear();
        edit.commit();

        // If the flag was never set, this writes an explicit false.
        saveBoolean("preff_is_agree_terms", agreedTerms);
    }


    public static void saveSocialSettings(SettingsFlags settings){
        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        edit.putString("socialsettings", json);
        edit.apply();
    }
    public static SettingsFlags getSocialSettings(){
        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("socialsettings", "");
        // Unlike getUser, there is no try here, so malformed JSON throws out of this method. An
        // empty value gives null and is replaced with defaults.
        SettingsFlags settings = gson.fromJson(json, SettingsFlags.class);
        if(settings == null){
            settings = new SettingsFlags();
        }
        return settings;
    }



    public static void saveSettings(FeatureFlags settings){
        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(settings);
        // The key "settings" is separate from "socialsettings", so the two flag objects never
        // overwrite each other.
        edit.putString("settings", json);
        edit.apply();
    }
    public static FeatureFlags getSettings(){
        String prefsName = "TakenMate";

        SharedPreferences preferences = TakenMate.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("settings", "");
        FeatureFlags settings = gson.fromJson(json, FeatureFlags.class);
        if(settings == null){
            settings = new FeatureFlags();
        }
        return settings;
    }
}
