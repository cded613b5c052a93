/*
 * Tests the speed notification shown by UpdateService. Before each test the copy is verified, one
 * second of traffic is read as a baseline and the service is created. shown reads the title of
 * notification 1, or null when it is hidden. The tests cover the speed units, hiding below a
 * threshold, the threshold dialog's input checks, and starting or stopping the service with the
 * connection.
 */
package com.pridanor.internetmeter;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridanor.internetmeter.activities.MainActivity;
import com.pridanor.internetmeter.dialogs.AutoHideSpeedDialog;
import com.pridanor.internetmeter.services.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Counters.class)
public class SpeedNotificationTest {

    private ISM app;
    private SharedPreferences preferences;

    @Before
    public void start() {
        app = ISM.getInstance();
        app.helper.verified = true;
        preferences = app.getPreferences();
        Device.traffic(1_000_000, 100_000);
        // Created after the meter's reading, so each update shows that second's reading.
        Robolectric.buildService(UpdateService.class).create();
    }

    private String shown() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // A null title means the notification is hidden.
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void theNotificationShowsTheSpeedInTheChosenUnit() {
        Device.traffic(1536, 512);
        // 1536 / 1024 gives 1.5 KB/s received, and 512 sent is under 1024 so it stays in B/s.
        assertEquals("\u2193 1.5 KB/s   \u2191 512 B/s", shown());

        // Bits with fixed unit "1" keep Kbps even for small values: 1536 × 8 / 1024 = 12.0 and 64
        // × 8 / 1024 = 0.5.
        preferences.edit().putBoolean("bit_speed", true).putString("fixed_speed_unit", "1").commit();
        Device.traffic(1536, 64);
        assertEquals("\u2193 12.0 Kbps   \u2191 0.5 Kbps", shown());
    }

    @Test
    public void underTheThresholdTheNotificationHides() {
        // A threshold of 10 with unit 1 is 10 KB, or 10240 bytes, and the sum of both directions
        // is compared: 10000 + 200 = 10200 hides the notification and 10000 + 300 = 10300 shows
        // it, with 10000 / 1024 shown as 9.8 KB/s.
        preferences.edit().putInt("auto_hide_notif_speed", 10).putInt("auto_hide_notif_speed_unit", 1).commit();
        Device.traffic(10000, 200);
        assertNull(shown());
        Device.traffic(10000, 300);
        assertEquals("\u2193 9.8 KB/s   \u2191 300 B/s", shown());
    }

    @Test
    public void theThresholdDialogRefusesBadInputAndSavesAGoodValue() {
        AutoHideSpeedDialog dialog = new AutoHideSpeedDialog(Robolectric.buildActivity(MainActivity.class).setup().get());
        dialog.show();
        EditText speed = (EditText) dialog.findViewById(R.id.auto_speed_edit_text);
        TextInputLayout layout = (TextInputLayout) dialog.findViewById(R.id.auto_speed_textinputlayout);

        speed.setText("12a");
        // "12a" is not a number, so the layout shows the invalid value error.
        dialog.findViewById(R.id.auto_speed_button).performClick();
        assertEquals(app.getString(R.string.invalid_value), layout.getError().toString());
        speed.setText("1024");
        dialog.findViewById(R.id.auto_speed_button).performClick();
        // 1024 is a number but is refused as a speed, and the dialog stays open.
        assertEquals(app.getString(R.string.invalid_speed_value), layout.getError().toString());
        assertTrue(dialog.isShowing());

        speed.setText("512");
        ((Spinner) dialog.findViewById(R.id.auto_speed_spinner)).setSelection(2);
        dialog.findViewById(R.id.auto_speed_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(512, preferences.getInt("auto_hide_notif_speed", 0));
        // The stored unit is the spinner position that was chosen.
        assertEquals(2, preferences.getInt("auto_hide_notif_speed_unit", 0));
    }

    @Test
    public void theNotificationCanFollowTheConnection() {
        ShadowApplication device = shadowOf(app);
        preferences.edit().putBoolean("noti_only_show_on_connect", true).commit();
        // With only-show-on-connect set, losing the connection clears notif_main and stops
        // UpdateService; reconnecting to Wi-Fi sets it again and starts the service.
        Device.connect(-1);
        assertFalse(preferences.getBoolean("notif_main", true));
        assertEquals(UpdateService.class.getName(), device.getNextStoppedService().getComponent().getClassName());
        Device.connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(preferences.getBoolean("notif_main", false));
        assertEquals(UpdateService.class.getName(), device.getNextStartedService().getComponent().getClassName());
    }
}
