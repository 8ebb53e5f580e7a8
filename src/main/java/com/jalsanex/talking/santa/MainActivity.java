/*
 * Launch screen that initializes the StartApp SDK, shows its splash and sets up AdContainer, then
 * starts SantaFinalActivity when the start button is tapped. After layout it runs three snow
 * particle emitters over viewFall. Each emitter is stored in systems under its drawable id so
 * onDestroy can cancel it. Every activity result that returns here triggers an ad attempt.
 * Pressing back opens a dialog offering to rate the app, exit or cancel.
 */
package com.jalsanex.talking.santa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;

import com.plattysoft.leonids.ParticleSystem;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class MainActivity extends Activity {

	/**
	 * Particle pool size for each emitter, and the base for its emission rate, which is half of
	 * this value.
	 */
	private int maxFlower = 10;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The emitters post to the UI thread until cancelled, holding this activity.
		for (int i = 0; i < systems.size(); i++)
			systems.valueAt(i).cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Calls showAd directly, so the shouldShowAd counter is skipped; this happens for any
		// request code.
		AdContainer.showAd(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		setContentView(R.layout.activity_main);
		SplashConfig conf = SplashConfig.getDefaultSplashConfig();

		conf.setTheme(SplashConfig.Theme.BLAZE);
		StartAppAd.showSplash(this, savedInstanceState, conf);
		// Runs on every onCreate. The instance guard limits the StartApp and AdColony setup to the
		// first call, while AppBrain.init and the rotation reset run each time.
		AdContainer.init(this);
		// Must be assigned before the post below, because the Runnable uses it.
		viewFall = findViewById(R.id.viewF);
		ImageButton StartBtn = findViewById(R.id.btnstart);
		StartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Intent i = new Intent(MainActivity.this,
						SantaFinalActivity.class);
				startActivity(i);
			}
		});
		// Posting waits until the view has been laid out, since the emitters are positioned
		// relative to viewFall.
		viewFall.post(new Runnable() {

			@Override
			public void run() {
				flowerAnimation();

			}
		});

	}

	/**
	 * One emitter per snow drawable, keyed by its resource id.
	 */
	private SparseArrayCompat<ParticleSystem> systems = new SparseArrayCompat<ParticleSystem>();

	private void flowerAnimation() {

		// particle system
		snowFalling(R.drawable.snow_1);
		snowFalling(R.drawable.snow_3);
		snowFalling(R.drawable.snow_2);

	}
	private View viewFall;
	private void snowFalling(int res) {
		// With maxFlower 10 this gives 5 particles per second; any value below 2 would give 0,
		// which is raised to 1.
		int part = maxFlower / 2;
		if (part == 0)
			part = 1;
		// Each particle lives 1500 ms, so at 5 per second about 7.5 are alive at once, within the
		// pool of 10.
		ParticleSystem particleSystem = new ParticleSystem(MainActivity.this,
				maxFlower, res, 1500).setAcceleration(0.00013f, 90)
				.setInitialRotationRange(0, 180).setRotationSpeed(180)
				.setSpeedByComponentsRange(0f, 0f, 0.01f, 0.3f)
				.setFadeOut(200, new AccelerateInterpolator());
		particleSystem.emitWithGravity(viewFall, 8, part);
		systems.put(res, particleSystem);
	}

	@Override
	public void onBackPressed() {
		// The wrapper chooses the dialog style by API level.
		AlertDialog.Builder d = new AlertDialog.Builder(OnOther.getDialogTheme(this));
		d.setTitle("Exit?");
		d.setMessage("If you love this app so please Rate it. Thanks");
		d.setPositiveButton("Rate App", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent in = new Intent(Intent.ACTION_VIEW);
				in.setData(Uri.parse("market://details?id="
						+ getPackageName()));
				// If no app can handle market links, the exception is swallowed and tapping the
				// button does nothing more.
				try {
					startActivity(in);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		d.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// A null listener means the button only dismisses the dialog.
		d.setNeutralButton("Cancel", null);
		d.create().show();

	}

}
