package com.pridanor.internetmeter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device as the tests drive it: its traffic counters, its network and its clock.
 */
public class Device {

    /**
     * The device's traffic counters, which Robolectric leaves unsupported.
     */
    @Implements(TrafficStats.class)
    public static class Counters {
        static long rx, tx;
        static final Map<Integer, long[]> UIDS = new HashMap<>();

        @Implementation
        protected static long getTotalRxBytes() {
            return rx;
        }

        @Implementation
        protected static long getTotalTxBytes() {
            return tx;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return UIDS.containsKey(uid) ? UIDS.get(uid)[0] : TrafficStats.UNSUPPORTED;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return UIDS.containsKey(uid) ? UIDS.get(uid)[1] : TrafficStats.UNSUPPORTED;
        }

        @Resetter
        public static void reset() {
            rx = tx = 0;
            UIDS.clear();
        }
    }

    /**
     * Adds traffic to the counters and lets one second pass, so the meter reads them once.
     */
    static void traffic(long received, long sent) {
        Counters.rx += received;
        Counters.tx += sent;
        seconds(1);
    }

    static void seconds(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(count, TimeUnit.SECONDS);
    }

    /**
     * Connects to a network of the given type, or disconnects for -1, and tells the app.
     */
    static void connect(int type) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
