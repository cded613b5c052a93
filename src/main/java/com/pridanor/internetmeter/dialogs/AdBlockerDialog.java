/*
 * Builds an alert dialog whose title and message come from string resources. It has one positive
 * button that only dismisses the dialog, so nothing is stored or changed when the user accepts.
 */
package com.pridanor.internetmeter.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.pridanor.internetmeter.R;

public class AdBlockerDialog
        extends AlertDialog {

    public AdBlockerDialog(final Context context) {
        super(context);
        setTitle(context.getString(R.string.adblocker_detected));
        setMessage(context.getString(R.string.adblocker_dialog_msg));
        setButton(DialogInterface.BUTTON_POSITIVE,
            context.getString(R.string.adblocker_i_understand),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AdBlockerDialog.this.dismiss();
                }
            });
    }

}
