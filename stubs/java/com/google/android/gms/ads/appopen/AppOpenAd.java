/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.appopen.AppOpenAd (with its
 * AppOpenAdLoadCallback), which the registry does not serve. It is not the library: only the members
 * ads.AppOpenAdManager and MyApplication call. Nothing is fetched: a load answers on the main looper
 * with a stand-in ad, and show() reports on the main looper that the ad was shown, then that it was
 * dismissed, to the callback set at that time.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
    private FullScreenContentCallback callback;

    private AppOpenAd() {
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            AppOpenAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                // Dismissed on the next main-looper turn with no user action; a real ad stays
                // until the user closes it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onAdDismissedFullScreenContent();
                        }
                    }
                });
            }
        });
    }
}
