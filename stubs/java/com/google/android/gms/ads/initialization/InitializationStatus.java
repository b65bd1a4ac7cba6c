/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus,
 * which the registry does not serve. The app reads nothing from it, so it has no members.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
