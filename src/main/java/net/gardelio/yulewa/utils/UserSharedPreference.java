/*
 * Static accessors over the private "user" preferences file. Every call looks the file up again
 * from the given context.
 */
package net.gardelio.yulewa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户数据
 */
public class UserSharedPreference {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key) {
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return sp(context).getInt(key, 0);
    }

    /**
     * null when absent: a null token means not logged in.
     */
    public static String getStringValue(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void saveIntValue(Context context, String key, int value) {
        // apply() updates memory at once and writes to disk in the background.
        sp(context).edit().putInt(key, value).apply();
    }

    public static void saveStringValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void clearSP(Context context) {
        // Removes every key, the token included, so the user then reads as logged out.
        sp(context).edit().clear().apply();
    }
}
