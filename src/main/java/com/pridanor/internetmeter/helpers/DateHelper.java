package com.pridanor.internetmeter.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as stored in _his._time: year-month-day, so that their text order is their date order.
 */
public class DateHelper {

    public static final String SHORT_DATE = "yyyy-MM-dd";

    public static String getShortDate() {
        return format(Calendar.getInstance());
    }

    /**
     * Every date of the current month, first to last.
     */
    public static String[] getMonthDates() {
        Calendar day = Calendar.getInstance();
        String[] dates = new String[day.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < dates.length; i++) {
            day.set(Calendar.DAY_OF_MONTH, i + 1);
            dates[i] = format(day);
        }
        return dates;
    }

    private static String format(Calendar day) {
        return new SimpleDateFormat(SHORT_DATE, Locale.US).format(day.getTime());
    }
}
