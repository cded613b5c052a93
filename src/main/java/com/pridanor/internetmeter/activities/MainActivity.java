/*
 * Hosts the app's screens in one container and swaps them through two show overloads, because
 * platform preference screens and support fragments live in separate fragment managers; after each
 * swap only one of the two managers holds a fragment there. At creation it registers for
 * preference changes and replays the two service keys through the same handler, so the
 * notification and widget services start or stop at once and again whenever the settings change.
 * The ad banner is loaded last; once laid out, its height is broadcast locally as "AdLoaded", and
 * a failure while online opens the ad blocker dialog.
 */
package com.pridanor.internetmeter.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pridanor.internetmeter.ISM;
import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.dialogs.AdBlockerDialog;
import com.pridanor.internetmeter.fragments.AppDataUsageFragment;
import com.pridanor.internetmeter.fragments.DataUsageListFragment;
import com.pridanor.internetmeter.fragments.DetailsFragment;
import com.pridanor.internetmeter.fragments.FloatingWidgetFragment;
import com.pridanor.internetmeter.fragments.NotificationSettingsFragment;
import com.pridanor.internetmeter.fragments.SettingsFragment;
import com.pridanor.internetmeter.reciver.Reciver;
import com.pridanor.internetmeter.services.FloatingWidget;
import com.pridanor.internetmeter.services.UpdateService;

/**
 * The start: shows one screen at a time, chosen from the menu, above the ad banner, and keeps the
 * speed notification and the floating widget running as the settings say.
 */
public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment managers restore the container's fragment themselves, so the
        // default list is only added on a fresh start.
        if (savedInstanceState == null)
            show(new DataUsageListFragment());

        SharedPreferences preferences = ISM.getInstance().getPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
        // The listener only fires on later changes, so the current values are applied by hand
        // here, through the handler's own defaults (notification on, widget off).
        onSharedPreferenceChanged(preferences, "notif_main");
        onSharedPreferenceChanged(preferences, "float_main");

        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                // Posted, so that the banner is laid out and has its height.
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(MainActivity.this)
                                .sendBroadcast(new Intent("AdLoaded").putExtra("height", adView.getHeight()));
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A network error while the device is online means something blocks the ads.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR && Reciver.isNetworkAvailable(MainActivity.this))
                    new AdBlockerDialog(MainActivity.this).show();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the activity goes, so the preferences stop calling into a destroyed
        // activity.
        ISM.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Other keys are ignored here; an unset key falls back to the default passed to
        // getBoolean, so a fresh install shows the notification but not the widget.
        if ("notif_main".equals(key))
            setServiceRunning(UpdateService.class, preferences.getBoolean(key, true));
        else if ("float_main".equals(key))
            setServiceRunning(FloatingWidget.class, preferences.getBoolean(key, false));
    }

    /**
     * From API 26, ContextCompat.startForegroundService uses startForegroundService, which needs
     * the service to call startForeground soon; UpdateService and FloatingWidget both do so in
     * onCreate. Stopping a service that is not running does nothing.
     */
    private void setServiceRunning(Class<?> service, boolean running) {
        Intent intent = new Intent(this, service);
        if (running)
            ContextCompat.startForegroundService(this, intent);
        else
            stopService(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item builds a new screen, even when that screen is already shown; ids not listed
        // here go to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_daily_usage:
                show(new DataUsageListFragment());
                return true;
            case R.id.menu_app_usage:
                show(new AppDataUsageFragment());
                return true;
            case R.id.menu_details:
                show(new DetailsFragment());
                return true;
            case R.id.menu_notification_settings:
                show(new NotificationSettingsFragment());
                return true;
            case R.id.menu_floating_widget:
                show(new FloatingWidgetFragment());
                return true;
            case R.id.menu_settings:
                show(new SettingsFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a support fragment in the container, in place of any preference screen there.
     */
    private void show(android.support.v4.app.Fragment fragment) {
        // A preference screen added through the platform manager would otherwise stay in the same
        // container beside the new support fragment.
        android.app.Fragment other = getFragmentManager().findFragmentById(R.id.container);
        if (other != null)
            getFragmentManager().beginTransaction().remove(other).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Shows a preference screen in the container, in place of any support fragment there.
     */
    private void show(android.app.Fragment fragment) {
        // The mirror of the other overload; the argument's static type picks the overload, so a
        // PreferenceBaseFragment subclass lands here.
        android.support.v4.app.Fragment other = getSupportFragmentManager().findFragmentById(R.id.container);
        if (other != null)
            getSupportFragmentManager().beginTransaction().remove(other).commit();
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
