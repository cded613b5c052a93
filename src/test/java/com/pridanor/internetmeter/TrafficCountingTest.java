/*
 * Checks the meter under Robolectric. Traffic and network changes fed through the Device helpers
 * must land in the usage table and in the daily list of MainActivity. An expired table must start
 * over with this month's dates, and a boot broadcast must start the services the preferences ask
 * for. start() runs before each test, so every test asserts only the bytes it feeds after that
 * opening reading.
 */
package com.pridanor.internetmeter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridanor.internetmeter.activities.MainActivity;
import com.pridanor.internetmeter.database.UsageDatabase;
import com.pridanor.internetmeter.database.UsageRecord;
import com.pridanor.internetmeter.helpers.DateHelper;
import com.pridanor.internetmeter.services.AlarmScheduler;
import com.pridanor.internetmeter.services.FloatingWidget;
import com.pridanor.internetmeter.services.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Counters.class)
public class TrafficCountingTest {

    private ISM app;
    private UsageDatabase db;

    /**
     * The date the meter takes for today, where a test sets it.
     */
    @Implements(DateHelper.class)
    public static class Today {
        /**
         * Defaults to the month's first date, so a test using this shadow counts into row 0 until
         * it changes this value.
         */
        static String date = DateHelper.getMonthDates()[0];

        /**
         * Replaces DateHelper.getShortDate only in a test whose Config lists this shadow and
         * instruments the helpers package.
         */
        @Implementation
        protected static String getShortDate() {
            return date;
        }
    }

    @Before
    public void start() {
        app = ISM.getInstance();
        app.helper.verified = true;
        db = app.getCache();
        // The first reading is the base.
        Device.traffic(1_000_000, 100_000);
    }

    private TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void trafficIsCountedOnItsNetworkAndShownInTheDailyList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.traffic(3000, 500);
        Device.connect(ConnectivityManager.TYPE_WIFI);
        Device.traffic(20000, 1000);

