/*
 * Stand-in for the AdColony ad SDK: once configured, each interstitial request is filled at once.
 * Nothing reaches the network.
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    private static boolean configured;

    public static void configure(Activity activity, String appId, String zoneId) {
        configured = true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        if (configured)
            listener.onRequestFilled(new AdColonyInterstitial(listener));
        return configured;
    }
}
