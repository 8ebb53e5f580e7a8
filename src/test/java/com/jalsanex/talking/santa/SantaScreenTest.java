/*
 * Builds SantaFinalActivity from an Intent and checks each of its actions through what Robolectric
 * records: the Santa view's background resource as the pose, the newest MediaPlayer's source and
 * state as the sound, toasts, AudioRecord and AudioTrack data, and the content view's children.
 * setUp makes every media source last 500 ms, collects each MediaPlayer as it is created and
 * registers an accelerometer before the activity starts. Recording and playback run off the UI
 * thread, so the talking tests sleep in real time while the other tests only advance the main
 * looper.
 */
package com.jalsanex.talking.santa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Santa screen, started from an Intent as the Start button does. */
@RunWith(RobolectricTestRunner.class)
public class SantaScreenTest {

    /**
     * Filled by the create listener in creation order; player() reads the newest, so checks follow
     * the most recent sound.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<SantaFinalActivity> controller;
    private SantaFinalActivity santa;
    private ImageView iv;
    private SensorManager sensors;

    @Before
    public void setUp() {
        // The host's part: the raw sounds last 500 ms, and the phone has an accelerometer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Context app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before the activity is built, so the sensor already exists when the activity
        // starts and registers for shakes.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(SantaFinalActivity.class,
                new Intent(app, SantaFinalActivity.class)).setup();
        santa = controller.get();
        iv = santa.findViewById(R.id.iv_santa);
    }

    private int pose() {
        // Resource id the current background was inflated from; it changes only when the activity
        // sets a new background.
        return shadowOf(iv.getBackground()).getCreatedFromResId();
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    private int sound() {
        return shadowOf(player()).getSourceResId();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(String label) {
        ArrayList<View> found = new ArrayList<>();
        santa.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private void touch(int action) {
        // A single event at (10, 10) inside the Santa view, with downTime 0 and the current uptime
        // as its event time.
        iv.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    private void shake(float x) {
        // The reading is x plus gravity on z. With x = 0 the magnitude is 1 g, below
        // PhoneShakeListener's 2.5 g threshold. With x = 3 g it is sqrt(9 + 1), about 3.16 g,
        // which counts as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, 0, SensorManager.GRAVITY_EARTH}).build());
    }

    /** Lets go of Santa and waits for the playback, which runs off the UI thread, to end. */
    private void release() throws InterruptedException {
        touch(MotionEvent.ACTION_UP);
        assertEquals(R.drawable.talk_santa, pose());
        // Polls up to 500 times with 10 ms between tries, about 5 s, idling the main looper each
        // time so poses posted from the playback thread take effect.
        for (int n = 0; n < 500 && pose() != R.drawable.stand; n++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.stand, pose());
    }

