/*
 * Stand-in for the StartApp ad SDK: no ads are fetched and nothing reaches the network.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
