/*
 * Stand-in for the StartApp ad SDK's splash settings.
 */
package com.startapp.android.publish.splash;

public class SplashConfig {

    public enum Theme {
        BLAZE
    }

    public static SplashConfig getDefaultSplashConfig() {
        return new SplashConfig();
    }

    public void setTheme(Theme theme) {
    }
}
