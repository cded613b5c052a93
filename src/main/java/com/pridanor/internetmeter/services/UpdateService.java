package com.pridanor.internetmeter.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pridanor.internetmeter.ISM;
import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.helpers.AppUtils;

import java.util.Locale;

/**
 * Shows the current download and upload speed and today's use in a notification, updated every
 * second; the notification is hidden while the speed is under the auto-hide threshold.
 */
public class UpdateService extends Service {

    private static final String CHANNEL_ID = "speed";
    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler();
    private NotificationCompat.Builder notification;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            updateNotification();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Re-bases the counters at their current readings, so the bytes after a connectivity change
     * are counted on the new network; today's counts so far were saved by the last reading.
     */
    public static void handleNetworkChange(Context context) {
        long total = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        AlarmScheduler.Timer.setWifiOffset(total);
        AlarmScheduler.Timer.setMobileOffset(total);
    }

    /**
     * A notification builder on the app's channel, which is created first where channels exist.
     */
    static NotificationCompat.Builder notificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true)
                .setOngoing(true);
    }

    /**
     * Bytes per second in bits or bytes as AlarmScheduler.useBitSpeed says, in the unit of the
     * fixed_speed_unit setting, or automatically in the largest unit that keeps it at 1 or more.
     */
    static String formatSpeed(Context context, long bytesPerSecond) {
        String[] units = context.getResources().getStringArray(AlarmScheduler.useBitSpeed ? R.array.speed_values_Bit : R.array.speed_values_Byte);
        double value = AlarmScheduler.useBitSpeed ? bytesPerSecond * 8 : bytesPerSecond;
        int unit = Integer.parseInt(ISM.getInstance().getPreferences().getString("fixed_speed_unit", "-1"));
        if (unit < 0) {
            unit = 0;
            while (value >= 1024 && unit < units.length - 1) {
                value /= 1024;
                unit++;
            }
        } else {
            value /= Math.pow(1024, unit);
        }
        return String.format(Locale.US, unit == 0 ? "%.0f %s" : "%.1f %s", value, units[unit]);
    }

    /**
     * True while the speed, in the unit of the settings, is under the auto-hide threshold; a
     * threshold of 0 never hides.
     */
    private static boolean isUnderThreshold(long bytesPerSecond) {
        SharedPreferences preferences = ISM.getInstance().getPreferences();
        long threshold = preferences.getInt("auto_hide_notif_speed", 0)
                * (long) Math.pow(1024, preferences.getInt("auto_hide_notif_speed_unit", 0));
        long speed = AlarmScheduler.useBitSpeed ? bytesPerSecond * 8 : bytesPerSecond;
        return speed < threshold;
    }

    private void updateNotification() {
        if (isUnderThreshold(AlarmScheduler.Timer.downloadSpeed + AlarmScheduler.Timer.uploadSpeed))
            stopForeground(true);
        else
            startForeground(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        return notification
                .setContentTitle("\u2193 " + formatSpeed(this, AlarmScheduler.Timer.downloadSpeed)
                        + "   \u2191 " + formatSpeed(this, AlarmScheduler.Timer.uploadSpeed))
                .setContentText("Mobile: " + AppUtils.formatBytes(AlarmScheduler.Timer.mobileToday)
                        + "   Wi-Fi: " + AppUtils.formatBytes(AlarmScheduler.Timer.wifiToday))
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notification = notificationBuilder(this);
        // A service started in the foreground shows its notification at once.
        startForeground(NOTIFICATION_ID, buildNotification());
        handler.postDelayed(update, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(update);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
