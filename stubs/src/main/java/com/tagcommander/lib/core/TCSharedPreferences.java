// Stand-in for the core library's TCSharedPreferences, which can't be had here: written from its
// callers in the TCCMPStorage classes, with only the members they call.
package com.tagcommander.lib.core;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps values in the app's default shared preferences, where other code in the app reads the
 * IABTCF_ keys. Every caller passes true for the flag, so it selects nothing here.
 */
public class TCSharedPreferences {

    public static void saveInfoToSharedPreferences(String key, String value, boolean isIABKey, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveInfoToSharedPreferences(String key, int value, boolean isIABKey, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void saveInfoToSharedPreferences(String key, String value, Context context) {
        saveInfoToSharedPreferences(key, value, true, context);
    }

    /**
     * A key never written reads as the empty string.
     */
    public static String retrieveInfoFromSharedPreferences(String key, boolean isIABKey, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String retrieveInfoFromSharedPreferences(String key, Context context) {
        return retrieveInfoFromSharedPreferences(key, true, context);
    }
}
