/*
 * Stand-in for an AdColony interstitial: it shows once, writing a log line tagged AdColony and
 * telling its listener onOpened and then onClosed.
 */
package com.adcolony.sdk;

import android.util.Log;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown)
            return false;
        shown = true;
        Log.i("AdColony", "interstitial shown");
        listener.onOpened(this);
        listener.onClosed(this);
        return true;
    }
}
