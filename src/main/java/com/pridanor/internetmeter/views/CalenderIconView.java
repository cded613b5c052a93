/*
 * Turns a stored year-month-day text into the two-digit day over the short month name in the
 * device's language; text that doesn't parse is shown unchanged.
 */
package com.pridanor.internetmeter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pridanor.internetmeter.helpers.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows a stored date's day over its month, like a calendar sheet.
 */
public class CalenderIconView extends TextView {

    public CalenderIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDate(String date) {
        try {
            // The stored form is parsed in the US locale to match how DateHelper writes it.
            setText(new SimpleDateFormat("dd\nMMM", Locale.getDefault())
                    .format(new SimpleDateFormat(DateHelper.SHORT_DATE, Locale.US).parse(date)));
        } catch (ParseException e) {
            setText(date);
        }
    }
}
