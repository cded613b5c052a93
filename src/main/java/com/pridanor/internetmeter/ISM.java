/*
 * Keeps one process-wide Application object that other code reaches through getInstance() for the
 * shared preferences, the usage database, the alarm scheduler, crash reports and analytics events.
 * onCreate builds these in order, reading preferences first because they decide whether analytics
 * is created at all. Below Android M it also asks the network provider for location updates with
 * this object as listener. Each fix is stored for getLastLocation, and when a location permission
 * is held the listener is then removed, so it keeps a single reading.
 */
package com.pridanor.internetmeter;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.pridanor.internetmeter.database.UsageDatabase;
import com.pridanor.internetmeter.helpers.SignatureVerifier;
import com.pridanor.internetmeter.services.AlarmScheduler;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

public class ISM extends Application implements LocationListener {

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static ISM instance;
    private FirebaseAnalytics analytics;
	private UsageDatabase cache;
    private SharedPreferences preferences;
    private LocationManager locationManager;
    private Location lastLocation;
    private AlarmScheduler services;
    public SignatureVerifier helper;
	
	/**
	 * Reads under the class lock, while onCreate assigns the field without taking it.
	 */
	public static ISM getInstance(){
		synchronized (ISM.class){
			return instance;
		}
	}
    public void reportException(Exception ex){
        FirebaseCrash.report(ex);
    }
    /**
     * The three values go into one "Action_Event" bundle. Nothing is sent when the user has turned
     * analytics off ("google_a"), as onCreate then sets no analytics.
     */
    public void logActionEvent(String category, String action, String label){
        Bundle params = new Bundle();
        params.putString("Category", category);
        params.putString("Action", action);
        params.putString("Label", label);
        if (analytics != null)
            analytics.logEvent("Action_Event", params);
    }
    /**
     * Null until onLocationChanged runs; onCreate requests updates only below Android M.
     */
    public Location getLastLocation(){
        return lastLocation;
    }
	public UsageDatabase getCache(){
		return cache;
	}
    public SharedPreferences getPreferences(){
        return preferences;
    }
    public AlarmScheduler getServices(){
        return services;
    }

    @Override
    public void onCreate() {
        instance = this;
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        helper = new SignatureVerifier(getApplicationContext());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to true, so analytics is created unless false has been stored
        // under "google_a".
        if(preferences.getBoolean("google_a", true)) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        cache = new UsageDatabase(this);
        services = new AlarmScheduler(this);
        // Below M, permissions are granted at install time, so the checks below report what the
        // manifest declares.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
                // A minimum time of 0 and distance of 0 ask for every fix the network provider
                // delivers.
                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, this);
            }
            else
                return;
        }

        super.onCreate();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before the permission check, so the fix is kept even when updates are not
        // removed.
        lastLocation = location;
        if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
            // Removing this listener makes the stored location a one-shot reading rather than a
            // live one.
            locationManager.removeUpdates(this);
        }
        else
            return;
    }

    /**
     * Provider and status changes are ignored; only the location fix matters here.
     */
    @Override
    public void onProviderEnabled(String provider) {}
    @Override
    public void onProviderDisabled(String provider) {}
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
