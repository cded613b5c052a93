/*
 * Checks MainActivity's navigation and the services it starts. The screen helper finds the
 * fragment in the container from either the support or the framework fragment manager and requires
 * that only one of them holds a screen. One test walks through each menu item and the screen it
 * shows; the other reads the queues of started and stopped services at launch and after changing
 * the service preferences.
 */
package com.pridanor.internetmeter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridanor.internetmeter.activities.MainActivity;
import com.pridanor.internetmeter.fragments.AppDataUsageFragment;
import com.pridanor.internetmeter.fragments.DataUsageListFragment;
import com.pridanor.internetmeter.fragments.DetailsFragment;
import com.pridanor.internetmeter.fragments.FloatingWidgetFragment;
import com.pridanor.internetmeter.fragments.NotificationSettingsFragment;
import com.pridanor.internetmeter.fragments.SettingsFragment;
import com.pridanor.internetmeter.services.FloatingWidget;
import com.pridanor.internetmeter.services.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        ISM.getInstance().helper.verified = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Zero seconds runs what the launch posted to the main looper before a test looks at the
        // screen.
        Device.seconds(0);
    }

    /**
     * The screen in the container, from whichever fragment manager holds it.
     */
    private Object screen() {
        Object support = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Object framework = activity.getFragmentManager().findFragmentById(R.id.container);
        // Both managers holding a screen in the container at once would mean an old screen stayed
        // behind.
        assertTrue("one screen at a time", support == null || framework == null);
        return support != null ? support : framework;
    }

    @Test
    public void startsWithTheDailyListAndTheMenuOpensEachScreen() {
        assertTrue(screen() instanceof DataUsageListFragment);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.datausage);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The daily list must show more than 28 rows.
        assertTrue(list.getAdapter().getItemCount() > 28);

        // The two arrays are matched by index; the daily list comes last, so the walk also proves
        // the first screen can be reached again.
        int[] items = {R.id.menu_details, R.id.menu_app_usage, R.id.menu_notification_settings,
                R.id.menu_floating_widget, R.id.menu_settings, R.id.menu_daily_usage};
        Class<?>[] screens = {DetailsFragment.class, AppDataUsageFragment.class, NotificationSettingsFragment.class,
                FloatingWidgetFragment.class, SettingsFragment.class, DataUsageListFragment.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadowOf(activity).clickMenuItem(items[i]));
            Device.seconds(0);
            assertEquals(screens[i], screen().getClass());
        }
    }

    @Test
    public void theServicesFollowTheirSettings() {
        ShadowApplication app = shadowOf(ISM.getInstance());
        // With default preferences the launch starts UpdateService as its only started service and
        // stops FloatingWidget.
        assertEquals(UpdateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertNull(app.getNextStartedService());
        assertEquals(FloatingWidget.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        // commit is enough to start FloatingWidget and stop UpdateService, with no further looper
        // time; both queues were emptied above, so these are the next entries.
        ISM.getInstance().getPreferences().edit().putBoolean("float_main", true).putBoolean("notif_main", false).commit();
        assertEquals(FloatingWidget.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(UpdateService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
