package com.pridanor.internetmeter.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id off the main thread and hands it to the callback on the main thread.
 */
public class AdIdFetchTask extends AsyncTask<Void, Void, String> {

    public interface AdIdCallback {
        void onAdIdReceived(String id);
    }

    private final AdIdCallback callback;
    private final Context context;

    public AdIdFetchTask(AdIdCallback callback, Context context) {
        this.callback = callback;
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... unused) {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    @Override
    protected void onPostExecute(String id) {
        callback.onAdIdReceived(id);
    }
}
