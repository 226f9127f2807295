/*
 * Plays a timed dots animation while a request runs, then a dismiss animation once both the
 * animation and the request have finished. onResume posts mDotsAnimation, which on its first run
 * adds a green and a grey DotsView into dotsView and then schedules its steps through postStep
 * under one token; onPause removes the pending start and every token step. The last step sets
 * mIsAnimationDone and updatedDoneNetworks sets mIsRequestDone, and whichever of the two comes
 * second leads to dismissDotsAnimation, which ends by calling the onDismissAnimationDone hook.
 * Screen metrics read in onCreate size the dots.
 */
package com.velvatec.portal.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.velvatec.portal.view.animation.DotsView;
import com.razer.wifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dots animation page. It is basically a series of animations on
 * two {@link DotsView}
 */
public class DotsAnimationPage extends ConfigureInternetTypeBasePage {

    /**
     * Container into which the two DotsView layers are added; its scale and alpha are what the
     * entry animation drives.
     */
    @BindView(R.id.dots_view)
    RelativeLayout dotsView;

    /**
     * Center image, resized together with the dots and swapped for another image during dismissal.
     */
    @BindView(R.id.dots_center_icon)
    ImageView dotsCenterIcon;

    // handler on the main thread
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    // token for the timed steps of one dots animation run
    private final Object mDotsAnimationToken = new Object();

