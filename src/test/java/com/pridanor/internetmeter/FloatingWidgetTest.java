/*
 * Tests the FloatingWidget service, which puts an overlay window with an upload line and a
 * download line on screen. Before each test the copy is verified and one second of traffic at
 * 1,000,000 received and 100,000 sent is read, so later speeds count only bytes added afterwards.
 * The helpers read the service's windows from the shadow WindowManager. The tests check the shown
 * speeds and their stored colours, a colour picked in settings for both lines, and the service
 * starting and stopping with the connection.
 */
package com.pridanor.internetmeter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridanor.internetmeter.activities.MainActivity;
import com.pridanor.internetmeter.services.FloatingWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Counters.class)
public class FloatingWidgetTest {

    private ISM app;
    private SharedPreferences preferences;

    @Before
    public void start() {
        app = ISM.getInstance();
        app.helper.verified = true;
        preferences = app.getPreferences();
        // This reading is the baseline; without it the first speed would include every byte
        // counted so far.
        Device.traffic(1_000_000, 100_000);
    }

    private List<View> windows(ServiceController<FloatingWidget> widget) {
        WindowManager manager = (WindowManager) widget.get().getSystemService(Context.WINDOW_SERVICE);
        // Views removed from the WindowManager leave this list, which is how the tests see the
        // widget's window disappear.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private TextView line(ServiceController<FloatingWidget> widget, int index) {
        List<View> windows = windows(widget);
        // Reads from the newest window; child 0 is the upload line and child 1 the download line.
        return (TextView) ((ViewGroup) windows.get(windows.size() - 1)).getChildAt(index);
    }

    @Test
    public void theWidgetShowsTheSpeedsInTheStoredColours() {
        // Only the upload colour is stored, so the download line keeps the default white.
        preferences.edit().putInt("widget_text_color_u", Color.RED).commit();
        ServiceController<FloatingWidget> widget = Robolectric.buildService(FloatingWidget.class).create();
        // In one second 2048 bytes were received and 100 sent: 2048 / 1024 gives "2.0 KB/s", and
        // 100 is under 1024 so it stays "100 B/s".
        Device.traffic(2048, 100);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) windows(widget).get(0).getLayoutParams()).type);
        assertEquals("\u2191 100 B/s", line(widget, 0).getText().toString());
        assertEquals(Color.RED, line(widget, 0).getCurrentTextColor());
        assertEquals("\u2193 2.0 KB/s", line(widget, 1).getText().toString());
        assertEquals(Color.WHITE, line(widget, 1).getCurrentTextColor());
        // Destroying the service must remove its window.
        widget.destroy();
        assertTrue(windows(widget).isEmpty());
    }

    @Test
    public void aColourPickedForBothIsStoredAndShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_floating_widget);
        Device.seconds(0);
        ListView settings = (ListView) activity.findViewById(android.R.id.list);
        // Clicks the third settings row, and in the next dialog the third choice, which the
        // asserts below show applies the colour to both lines; the code depends on these
        // positions.
        settings.performItemClick(null, 2, 2);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 2, 2);
        Device.seconds(0);

        Dialog picker = ShadowDialog.getLatestDialog();
        SeekBar red = (SeekBar) picker.findViewById(R.id.redSeekBar);
        long now = SystemClock.uptimeMillis();
        // A down and an up at a quarter of the bar's width set its progress; the assert only
        // requires it to be under 128.
        red.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, red.getWidth() / 4f, 1, 0));
        red.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, red.getWidth() / 4f, 1, 0));
        // The expected colour takes red from the bar with green and blue at 255, and both keys
        // must hold it right after the drag, before OK is pressed.
        int color = Color.rgb(red.getProgress(), 255, 255);
        assertTrue(red.getProgress() < 128);
        assertEquals(color, preferences.getInt("widget_text_color_u", 0));
        assertEquals(color, preferences.getInt("widget_text_color_d", 0));
        picker.findViewById(R.id.okColorButton).performClick();
        assertFalse(picker.isShowing());

        // A fresh service must read the stored colours when it is created.
        ServiceController<FloatingWidget> widget = Robolectric.buildService(FloatingWidget.class).create();
        Device.seconds(0);
        assertEquals(color, line(widget, 0).getCurrentTextColor());
        assertEquals(color, line(widget, 1).getCurrentTextColor());
    }

    @Test
    public void theWidgetCanFollowTheConnection() {
        preferences.edit().putBoolean("widget_only_show_on_connect", true).commit();
        Device.connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(preferences.getBoolean("float_main", false));
        // Robolectric only records the start, so the test builds the service itself from the
        // recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWidget.class.getName(), started.getComponent().getClassName());
        ServiceController<FloatingWidget> widget = Robolectric.buildService(FloatingWidget.class, started).create();
        assertEquals(1, windows(widget).size());

        // Disconnecting clears float_main and stops the service; it is destroyed by hand because
        // the stop is only recorded.
        Device.connect(-1);
        assertFalse(preferences.getBoolean("float_main", true));
        assertEquals(FloatingWidget.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        widget.destroy();
        assertTrue(windows(widget).isEmpty());
    }
}
