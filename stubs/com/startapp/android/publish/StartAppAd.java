/*
 * Stand-in for the StartApp ad SDK: an interstitial shows only when one was loaded since the
 * last show, and each show writes a log line tagged StartApp. Nothing reaches the network.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

    public enum AdMode {
        REWARDED_VIDEO
    }

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public void loadAd() {
        loaded = true;
    }

    public void loadAd(AdMode mode) {
        loaded = true;
    }

    public boolean showAd() {
        if (!loaded)
            return false;
        loaded = false;
        Log.i("StartApp", "interstitial shown");
        return true;
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i("StartApp", "splash shown");
    }
}
