package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalnomex.beachbackgroundphotoeditor.MyApplication;

/**
 * Holds the app open ad that MyApplication shows when the app comes back to the foreground. One is
 * made at start by MyApplication. isShowingAd is static so that screens can wait while the ad is on
 * screen.
 */
public class AppOpenAdManager {
    private static final String AD_UNIT_ID = "stand-in-app-open";

    public static boolean isShowingAd = false;
    public final MyApplication myApplication;
    public AppOpenAd appOpenAd;
    private boolean isLoadingAd = false;

    public AppOpenAdManager(MyApplication myApplication) {
        this.myApplication = myApplication;
    }

    /**
     * Starts one load unless an ad is already held or on its way.
     */
    public void loadAd(Context context) {
        // Only one load runs at a time. A call while a load is out, or while an ad waits unshown,
        // does nothing.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // The ad is stored before the flag drops, so a call in between still finds
                        // one held or on its way.
                        isLoadingAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The flag is cleared on failure too; otherwise every later loadAd would
                        // return early and no ad would load again.
                        isLoadingAd = false;
                    }
                });
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }
}
