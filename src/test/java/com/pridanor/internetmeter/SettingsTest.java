/*
 * Drives the settings screen of MainActivity through its rows. Before each test the copy is
 * verified, the activity is built and the settings menu item is chosen. click finds rows by
 * preference key, started takes the next recorded activity intent, and find searches a dialog's
 * view tree. The tests check the share and mail intents, the analytics event and its opt-out, the
 * rating flow, the disclaimer and auto-hide dialogs, and the speed unit entries.
 */
package com.pridanor.internetmeter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pridanor.internetmeter.activities.MainActivity;
import com.pridanor.internetmeter.dialogs.AutoHideSpeedDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;

    @Before
    public void start() {
        ISM.getInstance().helper.verified = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSettings();
    }

    private void openSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Device.seconds(0);
    }

    private PreferenceFragment settings() {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Every row whose key matches is clicked, a missing key clicks nothing, and a row that is not
     * a Preference throws ClassCastException.
     */
    private void click(String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey()))
                list.performItemClick(null, i, i);
        }
        Device.seconds(0);
    }

    private Intent started() {
        // Each call takes the next recorded start from the queue and returns null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first view of the type, checking a view before its
     * children, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private void rate(int stars) {
        click("rate_us");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RatingBar.class).setRating(stars);
        // One second lets the rating show its snackbar, whose action then gives the outcome.
        Device.seconds(1);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    @Test
    public void shareAndMailRowsStartTheirIntents() {
        click("share");
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.pridanor.internetmeter"));
        // The share click must log an analytics event carrying this label.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("Label=Share Clicked"));

        // Mail bodies end with the SDK level, the release name and the app version.
        String device = " : " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ") : v1.0";
        String[] keys = {"suggest", "bug", "contact"};
        String[] subjects = {"ISM : Suggestion", "ISM : Bug Report", "ISM : Contact"};
        for (int i = 0; i < keys.length; i++) {
            click(keys[i]);
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the mail intent in EXTRA_INTENT.
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("message/rfc822", mail.getType());
            assertEquals(subjects[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(device));
        }
    }

    /**
     * The app as it starts once the user has turned usage events off.
     */
    public static class AnalyticsOff extends ISM {
        @Override
        public void onCreate() {
            // The flag is written before ISM's own onCreate runs, so the app starts with it
            // already off.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("google_a", false).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = AnalyticsOff.class)
    public void withAnalyticsOffShareLogsNoEvent() {
        click("share");
        assertEquals(Intent.ACTION_SEND, started().getAction());
        // With usage events off, the share still starts but no event is logged.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void fiveStarsLeadToTheStoreAndFewerToTheFeedbackMail() {
        rate(5);
        assertEquals("market://details?id=com.pridanor.internetmeter", started().getDataString());
        // A rating below 5 leads to a chooser around a feedback mail instead of the store.
        rate(3);
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Rated Below 5 Star", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theDisclaimerAndTheAutoHideRowOpenTheirDialogs() {
        click("disclaimer");
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.disclaimer_text),
                ((TextView) disclaimer.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the disclaimer makes sure the next latest dialog belongs to the auto-hide
        // row.
        disclaimer.dismiss();

        click("auto_hide_notif_speed");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoHideSpeedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSpeedUnitListFollowsTheBitsCheckbox() {
        ListPreference units = (ListPreference) settings().findPreference("fixed_speed_unit");
        assertEquals("KB/s", units.getEntries()[2].toString());
        // After ticking bits, the test reopens the screen and looks the preference up again before
        // checking that the third entry reads Kbps.
        click("bit_speed");
        openSettings();
        units = (ListPreference) settings().findPreference("fixed_speed_unit");
        assertEquals("Kbps", units.getEntries()[2].toString());
    }
}
