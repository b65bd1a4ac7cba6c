package listeners;

/**
 * Told by ads.AdShowCallback when a full-screen ad is over (dismissed or failed to show). The number
 * says which place showed the ad (MyApplication passes 8 for the app open ad on a return to the
 * foreground). Nothing more is done then: the user is back on the screen the ad covered.
 */
public class ShowCompleteListener {
    public final int source;

    public ShowCompleteListener(int source) {
        this.source = source;
    }

    /**
     * Empty: once the ad closes, the screen it covered stays as it was.
     */
    public void onShowAdComplete() {
    }
}
