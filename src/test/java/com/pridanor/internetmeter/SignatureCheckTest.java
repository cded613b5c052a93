/*
 * Checks the app's signature check and the rows it guards in the usage cache. With the test
 * build's own signature the check fails, a QuietException is logged to FirebaseCrash, reading rows
 * throws and db_expiry stays unset; a made-up signature also fails a new SignatureVerifier.
 * Marking the copy verified lets the cache create one row per date of the current month and store
 * the last date as db_expiry.
 */
package com.pridanor.internetmeter;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.pridanor.internetmeter.database.UsageRecord;
import com.pridanor.internetmeter.helpers.DateHelper;
import com.pridanor.internetmeter.helpers.QuietException;
import com.pridanor.internetmeter.helpers.SignatureVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {

    @Test
    public void aCopyNotSignedByTheMakerCreatesNoRows() throws Exception {
        ISM app = ISM.getInstance();
        assertFalse(app.helper.verified);
        // One second lets the check's failure be logged before the log is read.
        Device.seconds(1);
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrash").get(0).throwable instanceof QuietException);
        try {
            app.getCache().getAllRecords();
            fail("rows were read");
        } catch (QuietException expected) {
        }
        assertNull(app.getPreferences().getString("db_expiry", null));

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        // A new SignatureVerifier reads the package's signatures when it is built, so installing
        // this signature makes it fail.
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(app.getPackageManager()).installPackage(info);
        assertFalse(new SignatureVerifier(app).verified);
    }

    @Test
    public void aVerifiedCopyCreatesTheMonthsRows() {
        ISM app = ISM.getInstance();
        app.helper.verified = true;
        String[] dates = DateHelper.getMonthDates();
        // Reading the rows of a verified copy creates them, one per date from getMonthDates and in
        // the same order.
        ArrayList<UsageRecord> records = app.getCache().getAllRecords();
        assertEquals(dates.length, records.size());
        for (int i = 0; i < dates.length; i++)
            assertEquals(dates[i], records.get(i).date);
        assertEquals(dates[dates.length - 1], app.getPreferences().getString("db_expiry", null));
    }
}
