/*
 * Checks the details screen and the banner ad of MainActivity. Before each test the copy is marked
 * verified, AsyncTasks run inline, the details menu item is chosen and a second of main-looper
 * time passes. The helpers look up rows of the DetailsFragment's PreferenceScreen by title. The
 * tests cover row values and order, copying a row on long press, the list's room for a loaded
 * banner, and the dialog shown when an ad fails to load.
 */
package com.pridanor.internetmeter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.pridanor.internetmeter.activities.MainActivity;
import com.pridanor.internetmeter.dialogs.AdBlockerDialog;
import com.pridanor.internetmeter.fragments.DetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsAndAdsTest {

    private MainActivity activity;

    @Before
    public void start() {
        ISM.getInstance().helper.verified = true;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_details);
        // One second of looper time lets delayed main-thread work from loading the screen run
        // before any row is read.
        Device.seconds(1);
    }

    private PreferenceScreen details() {
        // Casts fail if another screen is in the container, so every helper needs the details menu
        // item to have been chosen.
        return ((DetailsFragment) activity.getFragmentManager().findFragmentById(R.id.container)).getPreferenceScreen();
    }

    /**
     * Every title is collected in order; a missing title fails with that title as the message, and
     * with duplicate titles the first index is returned.
     */
    private int row(String title) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < details().getPreferenceCount(); i++)
            titles.add(details().getPreference(i).getTitle().toString());
        assertTrue(title, titles.contains(title));
        return titles.indexOf(title);
    }

    private String value(String title) {
        // String.valueOf turns a null summary into the text "null", so a missing value fails the
        // comparison instead of throwing.
        return String.valueOf(details().getPreference(row(title)).getSummary());
    }

    @Test
    public void theDetailsListTheirRowsWithTheAdvertisingIdLast() {
        assertEquals("Mobile", value("Type"));
        assertEquals(Build.MODEL, value("MODEL"));
        assertEquals(Build.PRODUCT, value("PRODUCT"));
        assertEquals(Build.BOARD, value("BOARD"));
        // Each section header must come before the rows it introduces.
        assertTrue(row("Wi-Fi Info") < row("SSID"));
        assertTrue(row("Display Info") < row("Screen Orientation"));
        assertEquals("PORTRAIT", value("Screen Orientation"));
        assertTrue(row("Experimental") < row("Timezone"));
        Preference last = details().getPreference(details().getPreferenceCount() - 1);
        assertEquals("GoogleAd-ID", last.getTitle());
        // 36 characters is the length of a hyphenated UUID string.
        assertEquals(36, last.getSummary().length());
    }

    @Test
    public void aLongPressCopiesTheRow() {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int board = row("BOARD");
        // The preference index serves as both position and id with a null view, so this relies on
        // list rows lining up with the screen's preferences.
        list.getOnItemLongClickListener().onItemLongClick(list, null, board, board);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the row title and its text is the row summary.
        assertEquals("BOARD", clipboard.getPrimaryClip().getDescription().getLabel());
        assertEquals(Build.BOARD, clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Copied to Clipboard!", ShadowToast.getTextOfLatestToast());

        int header = row("Device Info");
        // A header row is copied as well, and the activity keeps running.
        list.getOnItemLongClickListener().onItemLongClick(list, null, header, header);
        assertEquals("Device Info", clipboard.getPrimaryClip().getDescription().getLabel());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theListMakesRoomForTheLoadedBanner() {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Zeroing the padding first shows that the bottom padding below was set by the ad load.
        list.setPadding(0, 0, 0, 0);
        activity.adView.loadAd(new AdRequest.Builder().build());
        // One second lets the load finish and the layout pass give the banner its height.
        Device.seconds(1);
        assertTrue(activity.adView.isShown());
        assertTrue(activity.adView.getHeight() > 0);
        assertEquals(activity.adView.getHeight(), list.getPaddingBottom());
    }

    @Test
    public void aFailedLoadWhileOnlineWarnsOfAnAdBlocker() {
        // The listener is called directly with the network error code instead of loading a real
        // ad.
        activity.adView.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdBlockerDialog);
        assertTrue(dialog.isShowing());
        ((AdBlockerDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Zero seconds runs the work the button posted, which closes the dialog.
        Device.seconds(0);
        assertFalse(dialog.isShowing());
    }
}
