/*
 * Holds one immutable usage row: mobile bytes, WiFi bytes and a date string, which is null for the
 * totals row.
 */
package com.pridanor.internetmeter.database;

public class UsageRecord {

    public final long mobileBytes, wifiBytes;
    public final String date;

    public UsageRecord(long mobileBytes, long wifiBytes, String date) {
        this.mobileBytes = mobileBytes;
        this.wifiBytes = wifiBytes;
        this.date = date;
    }

}
