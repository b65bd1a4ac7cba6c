/*
 * Runs once per process, before any activity starts. It stores the application object in a static
 * field, reads the NIGHT_MODE preference into nightMode (false if it was never saved), and starts
 * the Mobile Ads SDK. The SDK's completion callback is empty, so nothing here waits for the SDK to
 * finish starting.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class InitApplication extends Application {
    private static InitApplication instance;
    private boolean nightMode;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        nightMode = sharedPreferences.getBoolean("NIGHT_MODE", false);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

}
