/*
 * Stores daily mobile and WiFi byte counts in a SQLite table _his, with one row per date of the
 * month from DateHelper.getMonthDates, each keyed by a _time string. Today's counters are written
 * with saveToday and read back with getTodayUsage; both match the row by DateHelper.getShortDate.
 * The sum and list methods scan every row. Creation and reset both fill in the month's dates and
 * store the month's last date under the db_expiry preference.
 */
package com.pridanor.internetmeter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridanor.internetmeter.ISM;
import com.pridanor.internetmeter.helpers.DateHelper;
import com.pridanor.internetmeter.helpers.Logger;
import com.pridanor.internetmeter.helpers.QuietException;
import com.pridanor.internetmeter.services.AlarmScheduler;

import java.util.ArrayList;

public class UsageDatabase extends SQLiteOpenHelper {

    public UsageDatabase(Context context) {
        super(context, "Main.db", null, 1);
    }


    private long sumWifi() {
        long sum = 0;
        SQLiteDatabase d = getReadableDatabase();
        // The sum is computed in Java over every row rather than with SQL SUM. An empty table
        // gives 0.
        Cursor cursor = d.rawQuery("SELECT * FROM _his",null);

        if (cursor.moveToFirst())
            do {
                long bytes = cursor.getLong(cursor.getColumnIndex("_Wifi"));
                sum = sum + bytes;
            }while (cursor.moveToNext());
        cursor.close();
        d.close();

        return sum;
    }

    private long sumMobile() {
        long sum = 0;
        SQLiteDatabase d = getReadableDatabase();
        Cursor cursor = d.rawQuery("SELECT * FROM _his",null);

        if (cursor.moveToFirst())
            do {
                long bytes = cursor.getLong(cursor.getColumnIndex("_Mob"));
                sum = sum + bytes;
            }while (cursor.moveToNext());
        cursor.close();
        d.close();

        return sum;
    }

    /**
     * Only updates an existing row. When no row has today's short date, zero rows change and the
     * values are not stored.
     */
    public void saveToday(long wifi, long mob) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_Wifi",wifi);
        values.put("_Mob",mob);
        db.update("_his",values,"_time=?",new String[]{DateHelper.getShortDate()});
        db.close();
    }

    public long[] getTodayUsage() {
        // The array order is wifi first, then mobile. {0,0} comes back when today has no row, or
        // when an error is reported and swallowed by the catch.
        long[] data = new long[]{0,0};
        try {
            SQLiteDatabase db = getReadableDatabase();

            String query = "SELECT * FROM _his WHERE _time = ? LIMIT 1";
            Cursor cursor = db.rawQuery(query, new String[]{DateHelper.getShortDate()});

            if (cursor.moveToFirst())
                data = new long[]{cursor.getLong(cursor.getColumnIndex("_Wifi")), cursor.getLong(cursor.getColumnIndex("_Mob"))};

            cursor.close();
            db.close();
        } catch (Exception e) {ISM.getInstance().reportException(e);}
        return data;
    }

    public long[] getTotals() {
        // Uses the same wifi-then-mobile order as getTodayUsage. Each total runs its own full
        // table scan.
        return new long[]{getWifiTotal(), getMobileTotal()};
    }

    public long getWifiTotal() {
        return sumWifi();
    }

    public long getMobileTotal() {
        return sumMobile();
    }

    public ArrayList<UsageRecord> getAllRecords() {
        ArrayList<UsageRecord> records = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM _his",null);

        if (cursor.moveToFirst())
            do {
                // UsageRecord takes mobile first, so _Mob is passed before _Wifi here, the reverse
                // of the long arrays above.
                records.add(new UsageRecord(cursor.getLong(cursor.getColumnIndex("_Mob")),cursor.getLong(cursor.getColumnIndex("_Wifi")),cursor.getString(cursor.getColumnIndex("_time"))));
            }while (cursor.moveToNext());

        cursor.close();
        db.close();
        return records;
    }

    public void resetDatabase() {
        // Counters held by AlarmScheduler.Timer are zeroed along with the stored rows.
        AlarmScheduler.Timer.setWifiOffset(0);
        AlarmScheduler.Timer.setMobileOffset(0);
        AlarmScheduler.Timer.setWifiToday(0);
        AlarmScheduler.Timer.setMobileToday(0);
        SQLiteDatabase db = getWritableDatabase();

        String[] dates = DateHelper.getMonthDates();
        for (int i= 0;i<dates.length;i++) {
            ContentValues values = new ContentValues();
            values.put("_time",dates[i]);
            values.put("_Mob",0);
            values.put("_Wifi",0);
            // Rows are reused by position: date i goes into _id i+1, which relies on onCreate
            // inserting the dates in order so ids start at 1. A month with more days than there
            // are rows gets a new row for each day past them.
            if (db.update("_his",values,"_id=" + (i +1) ,null) == 0)
                db.insert("_his", null, values);
        }
        // A month with fewer days loses the rows past its last day.
        db.delete("_his", "_id>?", new String[]{String.valueOf(dates.length)});
        // db_expiry is set to the last of the month's dates and written asynchronously with apply.
        ISM.getInstance().getPreferences().edit().putString("db_expiry",dates[(dates.length-1)]).apply();

        Logger.log("Database Reset Done!");
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _his(_id INTEGER PRIMARY KEY,_time VARCHAR,_Mob LONG,_Wifi LONG)");

        String[] dates = DateHelper.getMonthDates();

        // If the verified flag is false, a QuietException stops creation before any date row is
        // inserted.
        if (!ISM.getInstance().helper.verified)
            throw new QuietException();

        for (String date : dates) {
            ContentValues values = new ContentValues();
            values.put("_time", date);
            values.put("_Mob", 0);
            values.put("_Wifi", 0);
            db.insert("_his", null, values);
        }
        // Uses commit, which writes synchronously, unlike the apply in resetDatabase.
        ISM.getInstance().getPreferences().edit().putString("db_expiry",dates[(dates.length-1)]).commit();
        Logger.log("New Database Created!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored history is dropped before the verified check. The table and the month's rows
        // are then rebuilt through onCreate.
        db.execSQL("DROP TABLE IF EXISTS _his");
        if (!ISM.getInstance().helper.verified)
            throw new QuietException();
        Logger.log("Old Database Removed!");
        onCreate(db);
    }
}
