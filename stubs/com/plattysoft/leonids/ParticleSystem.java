/*
 * Stand-in for the particle library com.plattysoft.leonids, which no registry here serves: a small
 * working replacement written from this app's calls. Particles are drawn by one view laid over the
 * activity's content and move on the UI thread.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final long FRAME_MS = 16;

    private static class Particle {
        long born;
        float x, y, speedX, speedY, rotation;
    }

    private final Activity mActivity;
    private final int mMaxParticles;
    private final Drawable mDrawable;
    private final long mTimeToLive;
    private final Random mRandom = new Random();
    private final List<Particle> mParticles = new ArrayList<>();
    private final Handler mHandler = new Handler();
    private float mAccelerationX, mAccelerationY;
    private int mMinRotation, mMaxRotation;
    private float mRotationSpeed;
    private float mMinSpeedX, mMaxSpeedX, mMinSpeedY, mMaxSpeedY;
    private long mFadeOut;
    private Interpolator mFadeInterpolator;
    private int mGravity, mParticlesPerSecond, mEmitted;
    private int mLeft, mTop, mRight, mBottom;
    private long mStart;
    private View mField;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.uptimeMillis();
            Iterator<Particle> it = mParticles.iterator();
            while (it.hasNext()) {
                if (time - it.next().born >= mTimeToLive)
                    it.remove();
            }
            // Emissions due so far at the rate; those past the cap are dropped.
            long due = (time - mStart) * mParticlesPerSecond / 1000;
            for (; mEmitted < due; mEmitted++) {
                if (mParticles.size() < mMaxParticles)
                    mParticles.add(newParticle(time));
            }
            mField.invalidate();
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        mActivity = activity;
        mMaxParticles = maxParticles;
        mDrawable = activity.getResources().getDrawable(drawableResId).mutate();
        int w = mDrawable.getIntrinsicWidth(), h = mDrawable.getIntrinsicHeight();
        mDrawable.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        mTimeToLive = timeToLive;
    }

    /** Acceleration in px/ms², the angle in degrees clockwise from the x axis (90 is down). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mAccelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        mAccelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mMinRotation = minAngle;
        mMaxRotation = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float degreesPerSecond) {
        mRotationSpeed = degreesPerSecond;
        return this;
    }

    /** Speeds in px/ms. */
    public ParticleSystem setSpeedByComponentsRange(float minX, float maxX, float minY, float maxY) {
        mMinSpeedX = minX;
        mMaxSpeedX = maxX;
        mMinSpeedY = minY;
        mMaxSpeedY = maxY;
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        mFadeOut = milliseconds;
        mFadeInterpolator = interpolator;
        return this;
    }

    /**
     * Emits from the emitter's edge that gravity names (TOP, BOTTOM, LEFT, RIGHT), or from anywhere
     * inside it when it names none.
     */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        int[] e = new int[2], c = new int[2];
        emitter.getLocationInWindow(e);
        content.getLocationInWindow(c);
        mLeft = e[0] - c[0];
        mTop = e[1] - c[1];
        mRight = mLeft + emitter.getWidth();
        mBottom = mTop + emitter.getHeight();
        mGravity = gravity;
        mParticlesPerSecond = particlesPerSecond;
        mField = new ParticleField(mActivity);
        content.addView(mField, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mStart = SystemClock.uptimeMillis();
        mHandler.post(mTick);
    }

    /** Stops emitting and removes the particles. */
    public void cancel() {
        mHandler.removeCallbacks(mTick);
        mParticles.clear();
        if (mField != null && mField.getParent() != null)
            ((ViewGroup) mField.getParent()).removeView(mField);
    }

    private boolean hasGravity(int g) {
        return (mGravity & g) == g;
    }

    private float random(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    private Particle newParticle(long time) {
        Particle p = new Particle();
        p.born = time;
        // Gravity.CENTER_HORIZONTAL and CENTER_VERTICAL are not checked here, so either one falls
        // through to the random spread across the whole emitter, unlike Leonids, which emits along
        // the emitter's centre line for them.
        p.x = hasGravity(Gravity.LEFT) ? mLeft : hasGravity(Gravity.RIGHT) ? mRight : random(mLeft, mRight);
        p.y = hasGravity(Gravity.TOP) ? mTop : hasGravity(Gravity.BOTTOM) ? mBottom : random(mTop, mBottom);
        p.speedX = random(mMinSpeedX, mMaxSpeedX);
        p.speedY = random(mMinSpeedY, mMaxSpeedY);
        p.rotation = random(mMinRotation, mMaxRotation);
        return p;
    }

    private class ParticleField extends View {

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            for (Particle p : mParticles) {
                float t = now - p.born;
                float left = mTimeToLive - t;
                int alpha = 255;
                if (left < mFadeOut)
                    alpha = (int) (255 * (1 - mFadeInterpolator.getInterpolation(1 - left / mFadeOut)));
                canvas.save();
                canvas.translate(p.x + p.speedX * t + mAccelerationX * t * t / 2,
                        p.y + p.speedY * t + mAccelerationY * t * t / 2);
                canvas.rotate(p.rotation + mRotationSpeed * t / 1000);
                mDrawable.setAlpha(alpha);
                mDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
