package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id client: there is no such service here, so
 * the id is a random one made for this run of the app.
 */
public class AdvertisingIdClient {

    private static final String RUN_ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return RUN_ID;
        }
    }
}
