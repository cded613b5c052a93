package com.pridanor.internetmeter.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.pridanor.internetmeter.ISM;
import com.pridanor.internetmeter.database.UsageDatabase;
import com.pridanor.internetmeter.helpers.DateHelper;
import com.pridanor.internetmeter.helpers.QuietException;
import com.pridanor.internetmeter.reciver.Reciver;

/**
 * Starts the traffic readings and keeps the speed unit flag in step with the settings.
 */
public class AlarmScheduler implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String BIT_SPEED = "bit_speed";

    /**
     * Speeds are shown in bits per second when set, in bytes per second otherwise.
     */
    public static boolean useBitSpeed;

    public AlarmScheduler(ISM app) {
        SharedPreferences preferences = app.getPreferences();
        useBitSpeed = preferences.getBoolean(BIT_SPEED, false);
        // The preferences keep listeners weakly; the application holds this object for its life.
        preferences.registerOnSharedPreferenceChangeListener(this);
        Timer.startNow(0L);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (BIT_SPEED.equals(key))
            useBitSpeed = preferences.getBoolean(BIT_SPEED, false);
    }

    /**
     * Reads the device's traffic counters once a second: each second's bytes are the current
     * speeds and are added to today's Wi-Fi or mobile count, which is saved to the database.
     */
    public static class Timer {

        static long downloadSpeed, uploadSpeed;
        static long wifiToday, mobileToday;
        private static long wifiOffset, mobileOffset, lastRx, lastTx;
        private static String today;
        private static Handler handler;

        private static final Runnable READING = new Runnable() {
            @Override
            public void run() {
                read();
                handler.postDelayed(this, 1000);
            }
        };

        public static void setWifiOffset(long offset) {
            wifiOffset = offset;
        }

        public static void setMobileOffset(long offset) {
            mobileOffset = offset;
        }

        public static void setWifiToday(long bytes) {
            wifiToday = bytes;
        }

        public static void setMobileToday(long bytes) {
            mobileToday = bytes;
        }

        /**
         * (Re)starts the readings after the given delay; the first one only takes the base, and
         * today's counts are read again from the database.
         */
        public static void startNow(long delay) {
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            handler.removeCallbacks(READING);
            today = null;
            wifiOffset = mobileOffset = lastRx = lastTx = 0;
            handler.postDelayed(READING, delay);
        }

        private static void read() {
            ISM app = ISM.getInstance();
            UsageDatabase cache = app.getCache();
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            downloadSpeed = counted(rx, lastRx);
            uploadSpeed = counted(tx, lastTx);
            lastRx = rx;
            lastTx = tx;

            String date = DateHelper.getShortDate();
            if (!date.equals(today)) {
                today = date;
                // Opens the database first, which creates this period's rows and expiry.
                long[] usage = cache.getTodayUsage();
                wifiToday = usage[0];
                mobileToday = usage[1];
                if (date.compareTo(app.getPreferences().getString("db_expiry", date)) > 0)
                    cache.resetDatabase();
            }

            long total = rx + tx;
            if (Reciver.isOnWifi(app)) {
                wifiToday += counted(total, wifiOffset);
                wifiOffset = total;
            } else {
                mobileToday += counted(total, mobileOffset);
                mobileOffset = total;
            }
            try {
                cache.saveToday(wifiToday, mobileToday);
            } catch (QuietException e) {
                // An unverified copy has no rows to save to.
                return;
            }
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("REFRESH_DATA"));
        }

        /**
         * Bytes since the base; an offset of 0, or a counter below it after a reboot, makes the
         * reading the new base and counts nothing.
         */
        private static long counted(long reading, long offset) {
            return offset == 0 || reading < offset ? 0 : reading - offset;
        }
    }
}
