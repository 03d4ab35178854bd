/*
 * Offers static animation helpers for views: two horizontal slide-ins, an alpha show and a
 * two-step scale pulse. Each slide posts its work to the activity's UI thread, and on API 11 and
 * up hands off to ViewAnimations; on older versions it runs a TranslateAnimation directly. The
 * pulse chains a grow animation into a shrink one and calls the listener only after the second
 * ends.
 */
package com.evrara.apmsticker.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmsticker.animation.ViewAnimations;

/** {@hide} */

public class AnimationHelper {

    /**
     * Before API 11 the view becomes visible and moves from 50 dp to the right back to its place
     * over 400 ms; the listener, if any, is called when that ends.
     */
    public static void slideInFromRight(final Activity activity, final View view, final APMAnimationListener listener) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ViewAnimations.slideBackToEdge(activity, view, listener);
                } else {
                    view.setVisibility(View.VISIBLE);
                    // Converts 50 dp to pixels; e.g. a density of 2.0 gives a 100 px offset.
                    float slideFrom = 50.0f * activity.getResources().getDisplayMetrics().density;
                    TranslateAnimation tanim = new TranslateAnimation(slideFrom, 0, 0, 0);
                    tanim.setDuration(400L);
                    // Keeps the final frame applied after the animation ends.
                    tanim.setFillAfter(true);
                    tanim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (listener != null)
                                listener.onAnimationEnd();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(tanim);
                }

            }
        });

    }

    /**
     * Before API 11 the view moves from its place to 50 dp to the right over 400 ms and, through
     * fill-after, stays drawn at that offset.
     */
    public static void slideInFromLeft(final Activity activity, final View view, final APMAnimationListener listener) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ViewAnimations.slideInFromEdge(activity, view, listener);
                } else {
                    view.setVisibility(View.VISIBLE);
                    float slideFrom = 50.0f * activity.getResources().getDisplayMetrics().density;
                    TranslateAnimation tanim = new TranslateAnimation(0.0f, slideFrom, 0, 0);
                    tanim.setDuration(400L);
                    tanim.setFillAfter(true);
                    tanim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (listener != null)
                                listener.onAnimationEnd();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(tanim);
                }

            }
        });

    }

    /**
     * Makes the view invisible first so the 400 ms alpha animation starts from hidden, using alpha
     * bounds of 0.3f and 1.0f.
     */
    public static void showWithAlpha(View view) {
        view.setVisibility(View.INVISIBLE);
        APMAnimationsUtils.animateShowWithAlpha(view, true, 400L, 0.3f, 1.0f, null);
    }


    /**
     * Scales about the view's center from fromScale to toScale, then back, each step lasting
     * duration, so a full pulse takes twice that; e.g. 200 ms from 1.0 to 1.2 grows 20 percent
     * then shrinks over 400 ms total. Note toScale comes before fromScale in the parameters. A
     * null view does nothing and the listener is never called.
     */
    public static void pulseScale(final View view, final long duration, final float toScale, final float fromScale,
                                  final APMAnimationListener listener) {

        if (view != null) {
            ScaleAnimation scaleUp = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleUp.setDuration(duration);
            scaleUp.setInterpolator(new LinearInterpolator());
            scaleUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The shrink starts only from the grow's end callback; without fill-after the
                    // view is drawn at its own scale again once it ends.
                    ScaleAnimation scaleDown = new ScaleAnimation(toScale, fromScale, toScale, fromScale, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleDown.setDuration(duration);
                    scaleDown.setInterpolator(new LinearInterpolator());
                    scaleDown.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (listener != null) {
                                listener.onAnimationEnd();
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(scaleDown);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(scaleUp);
        }

    }

}
