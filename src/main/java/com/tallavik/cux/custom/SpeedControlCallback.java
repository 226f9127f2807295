package com.tallavik.cux.custom;

/**
 * Paces the frames of MoviePlayer: each frame is held back until its presentation time has come,
 * counted from the first frame of the current loop.
 */
public class SpeedControlCallback {
    private long mStartNanos = -1;
    private long mFirstPresentationUs;

    public void preRender(long presentationTimeUs) {
        long now = System.nanoTime();
        if (mStartNanos < 0) {
            mStartNanos = now;
            mFirstPresentationUs = presentationTimeUs;
            return;
        }
        long dueNanos = mStartNanos + (presentationTimeUs - mFirstPresentationUs) * 1000L;
        long waitMillis = (dueNanos - now) / 1000000L;
        if (waitMillis > 0) {
            try {
                Thread.sleep(Math.min(waitMillis, 500L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void loopReset() {
        mStartNanos = -1;
    }
}
