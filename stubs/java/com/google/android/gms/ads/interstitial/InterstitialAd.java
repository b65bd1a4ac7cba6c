/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd, which the
 * registry does not serve. It is not the library: only the members the screens call. Nothing is
 * fetched: a load answers on the main looper with a stand-in ad, and show() reports on the main
 * looper that the ad was shown, then that it was dismissed, to the callback set at that time.
 * lastShownIn keeps the activity of the last show(), so that tests can see an ad was shown.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    public static Activity lastShownIn;
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        lastShownIn = activity;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                // Dismissed on the next looper turn without user action; a real interstitial stays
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
