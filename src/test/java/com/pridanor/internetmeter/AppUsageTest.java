/*
 * Drives the app-usage screen of MainActivity with per-uid byte counts served by Device.Counters.
 * The install helper registers each app with the shadow package manager and records its received
 * and sent bytes under its uid. The test makes AsyncTasks run on the calling thread and moves the
 * main looper forward with Device.seconds, then checks which rows appear, their order, text and
 * click target, and that a meter tick reloads the list.
 */
package com.pridanor.internetmeter;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridanor.internetmeter.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * With Device.Counters as the TrafficStats shadow, per-uid bytes come from its UIDS map, and a uid
 * missing from the map reads as TrafficStats.UNSUPPORTED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Counters.class)
public class AppUsageTest {

    /**
     * Installs an app whose uid has received and sent the given bytes.
     */
    private void install(String label, String packageName, int uid, long rx, long tx) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // ApplicationInfo.loadLabel returns nonLocalizedLabel when it is set, so the label needs
        // no string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(ISM.getInstance().getPackageManager());
        packages.installPackage(info);
        // The uid-to-name mapping is kept apart from the package, so a test can point a uid at a
        // different name afterwards.
        packages.setNameForUid(uid, packageName);
        // Index 0 is received and index 1 is sent, matching getUidRxBytes and getUidTxBytes; a
        // second put for the same uid replaces the first.
        Device.Counters.UIDS.put(uid, new long[]{rx, tx});
    }

    /**
     * Throws ClassCastException if the id is not a TextView in that row.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void appsWithTrafficAreListedLargestFirstAndOpenTheirDetails() {
        ISM.getInstance().helper.verified = true;
        // Background work runs inline, so the list is filled once the looper delivers the result
        // rather than on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Apps are installed out of order, so the row order below can only come from sorting by
        // traffic.
        install("Mail", "com.example.mail", 10002, 100, 50);
        install("Browser", "com.example.browser", 10001, 5000, 1000);
        install("Idle", "com.example.idle", 10003, 0, 0);
        // An app under a shared user id: its uid is named after the shared user, not the package.
        install("Sync", "com.example.sync", 10004, 100, 0);
        shadowOf(ISM.getInstance().getPackageManager()).setNameForUid(10004, "com.example.shared:10004");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_app_usage);
        Device.seconds(0);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.datausage);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        // Three of the four apps are listed; Idle has no traffic yet.
        assertEquals(3, list.getAdapter().getItemCount());

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Browser", text(first, R.id.text_appName));
        assertEquals("com.example.browser", text(first, R.id.text_appPname));
        // Browser's total is 5000 + 1000 = 6000 bytes, and 6000 / 1024 ≈ 5.86 KB, which ranks it
        // above Mail's 150; its 1000 sent bytes are under 1024 so stay in B, and its 5000 received
        // bytes give 4.88 KB.
        assertEquals("5.86 KB", text(first, R.id.text_tData));
        assertEquals("1000 B", text(first, R.id.text_uData));
        assertEquals("4.88 KB", text(first, R.id.text_dData));
        assertEquals("Mail", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.text_appName));

        first.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.browser", details.getDataString());

        // A REFRESH_DATA from the meter reloads the list.
        Device.Counters.UIDS.put(10003, new long[]{1, 1});
        Device.seconds(1);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
