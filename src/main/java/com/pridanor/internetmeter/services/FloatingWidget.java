/*
 * Runs as a foreground service with its own notification and adds a small overlay window holding
 * two text views. A main-thread handler reads the static upload and download speeds kept by
 * AlarmScheduler.Timer once a second and formats them with UpdateService.formatSpeed. It reads the
 * two colour settings again on each tick, so setting changes show within a second. onDestroy stops
 * the loop before removing the window.
 */
package com.pridanor.internetmeter.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanor.internetmeter.ISM;

/**
 * A small window over other apps with the current upload and download speed, updated every
 * second in the colours chosen in the floating widget settings.
 */
public class FloatingWidget extends Service {

    /**
     * Differs from UpdateService's id 1, so both foreground notifications can be shown at once.
     */
    private static final int NOTIFICATION_ID = 2;

    /**
     * Created with the service on the main thread, so the posted updates may touch the views.
     */
    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private LinearLayout widget;
    private TextView uploadView, downloadView;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            SharedPreferences preferences = ISM.getInstance().getPreferences();
            // Shows 0 until Timer's second reading, since its first reading only takes the base.
            uploadView.setText("\u2191 " + UpdateService.formatSpeed(FloatingWidget.this, AlarmScheduler.Timer.uploadSpeed));
            uploadView.setTextColor(preferences.getInt("widget_text_color_u", Color.WHITE));
            downloadView.setText("\u2193 " + UpdateService.formatSpeed(FloatingWidget.this, AlarmScheduler.Timer.downloadSpeed));
            downloadView.setTextColor(preferences.getInt("widget_text_color_d", Color.WHITE));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, UpdateService.notificationBuilder(this)
                .setContentTitle("Floating widget").build());

        widget = new LinearLayout(this);
        widget.setOrientation(LinearLayout.VERTICAL);
        widget.setBackgroundColor(0xAA000000);
        widget.setPadding(12, 6, 12, 6);
        uploadView = new TextView(this);
        downloadView = new TextView(this);
        widget.addView(uploadView);
        widget.addView(downloadView);

        // App overlays must use TYPE_APPLICATION_OVERLAY from API 26; older versions take
        // TYPE_PHONE. The window is not focusable, so key input goes to the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(widget, params);
        handler.post(update);
    }

    @Override
    public void onDestroy() {
        // Stopped first, so no queued update writes to views after the window is gone.
        handler.removeCallbacks(update);
        windowManager.removeView(widget);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
