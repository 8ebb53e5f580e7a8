package com.jalsanex.talking.santa;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Accelerometer listener that reports a shake when the acceleration passes SHAKE_THRESHOLD_G,
 * at most once per SHAKE_SLOP_MS, so one shake starts one dance.
 */
public class PhoneShakeListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    private static final float SHAKE_THRESHOLD_G = 2.5f;
    private static final long SHAKE_SLOP_MS = 500;
    private OnShakeListener mListener;
    private long mShakeTime = -SHAKE_SLOP_MS;

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude in g: about 1 at rest.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (g > SHAKE_THRESHOLD_G && now - mShakeTime >= SHAKE_SLOP_MS) {
            mShakeTime = now;
            mListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
