/*
 * Singleton that rotates interstitial ads across the StartApp, AdColony and AppBrain SDKs and
 * rations how often they appear. init must run first, from an Activity: it creates and preloads
 * the StartApp ad, configures AdColony and requests an interstitial on API 14+, initializes
 * AppBrain and resets the rotation. shouldShowAd counts calls and hands off to showAd once the
 * count passes six. showAds then picks a network from a static index and falls back to AppBrain
 * when that network shows nothing. The AdColony listener and showAdColony share the ad and canShow
 * fields.
 */
package com.jalsanex.talking.santa;

import android.app.Activity;
import android.os.Build;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.appbrain.AppBrain;
import com.startapp.android.publish.StartAppAd;

public class AdContainer {
	private StartAppAd startAppAd;
	private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
	private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	/**
	 * Cleared after each showAdColony attempt that gets past the API check, and set again by the
	 * listener on fill, open and close; if an ad shows while this is false, showAdColony reports
	 * false.
	 */
	private boolean canShow = true;
	private AdColonyInterstitial ad;

	private AdContainer() {

	}

	/**
	 * Each request installs a new listener, which stores the filled ad and requests again after it
	 * closes.
	 */
	private void loadAdColony() {
		AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
			@Override
			public void onRequestFilled(AdColonyInterstitial _ad) {
				ad = _ad;
				canShow = true;

			}

			@Override
			public void onClosed(AdColonyInterstitial ad) {
				super.onClosed(ad);
				canShow = true;
				// Requests the next interstitial so one is loaded for a later AdColony turn.
				loadAdColony();
			}

			@Override
			public void onOpened(AdColonyInterstitial ad) {
				super.onOpened(ad);
				canShow = true;
			}
		};
		AdColony.requestInterstitial(ZONE_ID, listener);
	}

	private static int index = 0;

	private static AdContainer _instance = new AdContainer();
	private static int showAdIndex = 0;

	public static void init(Activity activity) {
		_instance.initApp(activity);
		AppBrain.init(activity);

		// Reset so the first showAds call after init sees index 1, which is a StartApp turn.
		index = 0;
	}

	private void initApp(Activity activity) {
		// The null check keeps repeated init calls, such as from a recreated activity, from
		// building a second StartAppAd or configuring AdColony again.
		if (startAppAd == null) {
			startAppAd = new StartAppAd(activity);
			startAppAd.loadAd();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				AdColony.configure(activity, APP_ID, ZONE_ID);
				loadAdColony();
			}
		}
	}

	private boolean showAdColony() {
		boolean success = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return success;
		}
		// A missing or expired ad leaves success false, which sends a new request below.
		if (ad != null && !ad.isExpired())
			success = ad.show();
		if (!success) {
			loadAdColony();
		} else {
			if (!canShow)
				return false;
		}
		canShow = false;
		return success;
	}

	// Rotates between the ad networks, falling back to AppBrain
	private static boolean showAds(Activity activity) {
		if (_instance == null)
			return false;
		// With m = 3 (API 14+), calls give index 1 for StartApp, 2 for AdColony, 3 for AppBrain,
		// then 4 for StartApp again; below API 14, m = 2 alternates StartApp and AppBrain.
		index++;
		int m = 2;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			m = 3;

		}
		if (index % m == 0) {
			return _instance.showAppBrain(activity);
		} else if (index % m == 1) {
			if (_instance.showStartApp())
				return true;
			return _instance.showAppBrain(activity);
		} else if (index % m == 2) {
			if (_instance.showAdColony())
				return true;
			return _instance.showAppBrain(activity);
		}
		// Reached only after index overflows to a negative value, where % gives a negative
		// remainder.
		return _instance.showAppBrain(activity);
	}

	/**
	 * The counter is reset only when an ad actually appeared, so a failed attempt is retried on
	 * the next shouldShowAd call.
	 */
	public static void showAd(Activity activity) {
		if (showAds(activity))
			showAdIndex = 0;

	}

	public static void shouldShowAd(Activity activity) {
		showAdIndex++;
		// After a reset, calls 1 to 6 do nothing and call 7 tries an ad; if that fails, call 8
		// tries again.
		if (showAdIndex > 6) {
			showAd(activity);
		}
	}

	private boolean showStartApp() {
		if (startAppAd != null) {
			// Loads a new ad right after a successful show: the default type below API 16,
			// rewarded video from API 16 on.
			if (startAppAd.showAd()) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					startAppAd.loadAd();

				} else {
					startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
				}
				return true;
			}
		}
		return false;
	}

	private boolean showAppBrain(Activity activity) {
		if (activity != null) {
			if (AppBrain.getAds().showInterstitial(activity)) {

				return true;
			}

		}
		return false;
	}
}
