package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' start-up call: there is no ad service here, so there is nothing
 * to start.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