    /**
     * Schedules a step at current uptime plus the delay under mDotsAnimationToken, so onPause can
     * drop every pending step with one removeCallbacksAndMessages call; the plain postDelayed
     * calls in this class carry no token.
     */
    private void postStep(Runnable step, long delayMillis) {
        mHandler.postAtTime(step, mDotsAnimationToken, SystemClock.uptimeMillis() + delayMillis);
    }
    /**
     * Set by updatedDoneNetworks and read by the final animation step, so a request that finished
     * before the animation still triggers the dismissal.
     */
    protected boolean mIsRequestDone = false;
    protected int mScreenWidth;
    protected int mScreenHeight;
    private DisplayMetrics mDisplayMetrics;
    /**
     * True only from the final step of a run until the next run starts and resets it.
     */
    private boolean mIsAnimationDone = false;
    protected DotsView mGreenDotsView;
    protected DotsView mGreyDotsView;
    /**
     * Runs on the main handler; the views are created once, but the timed steps are posted again
     * on every run, at 200, 800, 1800, 3000 and 3500 ms after it starts.
     */
    protected Runnable mDotsAnimation = new Runnable() {
        @Override
        public void run() {
            mIsAnimationDone = false;
            // Both views are created only when neither exists, so a later resume reuses them
            // instead of adding more children to dotsView.
            if (mGreenDotsView == null && mGreyDotsView == null) {
                mGreenDotsView = new DotsView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mGreenDotsView.setLayoutParams(params);
                dotsView.addView(mGreenDotsView);

                mGreyDotsView = new DotsView(getContext());
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mGreyDotsView.setLayoutParams(params);
                dotsView.addView(mGreyDotsView);

                // size the dots and the center icon after a short delay
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            return;
                        }
                        // divSize stays 5 below Android N or when the density equals the stable
                        // value; only a higher density picks 6. With width 1080 and 5: 1080 / 5 *
                        // 2 = 432, so green dots at 372 and 412, grey at 252 and 292; with 6: 360,
                        // so 300, 340, 180 and 220.
                        int divSize = 5;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            int stable = 480;
                            try {
                                // Reading the constant inside try lets the code fall back to 480
                                // when the field is missing at run time.
                                stable = DisplayMetrics.DENSITY_DEVICE_STABLE;
                            } catch (NoSuchFieldError e) {
                                // keep the default density
                            }
                            if (mDisplayMetrics.densityDpi < stable) {
                                divSize = 5;
                            } else if (mDisplayMetrics.densityDpi > stable) {
                                divSize = 6;
                            }
                        }
                        mGreenDotsView.addDots(mScreenWidth / divSize * 2 - 60, 90);
                        mGreenDotsView.addLineDots(mScreenWidth / divSize * 2 - 20, 40);

                        mGreyDotsView.setDotColor(R.color.dot_grey_color);
                        mGreyDotsView.addDots(mScreenWidth / divSize * 2 - 180, 80);
                        mGreyDotsView.addDots(mScreenWidth / divSize * 2 - 140, 80);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dotsCenterIcon.getLayoutParams();
                        // A view without layout params gets a size from a fixed divisor of 5;
                        // existing params use divSize, giving 222 pixels at width 1080 with 5, or
                        // 150 with 6.
                        if (layoutParams == null) {
                            layoutParams = new RelativeLayout.LayoutParams(mScreenWidth / 5 * 2 - 210, mScreenWidth / 5 * 2 - 210);
                        } else {
                            layoutParams.width = mScreenWidth / divSize * 2 - 210;
                            layoutParams.height = mScreenWidth / divSize * 2 - 210;
                        }
                        dotsCenterIcon.setLayoutParams(layoutParams);
                        dotsCenterIcon.setMaxHeight(160);
                        dotsCenterIcon.setMaxWidth(160);
                    }
                }, 100);
            }

            // dots coming
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());
            List<Animator> animatorList = new ArrayList<>();
            // Scale is set to 0.2 at once so the container stays small during the 200 ms before
            // the grow animation starts.
            dotsView.setScaleX(0.2f);
            dotsView.setScaleY(0.2f);

            // Scale X, scale Y and alpha each go from 0.2 to 1 over 500 ms and play together, so
            // the container grows and fades in between 200 and 700 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(dotsView, "ScaleX", 0.2f, 1f);
            animator.setDuration(500);
            animatorList.add(animator);
            animator = ObjectAnimator.ofFloat(dotsView, "ScaleY", 0.2f, 1f);
            animator.setDuration(500);
            animatorList.add(animator);
            animator = ObjectAnimator.ofFloat(dotsView, "Alpha", 0.2f, 1f);
            animator.setDuration(500);
            animatorList.add(animator);

            AnimatorSet rotationAnimatorSet = new AnimatorSet();
            rotationAnimatorSet.setInterpolator(new LinearInterpolator());

            animatorSet.playTogether(animatorList);
            postStep(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }

                    animatorSet.start();
                }
            }, 200);

            postStep(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }

                    // Green turns to 180 and grey to -180 degrees over 800 ms on a hardware layer;
                    // rotation() targets an absolute angle, not an offset.
                    mGreenDotsView.clearAnimation();
                    // just rotate it into the opposite side
                    mGreenDotsView.animate().rotation(180f).withLayer().setDuration(800).start();
                    mGreyDotsView.clearAnimation();
                    // just rotate it into the opposite side
                    mGreyDotsView.animate().rotation(-180f).withLayer().setDuration(800).start();
                }
            }, 800);

            postStep(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }

                    // the dots start to dance
                    mGreenDotsView.startDance(0);
                    mGreyDotsView.startDance(0);
                }
            }, 1800);

            postStep(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }
                    // start drawing the lines between the dots
                    mGreenDotsView.startDrawLine();
                }
            }, 3000);

            postStep(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }

                    // mark the animation as done
                    mIsAnimationDone = true;
                    // If the request already finished, this completes the hand-off; otherwise
                    // updatedDoneNetworks will find mIsAnimationDone set when it is called.
                    if (mIsRequestDone) {
                        updatedDoneNetworks();
                    }
                }
            }, 3500);
        }
    };

    /**
     * When the request is done (success or fail), invoke this to update.
     */
    protected void updatedDoneNetworks() {
        // The request result is recorded first so the final animation step can call back here
        // while the animation is still running; with the animation done, a pending start of a new
        // run is removed and dismissal is posted, both on the UI thread.
        mIsRequestDone = true;
        if (mIsAnimationDone) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // remove the dots animation if it is in
                    // and dismiss the dots animation
                    mHandler.removeCallbacks(mDotsAnimation);
                    mHandler.post(dismissDotsAnimation);
                }
            });
        }
    }

    /**
     * Hook called when the green dots finish their final scale-up; empty here, and protected so
     * subclasses can override it.
     */
    protected void onDismissAnimationDone() {
        // do nothing
    }

    /**
     * The green line is dismissed, the center icon shrinks to 0.2 over 500 ms, switches image and
     * grows back over 500 ms, and after 1500 ms both dot layers scale to ten times their size over
     * 500 ms.
     */
    private Runnable dismissDotsAnimation = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed) {
                return;
            }

            mGreenDotsView.dismissLine();
            dotsCenterIcon.animate().scaleX(0.2f).scaleY(0.2f).setDuration(500).setInterpolator(new LinearInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Also returns when the bound icon has been cleared before the shrink
                            // ended.
                            if (isDestroyed || dotsCenterIcon == null) {
                                return;
                            }

                            // change the center icon into the phone one
                            dotsCenterIcon.setImageResource(R.mipmap.i_phne_6);
                            dotsCenterIcon.clearAnimation();
                            dotsCenterIcon.animate().scaleX(1).scaleY(1).setDuration(500).setInterpolator(new LinearInterpolator()).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) {
                        return;
                    }

                    // The grey animator is not started explicitly; ViewPropertyAnimator starts
                    // pending changes on its own, so both layers scale together, and only the
                    // green one carries the listener that ends the sequence.
                    mGreyDotsView.animate().scaleX(10f).scaleY(10f).setDuration(500);
                    mGreenDotsView.animate().scaleX(10f).scaleY(10f).setDuration(500).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (isDestroyed) {
                                return;
                            }

                            onDismissAnimationDone();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
            }, 1500);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default display's width in pixels, read once here, is the basis for every dot size
        // in the sizing step.
        mDisplayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) (getContext()).getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        mScreenWidth = mDisplayMetrics.widthPixels;
        mScreenHeight = mDisplayMetrics.heightPixels;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen stays on while the page is visible; onPause clears the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // start the dots animation after a short delay
        mHandler.postDelayed(mDotsAnimation, 100);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A start that has not yet run and the timed steps already posted are removed.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // remove the dots animation if it is in
        mHandler.removeCallbacks(mDotsAnimation);
        // Drops every step posted through postStep, since all share this token.
        mHandler.removeCallbacksAndMessages(mDotsAnimationToken);
    }
}
