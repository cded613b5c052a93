package com.pridanor.internetmeter.views.preferences;

import android.content.Context;

/**
 * A read-only row with a title and a summary.
 */
public class Preference extends android.preference.Preference {

    public Preference(Context context) {
        super(context);
    }
}
