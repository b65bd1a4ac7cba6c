/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization
 * .OnInitializationCompleteListener, which the registry does not serve: the callback of
 * MobileAds.initialize.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
