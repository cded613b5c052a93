/*
 * Shows the notification settings screen from its XML resource and clears the list's padding and
 * scroll bar; the fragment adds no click or change handling of its own.
 */
package com.pridanor.internetmeter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pridanor.internetmeter.R;

public class NotificationSettingsFragment extends PreferenceBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            lv.setVerticalScrollBarEnabled(false);
            // All padding is zeroed, so the list leaves no room at the bottom for an ad banner or
            // the navigation bar.
            lv.setPadding(0, 0, 0, 0);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.notification_settings);

    }
}
