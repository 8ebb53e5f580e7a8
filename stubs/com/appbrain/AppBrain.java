/*
 * Stand-in for the AppBrain ad SDK: interstitials show once it is initialised, each writing a log
 * line tagged AppBrain. Nothing reaches the network.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

    public static class Ads {

        public boolean showInterstitial(Context context) {
            if (!initialised)
                return false;
            Log.i("AppBrain", "interstitial shown");
            return true;
        }
    }

    private static boolean initialised;
    private static final Ads ADS = new Ads();

    public static void init(Context context) {
        initialised = true;
    }

    public static Ads getAds() {
        return ADS;
    }
}
