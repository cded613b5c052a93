package com.pridanor.internetmeter.fragments;

import android.preference.PreferenceFragment;

/**
 * The base of the preference screens.
 */
public abstract class PreferenceBaseFragment extends PreferenceFragment {
}
