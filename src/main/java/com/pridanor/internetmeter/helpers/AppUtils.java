package com.pridanor.internetmeter.helpers;

import android.view.View;

import java.util.Locale;

public class AppUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Bytes with the largest unit (steps of 1024) that keeps the value at 1 or more, e.g. 1536
     * gives "1.50 KB"; below 1024 the plain count, e.g. "512 B".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
