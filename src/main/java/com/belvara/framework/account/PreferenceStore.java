/*
 * Wraps one SharedPreferences file for string reads and writes. init resolves the file name,
 * fetches or reuses a SharedPreferences opened through the application context in private mode,
 * stores it in a static field and returns the singleton. init must run before putString or
 * getString, because they read that field.
 */
package com.belvara.framework.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class PreferenceStore {


    private static SharedPreferences preferences;

    private PreferenceStore() {

    }

    private static final PreferenceStore instance = new PreferenceStore();

    private static HashMap<String, SharedPreferences> preferenceCache = new HashMap<>();

    /**
     * Cached by name so repeated init calls reuse one SharedPreferences object.
     */
    private static SharedPreferences getPreferences(Context context, String name) {

        SharedPreferences sharedPreferences = preferenceCache.get(name);

        if (sharedPreferences == null) {

            sharedPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);

            preferenceCache.put(name, sharedPreferences);

        }

        return sharedPreferences;
    }


    public static PreferenceStore init(Context context) {

        // The package name is used only when prefsName is empty.
        if (TextUtils.isEmpty(prefsName)) {

            prefsName = context.getPackageName();

        }

        preferences = getPreferences(context, prefsName);

        return instance;
    }

    private static String prefsName = "com.belvara.sdk";


    public synchronized void putString(String key, String value) {

        // apply() updates memory at once and writes to disk asynchronously.
        preferences.edit().putString(key, value).apply();

    }

    public synchronized String getString(String key, String def) {

        return preferences.getString(key, def);

    }



}
