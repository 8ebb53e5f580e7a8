/*
 * Follows the launcher path and checks each screen it reaches. The package's launch intent must
 * name MainActivity. After 500 ms of main-looper time, that screen must show three particle views,
 * each drawing a snow drawable. Its Start button must start SantaFinalActivity with the stand
 * background on the Santa view.
 */
package com.jalsanex.talking.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

/** Starts the app as the launcher does: the home screen with its snow, then Start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensHomeWithSnowAndStartOpensSanta() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved through the package manager from the manifest, so this checks the launcher
        // entry and not just the class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Lets the emitters' posted frames run so that particles exist before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The layout and one particle view for each of the three emitters, each drawing snow.
        ViewGroup content = home.findViewById(android.R.id.content);
        assertEquals(4, content.getChildCount());
        for (int emitter = 1; emitter < 4; emitter++) {
            // ShadowCanvas.visualize returns a text record of the draw calls, so the drawable's
            // resource name can be matched without reading pixels.
            Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
            content.getChildAt(emitter).draw(canvas);
            assertTrue(ShadowCanvas.visualize(canvas).contains("drawable/snow_"));
        }

        home.findViewById(R.id.btnstart).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SantaFinalActivity.class.getName(), started.getComponent().getClassName());
        // Built from the captured intent, as the system would start it.
        SantaFinalActivity santa = Robolectric.buildActivity(SantaFinalActivity.class, started).setup().get();
        ImageView iv = santa.findViewById(R.id.iv_santa);
        assertEquals(R.drawable.stand, shadowOf(iv.getBackground()).getCreatedFromResId());
    }
}
