/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest, which the registry does not
 * serve. It is not the library: the app only builds an empty request with AdRequest.Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
