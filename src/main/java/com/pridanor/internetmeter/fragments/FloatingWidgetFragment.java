/*
 * Shows the floating widget settings and handles its text-color item. A click on that item opens a
 * list of upload, download or both, and the chosen index picks which stored color a
 * ColorPickerDialog starts from and which keys it writes. Colors are kept in ISM's shared
 * preferences under "widget_text_color_u" and "widget_text_color_d" and are saved only when the
 * picker reports that tracking stopped; confirming just dismisses the dialog.
 */
package com.pridanor.internetmeter.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pridanor.internetmeter.ISM;
import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.dialogs.ColorPickerDialog;
import com.pridanor.internetmeter.helpers.Logger;

public class FloatingWidgetFragment extends PreferenceBaseFragment implements Preference.OnPreferenceClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            lv.setVerticalScrollBarEnabled(false);
            // All list padding is removed; this screen leaves no room for an ad banner.
            lv.setPadding(0, 0, 0, 0);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.floatingwidget_settings);

        // The key must exist in floatingwidget_settings, or findPreference returns null and the
        // next line throws.
        Preference text_color = findPreference("widget_text_color");

        text_color.setOnPreferenceClickListener(this);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only "widget_text_color" is handled; any other key falls through to return false.
        switch (preference.getKey()) {

            case "widget_text_color":
                // The order of this array fixes the index given to onClick: 0 is upload, 1
                // download, 2 both.
                String[] types = {getContext().getString(R.string.upload_text), getContext().getString(R.string.down_text), getContext().getString(R.string.both_text)};

                new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.change_clr_of)).setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ColorPickerDialog dialog;
                        Logger.log(i + "");
                        switch (i) {
                            case 0:
                                // Starts from the stored upload color, or white when none is
                                // stored.
                                dialog = new ColorPickerDialog(getActivity(), ISM.getInstance().getPreferences().getInt("widget_text_color_u", Color.WHITE), new ColorPickerDialog.ColorPickerListener() {
                                    @Override
                                    public void onTrackingStopped(ColorPickerDialog dialog, int color) {
                                        // The color is persisted here, when tracking stops, not in
                                        // onConfirmed.
                                        ISM.getInstance().getPreferences().edit().putInt("widget_text_color_u", color).apply();
                                        super.onTrackingStopped(dialog, color);
                                    }

                                    @Override
                                    public void onConfirmed(ColorPickerDialog dialog, int color) {
                                        super.onConfirmed(dialog, color);
                                        dialog.dismiss();
                                    }
                                });
                                break;
                            case 1:
                                // Same as the upload case but reads and writes the download key.
                                dialog = new ColorPickerDialog(getActivity(), ISM.getInstance().getPreferences().getInt("widget_text_color_d", Color.WHITE), new ColorPickerDialog.ColorPickerListener() {
                                    @Override
                                    public void onTrackingStopped(ColorPickerDialog dialog, int color) {
                                        ISM.getInstance().getPreferences().edit().putInt("widget_text_color_d", color).apply();
                                        super.onTrackingStopped(dialog, color);
                                    }

                                    @Override
                                    public void onConfirmed(ColorPickerDialog dialog, int color) {
                                        super.onConfirmed(dialog, color);
                                        dialog.dismiss();
                                    }
                                });
                                break;
                            default:
                                // Index 2, and any other index, starts from the download color and
                                // writes the picked color to both keys through two separate edits.
                                dialog = new ColorPickerDialog(getActivity(), ISM.getInstance().getPreferences().getInt("widget_text_color_d", Color.WHITE), new ColorPickerDialog.ColorPickerListener() {
                                    @Override
                                    public void onTrackingStopped(ColorPickerDialog dialog, int color) {
                                        ISM.getInstance().getPreferences().edit().putInt("widget_text_color_d", color).apply();
                                        ISM.getInstance().getPreferences().edit().putInt("widget_text_color_u", color).apply();
                                        super.onTrackingStopped(dialog, color);
                                    }

                                    @Override
                                    public void onConfirmed(ColorPickerDialog dialog, int color) {
                                        super.onConfirmed(dialog, color);
                                        dialog.dismiss();
                                    }
                                });
                                break;
                        }
                        dialog.show();

                    }
                }).show();

                break;
        }

        // Returns false for every key, including the handled one.
        return false;
    }
}
