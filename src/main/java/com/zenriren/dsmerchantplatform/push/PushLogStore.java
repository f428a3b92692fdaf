/*
 * Static helpers that read app configuration: one looks up a string in the application's manifest
 * meta-data, the other reads saved log text from the default shared preferences. Neither method
 * writes anything.
 */
package com.zenriren.dsmerchantplatform.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class PushLogStore {
    public static String logText = "";

    /**
     * Returns null if either argument is null, the package lookup fails, there is no meta-data
     * bundle, or the key is absent or not a string.
     */
    public static  String getMetaData(Context context, String key) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || key == null) {
            return null;
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != appInfo) {
                metaData = appInfo.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only logged, so callers see the same null as for an absent key.
            Log.e("PushDemoActivity", "error " + e.getMessage());
        }

        return apiKey;
    }

    public static String getLogText(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives the empty string, not null.
        return sharedPreferences.getString("log_text", "");
    }
}
