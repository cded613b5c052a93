package com.pridanor.internetmeter.views.preferences;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screen's list, whose entries the screen sets.
 */
public class ListPreference extends android.preference.ListPreference {

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
