/*
 * Builds a read-only list of network, Wi-Fi, device, display and locale facts, each shown as a
 * preference row whose title is the name and whose summary is the value, and lets a long press
 * copy a row to the clipboard. onCreate loads the details XML, finds the "details" screen and
 * appends categories and rows in order through addInfoItem. An AdIdFetchTask started at the end
 * calls back into onAdIdReceived to append one more row. onCreateView sets the list's bottom
 * padding from the activity's ad view or the navigation bar, and a local "AdLoaded" broadcast,
 * registered in onCreate and unregistered in onDestroy, later resets it through setBottomPadding.
 */
package com.pridanor.internetmeter.fragments;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.activities.MainActivity;
import com.pridanor.internetmeter.helpers.AdIdFetchTask;
import com.pridanor.internetmeter.helpers.Logger;
import com.pridanor.internetmeter.views.preferences.Preference;

public class DetailsFragment extends PreferenceBaseFragment implements AdIdFetchTask.AdIdCallback {
    /**
     * Kept so setBottomPadding can change the padding after the view exists; it stays null until
     * onCreateView runs, and padding updates arriving before that are dropped.
     */
    private ListView lv;
    /**
     * Found by key "details" in onCreate; every row is appended here, and the long-press handler
     * reads rows back from it by position.
     */
    private PreferenceScreen preferenceScreen;
    /**
     * Captured in onCreate before any row is built, because addInfoItem, getNavigationBarHeight
     * and the long-press handler all use it.
     */
    private Context context;

