package com.jalsanex.talking.santa;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * Passes the animation's drawing and frame scheduling on to the given callback (the view whose
 * background it is) and calls onAnimationComplete once the last frame has shown for its duration.
 */
public abstract class AnimationDrawableCallback implements Drawable.Callback {

    private final AnimationDrawable mAnimationDrawable;
    private final Drawable.Callback mWrappedCallback;
    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            onAnimationComplete();
        }
    };

    public AnimationDrawableCallback(AnimationDrawable animationDrawable, Drawable.Callback callback) {
        mAnimationDrawable = animationDrawable;
        mWrappedCallback = callback;
    }

    public abstract void onAnimationComplete();

    @Override
    public void invalidateDrawable(Drawable who) {
        mWrappedCallback.invalidateDrawable(who);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        mWrappedCallback.scheduleDrawable(who, what, when);
        // Frame 0 is showing and frame 1 is due at 'when': the end is the rest of the frames
        // later. Scheduled through the view, so a new background unschedules it with the old one.
        if (mAnimationDrawable.getCurrent() == mAnimationDrawable.getFrame(0)) {
            long end = when;
            for (int f = 1; f < mAnimationDrawable.getNumberOfFrames(); f++)
                end += mAnimationDrawable.getDuration(f);
            mWrappedCallback.unscheduleDrawable(who, mComplete);
            mWrappedCallback.scheduleDrawable(who, mComplete, end);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        mWrappedCallback.unscheduleDrawable(who, what);
    }
}
