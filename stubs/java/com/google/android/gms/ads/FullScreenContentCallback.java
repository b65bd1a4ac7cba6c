/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback, which the
 * registry does not serve: the events of a full-screen ad (interstitial, app open) that the app
 * overrides.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
