/*
 * Lets the user enter a number for auto_hide_notif_speed and pick a unit from a spinner, then
 * stores the number and the unit index in preferences. onCreate must set the layout before calling
 * setUpViews, because every view used there is looked up in that layout. The dialog closes only
 * when the entered value passes validation; otherwise an error is shown on the text input layout
 * and the dialog stays open.
 */
package com.pridanor.internetmeter.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridanor.internetmeter.ISM;
import com.pridanor.internetmeter.R;
import com.pridanor.internetmeter.services.AlarmScheduler;

public class AutoHideSpeedDialog extends Dialog {

    public AutoHideSpeedDialog(Context context) {
        super(context);
        setTitle(R.string.auto_hide_speed_threshold);
    }

    private void setUpViews(final Context context) {
        final Spinner spinner = (Spinner) findViewById(R.id.auto_speed_spinner);
        final TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.auto_speed_textinputlayout);
        final EditText editText = (EditText) findViewById(R.id.auto_speed_edit_text);
        findViewById(R.id.autohide_view_1).setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        Button action = (Button) findViewById(R.id.auto_speed_button);
        textInputLayout.setErrorEnabled(true);

        // The unit list depends on AlarmScheduler.useBitSpeed, so a stored unit index can point to
        // a different unit once that flag changes.
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, (AlarmScheduler.useBitSpeed ? context.getResources().getStringArray(R.array.speed_values_Bit) : context.getResources()
                .getStringArray(R.array.speed_values_Byte))));
        // Both preferences default to 0, so the first opening shows 0 with the first unit
        // selected.
        spinner.setSelection(ISM.getInstance().getPreferences().getInt("auto_hide_notif_speed_unit", 0), true);
        editText.setText(String.valueOf(ISM.getInstance().getPreferences().getInt("auto_hide_notif_speed", 0)));

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String speed = editText.getText().toString();
                // isDigitsOnly rejects signs and decimals. The length check runs before
                // Integer.valueOf, so long digit strings are never parsed and parsing cannot
                // overflow. Accepted values run from 0 to 1023: "1023" passes, while "1024" and
                // "00001" fail.
                if (!TextUtils.isEmpty(speed) && TextUtils.isDigitsOnly(speed)) {
                    if (speed.length() > 4 || Integer.valueOf(speed) >= 1024)
                        textInputLayout.setError(context.getString(R.string.invalid_speed_value));
                    else {
                        // The number and the unit index are saved together in one edit, so neither
                        // changes without the other.
                        ISM.getInstance().getPreferences().edit().putInt("auto_hide_notif_speed", Integer.valueOf(speed)).putInt("auto_hide_notif_speed_unit", spinner.getSelectedItemPosition()).apply();
                        AutoHideSpeedDialog.this.dismiss();
                    }
                } else {
                    textInputLayout.setError(context.getString(R.string.invalid_value));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_autohidespeed);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is set to fill the screen after setContentView has built the window content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setUpViews(getContext());
    }
}
