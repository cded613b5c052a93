/*
 * Shows a data usage list through a DataUsageAdapter, which fetches its own content; the fragment
 * only attaches it and tells it to refresh. The view is built right away in onCreateView, with the
 * progress bar hidden at once. A REFRESH_DATA local broadcast calls refreshData, which forwards to
 * the adapter's refresh once the list exists.
 */
package com.pridanor.internetmeter.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.adapters.DataUsageAdapter;
import com.pridanor.internetmeter.helpers.Logger;

public class DataUsageListFragment extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;
    private DataUsageAdapter usageAdapter;
    /**
     * Static, so the flag is shared by every instance and stays true after the first view is
     * created.
     */
    private static boolean isViewReady;

    /**
     * Refreshes the list when a REFRESH_DATA broadcast arrives
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };


    /**
     * Hides the progress bar before the list is set up, since the adapter needs no background load
     * here.
     */
    private void hideProgressAndInit() {
        rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
        setupList();
    }

    /**
     * Creates a new adapter each time a view is built, replacing any adapter from an earlier view.
     */
    private void setupList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.datausage);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        usageAdapter = new DataUsageAdapter();
        recyclerView.setAdapter(usageAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_datausage, container, false);
        hideProgressAndInit();
        // Set after setupList, so refreshData sees recyclerView and usageAdapter already assigned.
        isViewReady = true;
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists. Broadcasts that arrive early are ignored
        // by the checks in refreshData.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DATA"));
    }

    /**
     * Refreshes the list once the view and adapter are set up
     */
    public void refreshData() {
        // Does nothing until onCreateView has set up the list.
        if (recyclerView != null && usageAdapter != null && isViewReady) {
            usageAdapter.refresh();
            Logger.log("DataUsage List Refreshed");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception thrown while unregistering is ignored, so onDestroy always completes.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {

        }
    }

}
