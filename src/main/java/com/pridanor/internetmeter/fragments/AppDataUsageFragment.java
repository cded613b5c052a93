/*
 * Shows a per-app network usage list, built on a background task and put into a RecyclerView, with
 * the apps that moved the most bytes first. onCreateView sets up the views and the shared
 * PackageManager, then starts one of two loaders. NativeAppsTask is used when /proc/uid_stat lists
 * entries, and InstalledAppsTask is used otherwise. Each loader reads rx/tx counters from
 * TrafficStats and builds a sorted list of UsageEntry objects inside a new AppUsageAdapter. A
 * REFRESH_DATA local broadcast reruns the same loader through refreshData. The static isLoading
 * and isViewReady flags decide whether that rerun is allowed.
 */
package com.pridanor.internetmeter.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.adapters.AppUsageAdapter;
import com.pridanor.internetmeter.helpers.AppUtils;
import com.pridanor.internetmeter.helpers.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppDataUsageFragment extends Fragment {
    /**
     * Static, so one instance serves every fragment instance. It is set in initViews and read by
     * both tasks on their background thread, so initViews must run before any task is started.
     */
    private static PackageManager packageManager;
    private RecyclerView recyclerView;
    private View rootView;
    private static final File UID_STAT_DIR = new File("/proc/uid_stat/");
    // uid directory names under /proc/uid_stat, null when the directory is missing
    private static final String[] uidDirNames = UID_STAT_DIR.list();
    /**
     * Both flags are static and shared by every instance of this fragment. isLoading is set in a
     * task's onPreExecute and cleared in its onPostExecute. isViewReady becomes true once the
     * first view exists, and stays true.
     */
    private static boolean isLoading, isViewReady;

    /**
     * Reloads the list when a REFRESH_DATA broadcast arrives
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * Needs rootView to be inflated already, because the RecyclerView is looked up inside it.
     */
    private void initViews() {
        recyclerView = (RecyclerView) AppUtils.findView(rootView, R.id.datausage);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        packageManager = getContext().getPackageManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_datausage, container, false);
        // Must come before the task is created, because the task reads packageManager and later
        // writes into recyclerView.
        initViews();
        // The directory listing is taken once when the class loads, so every load and refresh in
        // the process takes the same branch.
        if (uidDirNames != null && uidDirNames.length > 0) {
            // false selects the first-load path in onPostExecute, which hides the progress bar and
            // shows the list.
            new NativeAppsTask(false).execute();
        } else {
            new InstalledAppsTask(false).execute();
        }
        // Set only after the first load has been started, so a broadcast that arrives before
        // onCreateView finishes starts no task.
        isViewReady = true;
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy. Broadcasts that arrive while no view
        // exists are filtered out by the flags in refreshData.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DATA"));
    }

    /**
     * Reloads the usage list unless a load is already running
     */
    public void refreshData() {
        // A refresh that arrives while a task is still running is dropped, not queued. The flag is
        // static, so a task in any instance blocks refreshes in every instance.
        if (!isLoading && isViewReady) {
            if (uidDirNames != null && uidDirNames.length > 0) {
                new NativeAppsTask(true).execute();
            } else {
                new InstalledAppsTask(true).execute();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception thrown while unregistering is swallowed, so onDestroy always
            // completes.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
    }


    /**
     * Loader used when /proc/uid_stat has entries. Each directory name there is treated as a uid
     * to look up.
     */
    private class NativeAppsTask extends AsyncTask<Void, Void, Void> {
        private AppUsageAdapter adapter;
        private final boolean isRefresh;

        NativeAppsTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        private List<UsageEntry> loadNativeUsage() {//build the list of apps
            List<UsageEntry> list = new ArrayList<>();

            // Any exception for one uid skips only that uid. That covers a non-numeric name, a uid
            // with no packages, and a missing package.
            for (String uid : uidDirNames) {
                try {
                    int userId = Integer.parseInt(uid);
                    // For example, uids 1000 and 10057 pass this check, while 2000 and 9999 are
                    // skipped.
                    if ((userId >= 0 && userId < 2000) || userId >= 10000) {//skip uids from 2000 to 9999
                        // Only the first package registered for the uid is used, for both the
                        // label and the icon.
                        String packageName = packageManager.getPackagesForUid(userId)[0];
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                        String appName = appInfo != null ? (String) packageManager.getApplicationLabel(appInfo) : "0";

                        // The label "0" is what the line above yields when appInfo is null, so
                        // such uids are dropped. An app whose real label is "0" is dropped too.
                        if (!appName.equals("0")) {
                            long rxBytes = TrafficStats.getUidRxBytes(userId);
                            long txBytes = TrafficStats.getUidTxBytes(userId);

                            // Uids whose received plus sent total is zero are left out of the
                            // list.
                            if (rxBytes + txBytes > 0) {
                                UsageEntry entry = new UsageEntry(appName, packageName, rxBytes, txBytes, appInfo != null ? appInfo.loadIcon(packageManager) : null);
                                list.add(entry);
                            }
                        }

                    }
                } catch (Exception ignored) {
                }
            }

            // Sorts ascending by total, then the reverse below makes the order descending. For
            // example, totals 5, 20 and 10 become 5, 10, 20 and then 20, 10, 5.
            Collections.sort(list, new Comparator<UsageEntry>() {
                @Override
                public int compare(UsageEntry first, UsageEntry second) {
                    return Long.valueOf(first.totalBytes).compareTo(second.totalBytes);
                }
            });

            Collections.reverse(list);

            return list;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Builds the adapter off the main thread. The view is only touched later, in
            // onPostExecute.
            adapter = new AppUsageAdapter(loadNativeUsage());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                if (adapter != null) {
                    // A refresh swaps in the new adapter and keeps the existing views. The first
                    // load, or a refresh whose recyclerView is null, takes the else branch: it
                    // hides the progress bar and attaches the adapter.
                    if (isRefresh && recyclerView != null) {
                        recyclerView.swapAdapter(adapter, false);
                    } else {
                        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {

            } finally {
                // Cleared in finally, so an exception while updating the view still lets later
                // refreshes start.
                isLoading = false;
            }
            super.onPostExecute(unused);
        }

        @Override
        protected void onPreExecute() {
            Logger.log("In Native Async");
            // Set before doInBackground runs, so a refreshData call during the load sees the task
            // as busy.
            isLoading = true;
            super.onPreExecute();
        }
    }

    /**
     * Fallback loader used when /proc/uid_stat gives no entries. It walks the installed
     * applications and reads the counters by each app's uid.
     */
    private class InstalledAppsTask extends AsyncTask<Void, Void, Void> {
        private AppUsageAdapter adapter;
        private final boolean isRefresh;

        InstalledAppsTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        private List<UsageEntry> loadAppUsage() {
            // Several packages can share a uid; each one is added under its own package name, so a
            // shared uid can appear more than once.
            List<ApplicationInfo> appInstalled = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            List<UsageEntry> list = new ArrayList<>();

            for (ApplicationInfo appInfo : appInstalled) {
                try {
                    int userId = appInfo.uid;
                    String packageName = appInfo.packageName;
                    // The label comes from a fresh lookup by package name. Apps with an empty
                    // label are skipped, and any exception skips only that app.
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    String appName = info != null ? (String) packageManager.getApplicationLabel(info) : "";
                    if (appName.equals("")) {
                        continue;
                    }

                    long rxBytes = TrafficStats.getUidRxBytes(userId);
                    long txBytes = TrafficStats.getUidTxBytes(userId);
                    // As in the native loader, entries with zero total traffic are left out.
                    if (rxBytes + txBytes > 0) {
                        // The icon is loaded from the ApplicationInfo in the installed list, not
                        // from the second lookup.
                        UsageEntry entry = new UsageEntry(appName, packageName, rxBytes, txBytes, appInfo.loadIcon(packageManager));
                        list.add(entry);
                    }

                } catch (Exception ignored) {
                }
            }
            // Same descending-by-total ordering as the native loader: an ascending sort followed
            // by a reverse.
            Collections.sort(list, new Comparator<UsageEntry>() {
                @Override
                public int compare(UsageEntry first, UsageEntry second) {
                    return Long.valueOf(first.totalBytes).compareTo(second.totalBytes);
                }
            });
            Collections.reverse(list);

            return list;
        }

        @Override
        protected Void doInBackground(Void... unused) {
            adapter = new AppUsageAdapter(loadAppUsage());
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                if (adapter != null) {
                    // Same update rules as NativeAppsTask: a refresh swaps the adapter, and the
                    // first load hides the progress bar and shows the list.
                    if (isRefresh && recyclerView != null) {
                        recyclerView.swapAdapter(adapter, false);
                    } else {
                        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ignored) {

            } finally {
                isLoading = false;
            }
            super.onPostExecute(unused);
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
            Logger.log("In Second Async");
            super.onPreExecute();
        }
    }

    /**
     * Wrapper over an entry. Represents an entry in the list of applications along with the data usage.
     */
    public static class UsageEntry {
        public final String appName;
        public final String packageName;
        public final long rxBytes;
        public final long txBytes;
        public final long totalBytes;
        public final Drawable icon;

        /**
         * totalBytes is fixed at construction as rx plus tx. For example, 300 received and 200
         * sent gives 500, and both loaders sort on that value.
         */
        UsageEntry(String appName, String packageName, long rxBytes, long txBytes, Drawable icon) {
            this.appName = appName;
            this.packageName = packageName;
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
            this.icon = icon;
            this.totalBytes = rxBytes + txBytes;
        }

    }

}
