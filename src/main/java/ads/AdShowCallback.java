package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import listeners.ShowCompleteListener;

/**
 * Follows one showing of the app open ad. When the ad is dismissed or fails to show, the manager
 * forgets it and clears its showing flag, the listener is told, and the next ad is loaded.
 */
public class AdShowCallback extends FullScreenContentCallback {
    private final AppOpenAdManager manager;
    private final ShowCompleteListener listener;
    private final Activity activity;

    public AdShowCallback(AppOpenAdManager manager, ShowCompleteListener listener, Activity activity) {
        this.manager = manager;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        adOver();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        adOver();
    }

    /**
     * appOpenAd is cleared before loadAd, because loadAd returns at once while an ad is still
     * held. isShowingAd is cleared before the listener runs, so the listener sees no ad on screen.
     */
    private void adOver() {
        manager.appOpenAd = null;
        AppOpenAdManager.isShowingAd = false;
        listener.onShowAdComplete();
        manager.loadAd(activity);
    }
}
