/*
 * Static helpers for opening the app's store page, sharing a store link through a chooser, and
 * choosing a dialog theme for the device's API level. The two launch helpers catch every
 * exception, so a device that cannot handle the intent gets no response.
 */
package com.jalsanex.talking.santa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;

public class OnOther {

	public static void onRateApp(Activity _activity) {
		try {
			Intent in = new Intent(Intent.ACTION_VIEW);
			// Builds the store URI from the running package name, so the link always points at
			// this app's own listing.
			in.setData(Uri.parse("market://details?id="
					+ _activity.getPackageName()));
			_activity.startActivity(in);
		} catch (Exception e) {
			
		}
	}

	public static void onShareApp(Activity _activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");

			intent.putExtra(Intent.EXTRA_SUBJECT, "Try This "
					+ _activity.getString(R.string.app_name));
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"Hey Check out this awesome  "
							+ _activity.getString(R.string.app_name)
							+ " app \nNow available on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id="
							+ _activity.getPackageName() + "\"");
			Intent it = Intent.createChooser(intent, "Share via");
			// Started for result with request code 200, so the calling activity's onActivityResult
			// runs when the chooser returns.
			_activity.startActivityForResult(it, 200);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Picks a style by API level: 21 and above gets Material Light, 14 to 20 Holo Light, 11 to 13
	 * dark Holo, and anything lower the basic dialog theme.
	 */
	public static ContextThemeWrapper getDialogTheme(Context activity) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		ContextThemeWrapper w;
		if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			w = new ContextThemeWrapper(activity,
					android.R.style.Theme_Material_Light_Dialog);
		} else if (sdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			w = new ContextThemeWrapper(activity,
					android.R.style.Theme_Holo_Light_Dialog);
		} else if (sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			w = new ContextThemeWrapper(activity,
					android.R.style.Theme_Holo_Dialog);
		} else {
			w = new ContextThemeWrapper(activity, android.R.style.Theme_Dialog);
		}
		return w;
	}
}
