/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (the banner), which the registry
 * does not serve. It is not the library: only the members the screens call. An empty view: it loads
 * nothing over the network and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Unlike the library, which throws IllegalStateException when the ad size or unit ID is unset,
     * this accepts the call.
     */
    public void loadAd(AdRequest adRequest) {
        // No ad is fetched, so the banner stays empty.
    }
}
