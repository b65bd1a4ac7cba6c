/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError, which the registry does not
 * serve. The app only receives it in the load callbacks and reads nothing from it; the stand-in's
 * loads never fail, so it has no members.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
