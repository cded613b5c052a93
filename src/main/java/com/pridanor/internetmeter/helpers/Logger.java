package com.pridanor.internetmeter.helpers;

import android.util.Log;

/**
 * Writes the app's messages to Logcat under one tag.
 */
public class Logger {

    private static final String TAG = "InternetMeter";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