        // Wi-Fi gets the 20000 + 1000 bytes fed after the switch and mobile the 3000 + 500 before
        // it, so the array reads {wifi, mobile}.
        assertArrayEquals(new long[]{21000, 3500}, db.getTodayUsage());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.datausage);
        // Position 0 is the 1st of the month, so today sits at day-of-month minus one.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        list.scrollToPosition(today);
        Device.seconds(0);
        View row = list.findViewHolderForAdapterPosition(today).itemView;
        // 3500 bytes / 1024 = 3.418, shown with two decimals as 3.42 KB; Wi-Fi is 21000 / 1024 =
        // 20.51 and the total 24500 / 1024 = 23.93.
        assertEquals("3.42 KB", text(row, R.id.datausage_mobile).getText().toString());
        assertEquals("20.51 KB", text(row, R.id.datausage_wifi).getText().toString());
        assertEquals("23.93 KB", text(row, R.id.datausage_total).getText().toString());

        int last = list.getAdapter().getItemCount() - 1;
        // There is one row per date of the month plus a last row, so the last position equals the
        // month's length.
        assertEquals(DateHelper.getMonthDates().length, last);
        list.scrollToPosition(last);
        Device.seconds(0);
        row = list.findViewHolderForAdapterPosition(last).itemView;
        // The last row holds the month's totals, which match today's because only today had
        // traffic, and it hides the calendar icon.
        assertEquals("Total Mobile", text(row, R.id.datausage_total_mobile).getText().toString());
        assertEquals("3.42 KB", text(row, R.id.datausage_mobile).getText().toString());
        assertEquals("23.93 KB", text(row, R.id.datausage_total).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.calenderIcon).getVisibility());
    }

    /**
     * Gives the table the rows of January 2000, count rows with 1000 mobile bytes each, expiring
     * on its last row.
     */
    private void oldPeriod(int count) {
        SQLiteDatabase w = db.getWritableDatabase();
        w.delete("_his", null, null);
        for (int i = 1; i <= count; i++) {
            ContentValues values = new ContentValues();
            values.put("_id", i);
            values.put("_time", String.format("2000-01-%02d", i));
            values.put("_Mob", 1000);
            values.put("_Wifi", 0);
            w.insert("_his", null, values);
        }
        w.close();
        app.getPreferences().edit().putString("db_expiry", String.format("2000-01-%02d", count)).commit();
    }

    /**
     * Every date of this month must have its own row, in order and with zero bytes, and the expiry
     * must move to the month's last date.
     */
    private void assertThisMonthStartsOver() {
        String[] dates = DateHelper.getMonthDates();
        ArrayList<UsageRecord> records = db.getAllRecords();
        assertEquals(dates.length, records.size());
        for (int i = 0; i < dates.length; i++) {
            assertEquals(dates[i], records.get(i).date);
            assertEquals(0, records.get(i).mobileBytes + records.get(i).wifiBytes);
        }
        assertEquals(dates[dates.length - 1], app.getPreferences().getString("db_expiry", null));
    }

    @Test
    public void pastTheExpiryTheRowsStartOverForTheNewMonth() {
        int days = DateHelper.getMonthDates().length;
        // A shorter table, e.g. 27 rows for a 30-day month, must be refilled with every date of
        // this month.
        oldPeriod(days - 3);
        AlarmScheduler.Timer.startNow(0L);
        Device.seconds(0);
        assertThisMonthStartsOver();

        // A table two rows longer than the month, e.g. 32 rows for a 30-day month, must also be
        // cut back to this month's dates.
        oldPeriod(days + 2);
        AlarmScheduler.Timer.startNow(0L);
        Device.seconds(0);
        assertThisMonthStartsOver();
    }

    @Test
    public void bootStartsTheServicesTheSettingsAskFor() {
        ShadowApplication device = shadowOf(app);
        app.getPreferences().edit().putBoolean("pending_reboot", true).putBoolean("float_main", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.seconds(0);
        // The receiver clears pending_reboot, and with float_main set it starts UpdateService and
        // then FloatingWidget, in that order.
        assertFalse(app.getPreferences().getBoolean("pending_reboot", true));
        assertEquals(UpdateService.class.getName(), device.getNextStartedService().getComponent().getClassName());
        assertEquals(FloatingWidget.class.getName(), device.getNextStartedService().getComponent().getClassName());

        app.getPreferences().edit().putBoolean("autostart", false).commit();
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        Device.seconds(0);
        // getNextStartedService takes each service off the queue, so null means the second
        // broadcast, with autostart off, started none.
        assertNull(device.getNextStartedService());
    }

    @Test
    public void aCounterBelowTheLastReadingOrAZeroOffsetIsANewBase() {
        Device.traffic(1000, 0);
        // The device restarted: its counters begin again from zero.
        Device.Counters.rx = 10;
        Device.Counters.tx = 0;
        // After 1000 bytes are counted the counters drop to 10, and that lower reading becomes the
        // base: only the 200 after it is added, giving 1200.
        Device.seconds(1);
        Device.traffic(200, 0);
        assertEquals(1200, db.getTodayUsage()[1]);

        // A zero mobile offset makes the next reading of 5000 a new base, so only the following
        // 300 is added: 1200 + 300 = 1500.
        AlarmScheduler.Timer.setMobileOffset(0);
        Device.traffic(5000, 0);
        Device.traffic(300, 0);
        assertEquals(1500, db.getTodayUsage()[1]);
    }

    /**
     * Robolectric applies the Today shadow to DateHelper only when the helpers package is
     * instrumented, which is why this test has its own Config.
     */
    @Test
    @Config(shadows = {Device.Counters.class, Today.class}, instrumentedPackages = "com.pridanor.internetmeter.helpers")
    public void aNewDateCountsIntoItsOwnRow() {
        String[] dates = DateHelper.getMonthDates();
        Device.traffic(1000, 0);
        // Moving the shadowed date to the month's second day sends the next 500 bytes into row 1,
        // while row 0 keeps its 1000.
        Today.date = dates[1];
        Device.traffic(500, 0);
        ArrayList<UsageRecord> records = db.getAllRecords();
        assertEquals(1000, records.get(0).mobileBytes);
        assertEquals(500, records.get(1).mobileBytes);
    }

    @Test
    public void aNetworkChangeMidCountMovesTheCountToTheNewNetwork() {
        Device.connect(ConnectivityManager.TYPE_WIFI);
        Device.traffic(1000, 0);
        Device.connect(ConnectivityManager.TYPE_MOBILE);
        Device.traffic(5000, 0);
        Device.connect(ConnectivityManager.TYPE_WIFI);
        Device.traffic(2000, 0);
        // The two Wi-Fi spells add up to 1000 + 2000 = 3000, and the mobile spell between them
        // keeps its 5000.
        assertArrayEquals(new long[]{3000, 5000}, db.getTodayUsage());
    }
}