    @Test
    public void holdingSantaRecordsAndLettingGoPlaysTheRecordingBackAt18000Hz() throws Exception {
        // A microphone that hears the sample 0x0107 in 10 ms reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Writes the byte pair 7, 1 over the requested range; stepping by 2 assumes an
                // even size.
                for (int b = offset; b < offset + size; b += 2) {
                    buffer[b] = 7;
                    buffer[b + 1] = 1;
                }
                return size;
            }
        });
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        int[] rate = new int[1];
        // Collects every byte written to any AudioTrack and keeps the sample rate of the last
        // format seen.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played.write(data, 0, data.length);
            rate[0] = format.getSampleRate();
        });

        touch(MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.listen_santa, pose());
        // Gives the recording thread real time for several 10 ms reads before letting go.
        Thread.sleep(100);
        release();

        // The recording is read back from the app's external temp folder and must match the played
        // bytes exactly.
        byte[] recorded = Files.readAllBytes(
                new File(santa.getExternalFilesDirs("temp")[0], "8k16bitMono.pcm").toPath());
        assertTrue(recorded.length > 0);
        assertArrayEquals(recorded, played.toByteArray());
        for (int b = 0; b < recorded.length; b += 2)
            assertArrayEquals(new byte[] {7, 1}, Arrays.copyOfRange(recorded, b, b + 2));
        assertEquals(18000, rate[0]);
    }

    @Test
    public void aSecondTouchWithinASecondLocksTalkingForThreeSeconds() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        release();
        // The next touch comes 500 ms after the first talk, within a second, so it triggers the
        // lock instead of listening.
        idle(500);
        touch(MotionEvent.ACTION_DOWN);
        assertEquals("Wait for a Talking...", ShadowToast.getTextOfLatestToast());
        assertFalse(iv.isEnabled());
        assertEquals(R.drawable.stand, pose());

        // After 3 s the view is enabled again and the prompt toast replaces the wait message.
        idle(3000);
        assertTrue(iv.isEnabled());
        assertEquals("Now Long Press On Screen For Talking...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With every sound 500 ms long, the pose still shows at 500 ms of looper time and must be back
     * to stand by 700 ms.
     */
    private void assertOneShotThenStand(int oneShotPose, int oneShotSound) {
        assertEquals(oneShotPose, pose());
        assertEquals(oneShotSound, sound());
        assertTrue(player().isPlaying());
        idle(500);
        assertEquals(oneShotPose, pose());
        idle(200);
        assertEquals(R.drawable.stand, pose());
    }

    @Test
    public void giftBellyAndFaceShowTheirPoseWithItsSoundThenStandAgain() {
        tap("Belly");
        assertOneShotThenStand(R.drawable.stumak_santa, R.raw.stumak);
        MediaPlayer belly = player();
        tap("Face");
        // The finished player is released when the next sound starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(belly).getState());
        assertOneShotThenStand(R.drawable.face_touch, R.raw.face);
        tap("Gift");
        // The gift is a random pick of three pairs.
        int gift = Arrays.asList(R.drawable.gift1, R.drawable.gift2, R.drawable.gift3).indexOf(pose());
        assertOneShotThenStand(new int[] {R.drawable.gift1, R.drawable.gift2, R.drawable.gift3}[gift],
                new int[] {R.raw.car, R.raw.bee, R.raw.hourse}[gift]);
    }

    @Test
    public void songShowsTheSongPoseAndLoopsOneOfFourSongs() {
        tap("Song");
        assertEquals(R.drawable.misic_song_santa, pose());
        // The song is a random pick, so the test only requires it to be one of the four and to
        // loop.
        assertTrue(Arrays.asList(R.raw.m1, R.raw.m2, R.raw.m3, R.raw.sound0).contains(sound()));
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
    }

    @Test
    public void danceTogglesTheDancePoseAndItsLoopingMusic() {
        tap("Dance");
        assertEquals(R.drawable.dance_santa, pose());
        assertEquals(R.raw.dance, sound());
        assertTrue(player().isLooping());
        // A second tap must bring back the stand pose and leave the dance music not playing.
        tap("Dance");
        assertEquals(R.drawable.stand, pose());
        assertFalse(player().isPlaying());
    }

    @Test
    public void aShakeStartsTheDanceAndARestingReadingDoesNot() {
        shake(0);
        assertEquals(R.drawable.stand, pose());
        shake(3 * SensorManager.GRAVITY_EARTH);
        assertEquals(R.drawable.dance_santa, pose());
        assertTrue(player().isPlaying());
    }

    @Test
    public void snowTogglesTheEmittersThePoseAndTheLoopingSnowMusic() {
        ViewGroup content = santa.findViewById(android.R.id.content);
        santa.findViewById(R.id.snowFall).performClick();
        idle(100);
        assertEquals(R.drawable.snow_santa, pose());
        assertEquals(R.raw.sound2, sound());
        assertTrue(player().isLooping());
        // Four children are the layout plus the three snow emitters' particle views; switching
        // snow off leaves only the layout.
        assertEquals(4, content.getChildCount());

        santa.findViewById(R.id.snowFall).performClick();
        assertEquals(1, content.getChildCount());
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.stand, pose());
    }

    @Test
    public void leavingTheScreenStopsMusicAndSnowAndNoLongerSensesShakes() {
        santa.findViewById(R.id.snowFall).performClick();
        idle(100);
        // Pausing alone, with snow on, must remove the particle views, stop the music and reset
        // the pose.
        controller.pause();
        assertEquals(1, ((ViewGroup) santa.findViewById(android.R.id.content)).getChildCount());
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.stand, pose());
        // After pause the shake listener no longer receives readings, so even a 3 g shake keeps
        // Santa standing.
        shake(3 * SensorManager.GRAVITY_EARTH);
        assertEquals(R.drawable.stand, pose());
    }
}
