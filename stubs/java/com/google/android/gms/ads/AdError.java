/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError, which the registry does not
 * serve. The app only receives it in FullScreenContentCallback and reads nothing from it; the
 * stand-in never fails, so it has no members.
 */
package com.google.android.gms.ads;

public class AdError {
}
