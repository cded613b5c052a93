/*
 * Reacts to broadcasts: a boot action resets the reboot flag, starts the alarm schedule, and
 * starts the update and floating widget services as the autostart and float_main preferences
 * allow. Any other action is handled as a network change, starting or stopping those services when
 * their only-show-on-connect preferences are set, and recording the choice in notif_main and
 * float_main. The static helpers report connectivity for other callers too.
 */
package com.pridanor.internetmeter.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.pridanor.internetmeter.helpers.Logger;
import com.pridanor.internetmeter.services.AlarmScheduler;
import com.pridanor.internetmeter.services.FloatingWidget;
import com.pridanor.internetmeter.services.UpdateService;

/**
 * Receiver of Network Status Changed - Boot Received
 *
 */
public class Reciver extends BroadcastReceiver {

    public static boolean isNetworkAvailable(Context pContext) {
        try {
            // Any exception, including a null active network when nothing is connected, yields
            // false.
            return ((ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOnWifi(Context pContext) {
        if (!isNetworkAvailable(pContext)) return false;
        ConnectivityManager connManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // WiMAX is counted as Wi-Fi here.
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        String action = pIntent.getAction();
        // Handles the standard boot action plus two quick-boot actions, all alike.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)
                || action.equals("android.intent.action.QUICKBOOT_POWERON")
                || action.equals("com.htc.intent.action.QUICKBOOT_POWERON")) {
            // Clear previous reboot state
            sharedPref.edit().putBoolean("pending_reboot", false).apply();
            // Runs on every boot action, whether or not autostart is on.
            AlarmScheduler.Timer.startNow(0L);
            // Only start update service if autostart was checked
            if (sharedPref.getBoolean("autostart", true)) {
                ContextCompat.startForegroundService(pContext, new Intent(pContext, UpdateService.class));
                // Only start widget service if activated
                if (sharedPref.getBoolean("float_main", false)) {
                    // Nested, so the widget never starts on boot when autostart is off.
                    ContextCompat.startForegroundService(pContext, new Intent(pContext, FloatingWidget.class));
                }
            }
        } else {
            // Called for every non-boot action, before the preferences below are read.
            UpdateService.handleNetworkChange(pContext);
            Intent serviceIntent = new Intent(pContext, UpdateService.class);
            Intent widgetIntent = new Intent(pContext, FloatingWidget.class);
            // Both default to false, so the services are neither started nor stopped here unless
            // the user enabled these options.
            boolean isfwidget = sharedPref.getBoolean("widget_only_show_on_connect", false);
            boolean isNotification = sharedPref.getBoolean("noti_only_show_on_connect", false);
            boolean isOnline = isNetworkAvailable(pContext);

            Logger.log("isfwidget = " + isfwidget + " isNotification = " + isNotification + " isOnline = 0" + isOnline);
            if (isOnline) {
                if (isNotification) {
                    // Stores the flag before starting, so the saved setting matches the running
                    // service.
                    sharedPref.edit().putBoolean("notif_main", true).apply();
                    ContextCompat.startForegroundService(pContext, serviceIntent); // start the service
                }

                if (isfwidget) {
                    sharedPref.edit().putBoolean("float_main", true).apply();
                    ContextCompat.startForegroundService(pContext, widgetIntent); // activate widget
                }
            } else {
                if (isNotification) {
                    // Clears the flag, so the stored setting shows the service as off while
                    // offline.
                    sharedPref.edit().putBoolean("notif_main", false).apply();
                    pContext.stopService(serviceIntent); // stop service

                }

                if (isfwidget) {
                    sharedPref.edit().putBoolean("float_main", false).apply();
                    pContext.stopService(widgetIntent);

                }
            }

        }
    }
}
