/*
 * Drives a talking Santa screen. Touching the Santa image records microphone audio to a temp PCM
 * file on a background thread. Releasing it stops recording and plays the file back at 18000 Hz
 * instead of the 11025 Hz it was captured at, so the voice comes out higher and faster. Buttons
 * and a shake gesture swap the Santa frame animation and play clips through one shared
 * MediaPlayer, and the snow button toggles three particle systems stored in a map. onResume
 * registers the shake listener, and onPause unregisters it, stops playback, cancels snow and
 * restores the standing loop.
 */
package com.jalsanex.talking.santa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class SantaFinalActivity extends Activity {

    private ImageView santaClaus;
    private ImageButton snowFall;
    private View viewFall;

    /**
     * Capture rate in Hz. Playback uses 18000 Hz, so each recorded second plays in about 11025 /
     * 18000 ≈ 0.61 s at a higher pitch.
     */
    private static final int RECORDER_SAMPLERATE = 11025;
    private static final int RECORDER_CHANNELS_IN = AudioFormat.CHANNEL_IN_MONO;
    private static final int RECORDER_CHANNELS_OUT = AudioFormat.CHANNEL_OUT_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static final String TAG = "VoiceRecord";
    /**
     * Minimum recorder buffer in bytes for these settings, or a negative error code. It is also
     * the chunk size each read and write in writeAudioDataToFile uses.
     */
    private int bufferSize = AudioRecord
            .getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS_IN,
                    RECORDER_AUDIO_ENCODING);
    private AudioRecord recorder = null;
    private Thread recordingThread = null;
    /**
     * Volatile because stopRecording clears it on the play_sound worker thread while the recording
     * thread polls it.
     */
    private volatile boolean isRecording = false;
    // Shake manager
    private PhoneShakeListener mSensorListener;
    private SensorManager mSensorManager;
    private MediaPlayer mplayer;
    boolean mStart = false;
    /**
     * Alternates between 1 and 2 on each ACTION_DOWN so that consecutive presses form pairs whose
     * times are compared.
     */
    private int touchInPair = 1;
    private boolean isTouch = true;
    public long firstTouchTime = 0;
    public long secondTouchTime = 0;
    /**
     * music() indexes into this array: 0 for dancing, 1 to 5 for the touch and gift clips, 6 to 9
     * for songs and 10 for snow.
     */
    private int[] musiclist = {R.raw.dance, R.raw.stumak, R.raw.hourse,
            R.raw.car, R.raw.bee, R.raw.face, R.raw.m1, R.raw.m2, R.raw.m3,
            R.raw.sound0, R.raw.sound2};
    // Flower
    private int maxFlower = 15;
    private boolean falling = false;
    /**
     * Keyed by snow drawable id, so the three calls in flowerAnimation give at most three entries,
     * and a later put with the same id replaces the old system.
     */
    @SuppressWarnings("rawtypes")
    private SparseArrayCompat<ParticleSystem> systems = new SparseArrayCompat<>();
    /**
     * Only onDance flips this; a shake also calls danceShow but leaves the flag unchanged.
     */
    boolean dancing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        AdContainer.shouldShowAd(this);
        santaClaus = findViewById(R.id.iv_santa);
        snowFall = findViewById(R.id.snowFall);
        viewFall = findViewById(R.id.viewFall);

        // Simple santa

        simpleSanta();
        // method to fall
        fall();

        // shake manager
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only created here; it receives accelerometer events between onResume and onPause.
        mSensorListener = new PhoneShakeListener();
        mSensorListener
                .setOnShakeListener(new PhoneShakeListener.OnShakeListener() {
                    @Override
                    public void onShake() {


                        danceShow();
                    }
                });

        init();
    }

    // Init recording
    private void init() {
        // ACTION_DOWN starts the listening animation and recording, and ACTION_UP runs play_sound
        // to stop and replay it. Returning true consumes the DOWN so that the matching UP is
        // delivered here too.
        santaClaus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Two touches within a second lock talking for 3 seconds
                        if (touchInPair == 1) {
                            Calendar calendar = Calendar.getInstance();
                            firstTouchTime = calendar.getTimeInMillis();
                            secondTouchTime = calendar.getTimeInMillis();
                            touchInPair = 2;
                            Log.i("i", "1");
                        } else if (touchInPair == 2) {
                            Calendar calendar = Calendar.getInstance();
                            secondTouchTime = calendar.getTimeInMillis();
                            touchInPair = 1;
                            Log.i("i", "2");
                        }
                        // The first press of a pair sets both times equal, giving 0, which never
                        // locks. For presses at 10000 ms and 10400 ms the second gives 400, which
                        // is below 1000, so touch is locked for 3 seconds.
                        long diffrence = (secondTouchTime - firstTouchTime);
                        Log.i("1", "" + firstTouchTime);
                        Log.i("2", "" + secondTouchTime);
                        Log.i("diffrence", ("" + diffrence));
                        if (diffrence < 1000 && diffrence != 0) {
                            Toast.makeText(getApplicationContext(),
                                    "Wait for a Talking...", Toast.LENGTH_SHORT)
                                    .show();
                            santaClaus.setEnabled(false);
                            isTouch = false;
                            // Runs on the UI thread, so the unlock can touch the view. It also
                            // resets touchInPair so the next press starts a fresh pair.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    santaClaus.setEnabled(true);
                                    isTouch = true;
                                    Toast.makeText(getApplicationContext(),
                                            "Now Long Press On Screen For Talking...",
                                            Toast.LENGTH_SHORT).show();

                                    touchInPair = 1;
                                }
                            }, 3000);
                        }
                        // Start listening and recording
                        if (isTouch) {
                            // Stops any clip so it does not sound over the microphone while
                            // recording.
                            if (mplayer != null && mplayer.isPlaying() == true) {
                                mplayer.stop();
                                mplayer.reset();
                            }
                            santaClaus
                                    .setBackgroundResource(R.drawable.listen_santa);
                            ((AnimationDrawable) santaClaus.getBackground())
                                    .start();
                            startRecording();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Talk
                        if (isTouch) {
                            new play_sound().execute();
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * A new player is created only when none exists or the current one has stopped. If a clip is
     * still playing, that clip keeps playing and only the completion listener may change. For
     * example, onGift during the dance loop leaves the dance music on.
     */
    private void music(int mn, boolean repet) {
        if (mplayer == null || mplayer.isPlaying() == false) {
            if (mplayer != null && mplayer.isPlaying() == true) {
                mplayer.stop();
                mplayer.reset();
            }
            // The finished player is released before it is replaced, so only one MediaPlayer is
            // held at a time.
            if (mplayer != null) {
                mplayer.release();
            }
            try {
                mplayer = MediaPlayer.create(getApplicationContext(),
                        musiclist[mn]);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            mplayer.start();
            mplayer.setLooping(repet);
        }

        // For repeating clips, completion restores the standing animation and releases the player.
        // Clearing the field makes the next music() call build a fresh one.
        if (repet) {
            mplayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ((AnimationDrawable) santaClaus.getBackground()).stop();
                    simpleSanta();

                    mp.stop();
                    mp.reset();
                    mp.release();
                    mplayer = null;
                }
            });

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Accelerometer at UI rate; this is paired with the unregister in onPause so shakes are
        // only handled while the screen is in the foreground.
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mSensorListener);
        if (mplayer != null && mplayer.isPlaying() == true) {
            mplayer.stop();
        }
        // Clearing the map and the flag makes the next snow click start a fresh set of systems
        // instead of taking the stop branch.
        if (falling) {
            cancelAll();
            systems.clear();
            falling = false;

        }
        ((AnimationDrawable) santaClaus.getBackground()).stop();
        simpleSanta();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AdContainer.shouldShowAd(this);
        // On this result the player is released rather than just stopped, so the next music() call
        // creates a new one.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            if (mplayer != null && mplayer.isPlaying() == true) {
                mplayer.stop();
                mplayer.release();
                mplayer = null;
            }
            cancelAll();
            ((AnimationDrawable) santaClaus.getBackground()).stop();
            simpleSanta();
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then the player is released and any snow is cancelled.
        super.onBackPressed();
        if (mplayer != null && mplayer.isPlaying() == true) {
            mplayer.stop();
            if (mplayer != null) {
                mplayer.release();
                mplayer = null;
            }
        }
        cancelAll();
    }

    // method to start recording
    private void startRecording() {
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE)
            Log.e(TAG,
                    "Bad Value for \"bufferSize\", recording parameters are not supported by the hardware");

        if (bufferSize == AudioRecord.ERROR)
            Log.e(TAG,
                    "Bad Value for \"bufferSize\", implementation was unable to query the hardware for its output properties");

        Log.e(TAG, "\"bufferSize\"=" + bufferSize);

        // A new recorder is made on every press; stopRecording releases it and sets the field back
        // to null.
        recorder = new AudioRecord(AUDIO_SOURCE, RECORDER_SAMPLERATE,
                RECORDER_CHANNELS_IN, RECORDER_AUDIO_ENCODING, bufferSize);

        recorder.startRecording();
        isRecording = true;
        // The writer runs on its own thread so the blocking reads do not stall the UI; it exits
        // once isRecording is false.
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeAudioDataToFile();
            }
        }, "AudioRecorder Thread");
        recordingThread.start();
    }

    // This function get path
    private String getTempPath() {
        // Prefers the first app-specific external dir under "temp" and falls back to the cache dir
        // when there is none or the first is null. The file name is fixed, so each recording
        // overwrites the last. The writer and the player both call this to reach the same file.
        File[] f = ContextCompat.getExternalFilesDirs(this, "temp");
        return f.length > 0 && f[0] != null ? new File(f[0], "8k16bitMono.pcm")
                .getAbsolutePath() : new File(getCacheDir(), "8k16bitMono.pcm")
                .getAbsolutePath();
    }

    /**
     * Runs on the recording thread until stopRecording clears isRecording, then closes the file.
     * Returns at once when the file cannot be opened.
     */
    private void writeAudioDataToFile() {
        final String filePath = getTempPath();
        // One reusable buffer of bufferSize bytes; each loop pass fills it from the recorder and
        // appends the whole buffer to the file.
        byte saudioBuffer[] = new byte[bufferSize];
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A write failure is only logged, and reading continues until the flag clears.
        while (isRecording) {
            // Read the data into the buffer
            recorder.read(saudioBuffer, 0, bufferSize);
            try {
                os.write(saudioBuffer, 0, bufferSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // stop Recording
    private void stopRecording() throws IOException {
        // Without an active recorder this call does nothing, so a release that never started
        // recording plays nothing.
        if (null != recorder) {
            // Cleared before stop() so the writer loop ends. Once the writer has closed the file, the
            // same path is read back and played on this, the calling, thread.
            isRecording = false;
            recorder.stop();
            try {
                // Waiting for the writer to close the file ensures playback reads the complete
                // recording.
                recordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            recordingThread = null;
            PlayShortAudioFileViaAudioTrack(getTempPath());
        }

    }

    // Play sound this function

    private void PlayShortAudioFileViaAudioTrack(String filePath)
            throws IOException {
        if (filePath == null)
            return;

        // Reading the file..
        File file = new File(filePath);
        // The whole file is loaded into memory at once. At 11025 Hz, 16-bit mono, each second of
        // capture takes 22050 bytes.
        byte[] byteData = new byte[(int) file.length()];
        Log.d(TAG, (byteData.length) + "");
        FileInputStream in;
        try {
            in = new FileInputStream(file);
            in.read(byteData);
            in.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Set and push to audio track..
        int intSize = AudioTrack.getMinBufferSize(18000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        Log.d(TAG, (intSize) + "");
        AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 18000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize,
                AudioTrack.MODE_STREAM);
        if (at != null) {
            // This runs on the play_sound background thread, so the blocking streaming write does
            // not hold up the UI.
            at.play();
            // Write the byte array to the track
            at.write(byteData, 0, byteData.length);
            at.stop();
            at.release();
        } else
            Log.d(TAG, "audio track is not initialised ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    // Sound Playing
    class play_sound extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            santaClaus.setBackgroundResource(R.drawable.talk_santa);
            ((AnimationDrawable) santaClaus.getBackground()).start();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            simpleSanta();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // recording stop

            try {
                // An IOException from reading or playing the file is only logged, and
                // onPostExecute still restores the standing Santa.
                stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Starts a new recording 1.5 s later. The Handler binds to the calling thread's looper, so
     * this must be called from a thread that has one, such as the UI thread.
     */
    public void delay_() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecording();
            }
        }, 1500);
    }

    // Gift

    public void onGift(View v) {
        Random r = new Random();
        // nextInt(3) gives 0, 1 or 2, and each value has a branch: 0 plays gift1 with clip 3, 1
        // plays gift3 with clip 2, and 2 plays gift2 with clip 4.
        int no = r.nextInt(3);

        if (no == 2) {
            santaClaus.setBackgroundResource(R.drawable.gift2);
            animate();
            music(4, false);
        } else if (no == 0) {
            santaClaus.setBackgroundResource(R.drawable.gift1);
            animate();
            music(3, false);
        } else if (no == 1) {
            santaClaus.setBackgroundResource(R.drawable.gift3);
            animate();
            music(2, false);
        }
        AdContainer.shouldShowAd(this);
    }

    /**
     * Wraps whatever background was just set, so callers must call setBackgroundResource first.
     * When AnimationDrawableCallback reports the frames are done, Santa returns to the standing
     * loop.
     */
    private void animate() {
        AnimationDrawable d = (AnimationDrawable) santaClaus.getBackground();
        d.setCallback(new AnimationDrawableCallback(d, santaClaus) {
            @Override
            public void onAnimationComplete() {
                simpleSanta();
            }
        });
        d.start();

    }

    public void onCenter(View v) {
        santaClaus.setBackgroundResource(R.drawable.stumak_santa);
        animate();
        music(1, false);
    }

    public void onFace(View v) {
        santaClaus.setBackgroundResource(R.drawable.face_touch);
        animate();
        music(5, false);
    }

    /**
     * Shared reset used after clips, cancels and playback to show the standing loop again.
     */
    private void simpleSanta() {
        santaClaus.setBackgroundResource(R.drawable.stand);
        ((AnimationDrawable) santaClaus.getBackground()).start();
    }

    /**
     * Each call registers its system in systems under its drawable id, so cancelAll can reach all
     * three.
     */
    private void flowerAnimation() {
        snowFalling(R.drawable.snow_1);
        snowFalling(R.drawable.snow_3);
        snowFalling(R.drawable.snow_2);
    }

    // Snow fall
    @SuppressWarnings("deprecation")
    private void fall() {
        // The start is posted through viewFall and runs later on the UI thread. falling is set at
        // once, so a second click before it runs still takes the stop branch.
        snowFall.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                if (!falling) {
                    viewFall.post(new Runnable() {

                        @Override
                        public void run() {
                            flowerAnimation();
                            santaClaus
                                    .setBackgroundResource(R.drawable.snow_santa);
                            ((AnimationDrawable) santaClaus.getBackground())
                                    .start();
                            music(10, true);
                        }
                    });
                    falling = true;
                } else {
                    falling = false;
                    cancelAll();
                    simpleSanta();
                    if (mplayer != null && mplayer.isPlaying() == true) {
                        mplayer.stop();
                        mplayer.reset();
                    }
                }
            }
        });
    }

    /**
     * Cancels each system but keeps the map entries; onPause clears them, and snowFalling replaces
     * them by key on the next start.
     */
    private void cancelAll() {
        for (int i = 0; i < systems.size(); i++) {
            ParticleSystem system = systems.valueAt(i);
            Log.e(TAG, "systems.size");
            if (system != null) {
                system.cancel();
            }
        }
    }

    private void snowFalling(int resourceId) {
        // With maxFlower 15 this gives 7. The guard keeps it at least 1 if maxFlower drops below
        // 2, and the value is passed to emitWithGravity.
        int part = maxFlower / 2;
        if (part == 0)
            part = 1;

        // Up to maxFlower particles, each living 1500 ms, with random rotation and downward drift
        // that fades out over the last 200 ms.
        ParticleSystem system = new ParticleSystem(this, maxFlower, resourceId,
                1500).setAcceleration(0.00013f, 90)
                .setInitialRotationRange(0, 180).setRotationSpeed(180)
                .setSpeedByComponentsRange(0f, 0f, 0.01f, 0.3f)
                .setFadeOut(200, new AccelerateInterpolator());
        system.emitWithGravity(viewFall, 8, part);
        systems.put(resourceId, system);

    }

    // Set music
    public void onSong(View v) {
        santaClaus.setBackgroundResource(R.drawable.misic_song_santa);
        ((AnimationDrawable) santaClaus.getBackground()).start();
        if (mplayer != null && mplayer.isPlaying() == true) {
            // Stopping first matters: music() then sees nothing playing and swaps in the new song.
            // Without it, the previous clip would keep playing.
            mplayer.stop();
        }
        Random r = new Random();

        // nextInt(4) gives 0 to 3, mapped to songs 8, 7, 9 and 6 in that order, so every value
        // starts a looping song.
        int no = r.nextInt(4);


        if (no == 2) {
            music(9, true);
        } else if (no == 0) {
            music(8, true);
        } else if (no == 1) {
            music(7, true);
        } else if (no == 3) {
            music(6, true);
        }
    }

    public void onAbout(View v) {
        Intent i = new Intent(this, HelpActivity.class);
        startActivity(i);
    }

    // dance
    public void onDance(View v) {
        AdContainer.shouldShowAd(this);
        // The first press starts the dance and the next one stops it and resets the player. A
        // dance started by shaking leaves the flag false, so a press after a shake calls danceShow
        // again.
        if(!dancing) {
            danceShow();
            dancing = true;
        }else{
            simpleSanta();
            dancing=false;
            if (mplayer != null && mplayer.isPlaying() == true) {
                mplayer.stop();
                mplayer.reset();
            }
        }
    }

    /**
     * The looping dance track only starts if nothing else is playing, because music() keeps a clip
     * that is still playing.
     */
    private void danceShow() {
        santaClaus.setBackgroundResource(R.drawable.dance_santa);
        ((AnimationDrawable) santaClaus.getBackground()).start();
        music(0, true);
        AdContainer.shouldShowAd(this);
    }

    // Share
    public void onShare(View v) {
        OnOther.onShareApp(this);
    }

    // Rate us
    public void onRate(View v) {
        OnOther.onRateApp(this);
    }

    // More App
    public void onMoreApp(View v) {
        AdContainer.showAd(this);
    }

}
