/*
 * Copies the bundled BeachAssetsData asset tree into internal storage on first start, and shows
 * app open ads when the app comes back to the foreground. It registers itself for per-activity
 * lifecycle callbacks and as an observer of the whole process lifecycle. onActivityStarted keeps
 * currentActivity pointing at the last started activity, except while an ad is on screen. Each
 * process onStart reads two static skip flags in Beach_Main_Screen, then either shows the
 * manager's cached ad on currentActivity or asks the manager to load one.
 */
package com.jalnomex.beachbackgroundphotoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;

import listeners.ShowCompleteListener;

import ads.AdShowCallback;
import ads.AppOpenAdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyApplication extends InitApplication implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    public Activity currentActivity;
    public AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Created once per process, after InitApplication has initialised the ads SDK.
        appOpenAdManager = new AppOpenAdManager(this);
        // The first start, whichever screen it opens, copies the bundled BeachAssetsData into the files folder.
        File assetsDir = new File(getFilesDir(), "BeachAssetsData");
        // The copy runs only while the top folder is absent; an IOException is printed and
        // start-up continues.
        if (!assetsDir.exists()) {
            try {
                copyAssets(getAssets(), "BeachAssetsData", assetsDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors an asset path into target recursively. AssetManager.list gives a directory's
     * children and an empty array for a file, so an empty or null listing is streamed as a file,
     * and a non-empty one becomes a folder whose children are copied under the same names. For
     * example, BeachAssetsData/x/y.png ends up as filesDir/BeachAssetsData/x/y.png.
     */
    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            // FileOutputStream does not create directories, so the missing parent folders are made
            // first.
            target.getParentFile().mkdirs();
            // try-with-resources closes both streams even when a read or write throws, and the
            // exception still reaches the caller.
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // Only the count actually read is written, so the last partial chunk is not
                // padded; read returns -1 at end of stream, which ends the loop.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }
            return;
        }
        target.mkdirs();
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }

    /**
     * Runs when the process as a whole moves to the foreground. Each skip flag is used up once,
     * and at most one is cleared per start: if both are set, only skipNextAppOpenAd is cleared, so
     * skipAppOpenAdOnReturn also suppresses the following start.
     */
    @Override
    public void onStart(LifecycleOwner owner) {
        if(Beach_Main_Screen.skipNextAppOpenAd){
            Beach_Main_Screen.skipNextAppOpenAd=false;
        }else if(Beach_Main_Screen.skipAppOpenAdOnReturn){
            Beach_Main_Screen.skipAppOpenAdOnReturn=false;
        }else {
            AppOpenAdManager manager = appOpenAdManager;
            Activity activity = currentActivity;
            ShowCompleteListener listener = new ShowCompleteListener(8);
            // There are three outcomes. An ad already on screen is left alone. With no usable ad,
            // a load is started and nothing is shown this time. Otherwise the cached ad is shown
            // on currentActivity.
            if (manager.isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
            } else if (!manager.isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                manager.loadAd(manager.myApplication.currentActivity);
            } else {
                Log.d("AppOpenAdManager", "Will show ad.");
                AppOpenAd appOpenAd = manager.appOpenAd;
                // The callback is attached before show, so it receives every full-screen event of
                // this ad.
                appOpenAd.setFullScreenContentCallback(new AdShowCallback(manager, listener, activity));
                // The flag is set before show, so onActivityStarted stops replacing
                // currentActivity while the ad is up.
                manager.isShowingAd = true;
                appOpenAd.show(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Track the foreground activity unless an ad is currently showing
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