    // Makes room at the bottom of the list once the ad banner has loaded
    private BroadcastReceiver heightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the extra gives 0, which removes the bottom padding.
            int height = intent.getIntExtra("height", 0);
            setBottomPadding(height);
        }
    };

    /**
     * Appends to the end of the screen, so the order of calls is the order shown: rows added after
     * a header fall under it. A header takes only the title and ignores the summary. If the
     * "details" screen was not found, every call does nothing.
     */
    private void addInfoItem(String title, String summary, boolean isCategory) {

        if (preferenceScreen == null) {
            return;
        }
        if (isCategory) {
            PreferenceCategory preferenceCategory = new PreferenceCategory(context);
            preferenceCategory.setTitle(title);

            preferenceScreen.addPreference(preferenceCategory);

        } else {
            Preference preference = new Preference(context);
            preference.setSummary(summary);
            preference.setTitle(title);
            preferenceScreen.addPreference(preference);
        }
    }

    /**
     * Maps a Configuration keyboard constant to a label; any value not listed gets "UNDEFINED",
     * the same as the undefined constant.
     */
    private String getKeyboardTypeName(int keyboard) {
        switch (keyboard) {
            case Configuration.KEYBOARD_NOKEYS:
                return "NOKEYS";
            case Configuration.KEYBOARD_QWERTY:
                return "QWERTY";
            case Configuration.KEYBOARD_12KEY:
                return "12KEY";
            case Configuration.KEYBOARD_UNDEFINED:
            default:
                return "UNDEFINED";
        }

    }

    /**
     * Maps a ConnectivityManager network type to a label; a type not listed falls out of the
     * switch and gets an empty summary.
     */
    private String getNetworkTypeName(int type) {

        switch (type) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                return "Bluetooth";
            case ConnectivityManager.TYPE_DUMMY:
                return "Dummy";
            case ConnectivityManager.TYPE_ETHERNET:
                return "Ethernet";
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            case ConnectivityManager.TYPE_WIFI:
                return "Wi-Fi";
            case ConnectivityManager.TYPE_WIMAX:
                return "WiMax";
            case ConnectivityManager.TYPE_VPN:
                return "VPN";
            case ConnectivityManager.TYPE_MOBILE_DUN:
                return "DUN";
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view; if it returns null, the list setup is skipped and null
        // is passed on.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            lv = (ListView) v.findViewById(android.R.id.list);
            lv.setVerticalScrollBarEnabled(false);
            int padding;
            // The host activity is cast to MainActivity, so any other host throws
            // ClassCastException here. A visible ad view supplies its current height as padding;
            // otherwise the navigation bar height is used.
            if (((MainActivity) getActivity()).adView != null && ((MainActivity) getActivity()).adView.getVisibility() == View.VISIBLE)
            {
                Logger.log("Ad is VISIBLE");
                padding = ((MainActivity) getActivity()).adView.getHeight();
            } else {
                Logger.log("Ad is NOT VISIBLE");
                padding = getNavigationBarHeight();
            }
            // Only the bottom edge gets padding; left, top and right are set to 0.
            lv.setPadding(0, 0, 0, padding);

            lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row position is used directly as a preference index, so every row on this
                    // screen, category headers included, must keep that position-to-index match.
                    // Rows and headers share the framework's Preference, which the item is taken as.
                    android.preference.Preference preference = preferenceScreen.getPreference(position);
                    // The clip's label is the row title and its text is the summary, which is null
                    // for a category header.
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(preference.getTitle(), preference.getSummary());
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getContext(), "Copied to Clipboard!", Toast.LENGTH_LONG).show();

                    // Returning true consumes the long press, so no normal click is delivered
                    // after it.
                    return true;
                }
            });
        }
        return v;
    }

    /**
     * Returns the platform's navigation bar height in pixels for the current orientation, or 0
     * when the system has no such dimension.
     */
    private int getNavigationBarHeight() {
        Resources resources = context.getResources();
        int orientation = resources.getConfiguration().orientation;
        // Any orientation but portrait looks up the landscape dimension. A system without the
        // resource returns id 0, which gives no padding.
        int resourceId = resources.getIdentifier(
                (orientation == Configuration.ORIENTATION_PORTRAIT)
                        ? "navigation_bar_height"
                        : "navigation_bar_height_landscape",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the view exists; an early broadcast is harmless because
        // setBottomPadding checks for a null list. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(heightReceiver, new IntentFilter("AdLoaded"));

        context = getContext();

        // Must run before findPreference, since the "details" screen comes from this XML.
        addPreferencesFromResource(R.xml.details);

        preferenceScreen = (PreferenceScreen) findPreference("details");

        // Any exception stops the remaining rows: rows already added stay, the error is only
        // logged, and the ad id task is not started.
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            Configuration c = getResources().getConfiguration();
            // With no active network the whole "Network Info" category is left out, while "Wi-Fi
            // Info" below is always added, even as a bare header when wifiInfo is null.
            if (info != null) {
                addInfoItem("Network Info", null, true);

                addInfoItem("Type", getNetworkTypeName(info.getType()), false);
                addInfoItem("ExtraInfo", info.getExtraInfo(), false);
                addInfoItem("Reason", info.getReason(), false);
                addInfoItem("State", info.getState().name(), false);
                addInfoItem("SubtypeName", info.getSubtypeName(), false);
                addInfoItem("TypeName", info.getTypeName(), false);
            }


            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            addInfoItem("Wi-Fi Info", null, true);

            if (wifiInfo != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The frequency getter only exists from API 21, so older systems show no
                    // Frequency row.
                    addInfoItem("Frequency", wifiInfo.getFrequency() + "MHz", false);
                }
                addInfoItem("isSSIDHidden", wifiInfo.getHiddenSSID() + "", false);
                // Formatter turns the int address into dotted text.
                addInfoItem("Ip Address", Formatter.formatIpAddress(wifiInfo.getIpAddress()), false);
                addInfoItem("LinkSpeed", wifiInfo.getLinkSpeed() + "Mbps", false);
                addInfoItem("NetworkId", wifiInfo.getNetworkId() + "", false);
                addInfoItem("Rssi", wifiInfo.getRssi() + "dBm", false);
                addInfoItem("BSSID", wifiInfo.getBSSID(), false);
                addInfoItem("MacAddress", wifiInfo.getMacAddress(), false);
                addInfoItem("SSID", wifiInfo.getSSID(), false);
            }

            // These two rows have no header of their own, so they appear under "Wi-Fi Info"
            // whether or not the Wi-Fi rows were added.
            addInfoItem("Mobile Country Code", c.mcc + "", false);
            addInfoItem("Mobile Network Code", c.mnc + "", false);

            addInfoItem("Device Info", null, true);
            addInfoItem("BOARD", Build.BOARD, false);
            addInfoItem("BOOTLOADER", Build.BOOTLOADER, false);
            addInfoItem("BRAND", Build.BRAND, false);
            addInfoItem("CPU_ABI", Build.CPU_ABI, false);
            addInfoItem("CPU_ABI2", Build.CPU_ABI2, false);
            addInfoItem("DEVICE", Build.DEVICE, false);
            addInfoItem("DISPLAY", Build.DISPLAY, false);
            addInfoItem("FINGERPRINT", Build.FINGERPRINT, false);
            addInfoItem("HARDWARE", Build.HARDWARE, false);
            addInfoItem("ID", Build.ID, false);
            addInfoItem("MANUFACTURER", Build.MANUFACTURER, false);
            addInfoItem("MODEL", Build.MODEL, false);
            addInfoItem("PRODUCT", Build.PRODUCT, false);
            // Below API 14 the static RADIO field is read; from API 14 getRadioVersion is used
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                addInfoItem("RADIO", Build.RADIO, false);
            } else {
                addInfoItem("RADIO", Build.getRadioVersion(), false);
            }

            addInfoItem("SERIAL", Build.SERIAL, false);
            addInfoItem("TAGS", Build.TAGS, false);
            addInfoItem("TYPE", Build.TYPE, false);
            addInfoItem("USER", Build.USER, false);
            addInfoItem("SDK", Build.VERSION.SDK, false);


            DisplayMetrics metrics = new DisplayMetrics();
            // Fills the metrics from the activity window's default display; this throws if the
            // fragment has no activity yet, ending the list here.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int w = metrics.widthPixels;
            int h = metrics.heightPixels;

            addInfoItem("Display Info", null, true);

            addInfoItem("Available Height in pixels", h + "", false);
            addInfoItem("Available Width in pixels", w + "", false);
            // densityDpi is only read from API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                addInfoItem("Density dpi", c.densityDpi + "", false);
            }
            // Only a keyboard that is not hidden shows "NO"; any other value, including undefined,
            // shows "YES". The keyboard row below follows the same rule.
            addInfoItem("Is HardKeyboard Hidden", c.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO ? "NO" : "YES", false);
            addInfoItem("keyboard Type", getKeyboardTypeName(c.keyboard), false);
            addInfoItem("Is keyboard Hidden", c.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO ? "NO" : "YES", false);
            // Any orientation other than landscape, including undefined, is shown as "PORTRAIT".
            addInfoItem("Screen Orientation", c.orientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "PORTRAIT", false);
            // The dp sizes are only read from API 13.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                addInfoItem("Screen Height", c.screenHeightDp + "dp", false);
                addInfoItem("Screen Width", c.screenWidthDp + "dp", false);
                addInfoItem("Smallest Screen Width", c.smallestScreenWidthDp + "dp", false);
            }
            // Every value but no touchscreen and stylus, including undefined, is reported as finger
            // touch.
            addInfoItem("Touch Mode", c.touchscreen == Configuration.TOUCHSCREEN_NOTOUCH ? "No Touch" : (c.touchscreen == Configuration.TOUCHSCREEN_STYLUS ? "Stylus Touch" : "Finger Touch"), false);

            addInfoItem("Experimental", null, true);

            addInfoItem("AndroidID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), false);
            // A WebView is created only to read its default user agent string.
            addInfoItem("UserAgent", new WebView(context).getSettings().getUserAgentString(), false);
            addInfoItem("Locale", getResources().getConfiguration().locale.toString(), false);
            addInfoItem("Timezone", Time.getCurrentTimezone(), false);

            // Started last so its row lands after the Experimental rows; the result arrives
            // through onAdIdReceived.
            new AdIdFetchTask(this, getContext()).execute();

        } catch (Exception e) {
            Logger.log("Exception in Details Fragments - " + e.toString());
        }
    }

    @Override
    public void onAdIdReceived(String id) {
        // Appended at the end of the screen, which places it under the "Experimental" header as
        // long as onCreate finished adding its rows.
        addInfoItem("GoogleAd-ID", id, false);
    }

    /**
     * Replaces the bottom padding with the given pixel value and zeroes the other three sides;
     * does nothing before onCreateView has set the list.
     */
    public void setBottomPadding(int raw) {
        if (lv != null) {
            lv.setPadding(0, 0, 0, raw);
        }
    }

    @Override
    public void onDestroy() {
        // The context check skips unregistering when the fragment is detached, and any exception
        // is swallowed so super.onDestroy always runs.
        try {
            if (getContext() != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(heightReceiver);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
