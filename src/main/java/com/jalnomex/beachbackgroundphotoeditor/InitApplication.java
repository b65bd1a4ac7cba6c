package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;

import p2.c_2;

/**
 * Application entry point. It keeps a static instance, reads the night mode preference and sets up
 * ads.
 */
public class InitApplication extends Application {
    private static InitApplication instance;
    private boolean nightMode;
    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        nightMode = sharedPreferences.getBoolean("NIGHT_MODE", false);
        MobileAds.a(this, new c_2() {
            @Override
            public void a(p2.b_2 initializationStatus) {

            }
        });
        // Created once per process, after the ads SDK has been initialised.
        appOpenManager = new AppOpenManager(this);
    }

}
