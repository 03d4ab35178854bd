package com.evrara.apmservices.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

/**
 * Fades and the scale-fade used by the SDK screens. With animate false the end state is set at
 * once and the listener is called synchronously.
 */
public class APMAnimationsUtils {

    /**
     * Fade a view in to alpha 1 (it becomes VISIBLE). A view already visible fades from its
     * current alpha, a hidden one from 0.
     */
    public static void animateShowWithAlpha(View view, boolean animate, long duration, APMAnimationListener listener) {
        float from = view.getVisibility() == View.VISIBLE ? view.getAlpha() : 0.0f;
        animateShowWithAlpha(view, animate, duration, from, 1.0f, listener);
    }

    public static void animateShowWithAlpha(View view, boolean animate, long duration, float fromAlpha, float toAlpha, APMAnimationListener listener) {
        if (!animate) {
            view.setAlpha(toAlpha);
            view.setVisibility(View.VISIBLE);
            if (listener != null) listener.onAnimationEnd();
            return;
        }
        view.setAlpha(fromAlpha);
        view.setVisibility(View.VISIBLE);
        fadeWithListener(view, fromAlpha, toAlpha, duration, listener);
    }

    /**
     * Fade a view out to alpha 0; at the end it becomes INVISIBLE.
     */
    public static void animateHideWithAlpha(View view, boolean animate, long duration, APMAnimationListener listener) {
        animateHideWithAlpha(view, animate, duration, View.INVISIBLE, listener);
    }

    /**
     * Fade a view out to alpha 0; at the end it gets the given visibility (View.GONE, View.INVISIBLE).
     */
    public static void animateHideWithAlpha(final View view, boolean animate, long duration, final int visibilityAtEnd, final APMAnimationListener listener) {
        if (!animate || view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0.0f);
            view.setVisibility(visibilityAtEnd);
            if (listener != null) listener.onAnimationEnd();
            return;
        }
        fadeWithListener(view, view.getAlpha(), 0.0f, duration, new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                view.setVisibility(visibilityAtEnd);
                if (listener != null) listener.onAnimationEnd();
            }
        });
    }

    /**
     * The view appears: alpha 0 to 1 and scale 0.8 to 1 together.
     */
    public static void animateScaleFade(View view, long duration) {
        fadeAndScale(view, duration, 0.0f, 1.0f, 0.8f, 1.0f);
    }

    /**
     * Do an alpha animation on a view with an APMAnimationListener when animation is finished
     * @param view the View to animate
     * @param from the start alpha
     * @param to the end alpha
     * @param duration the duration of animation
     * @param listener the AnimationListener when animation is finished
     */
    private static void fadeWithListener(final View view, final float from, final float to, long duration, final APMAnimationListener listener)
    {
        // The "alpha" property is set through View.setAlpha on each frame.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", from, to);
        alpha.setDuration(duration);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Only fades ending at 0.1 or above make the view visible. A fade-out never
                // changes visibility here; animateHideWithAlpha sets it at the end.
                if(to >= 0.1f) view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ObjectAnimator also calls onAnimationEnd after a cancel, so the listener fires
                // on cancel too. A null listener is allowed.
                if(listener != null) listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        alpha.start();
    }

    /**
     * Animate a view for alpha, scaleX and scaleY
     * @param view the View to animate
     * @param duration the duration of animation
     * @param startAlpha the start alpha
     * @param endAlpha the end alpha
     * @param startScale the start scaleX and scaleY
     * @param endScale the end scaleX and scaleY
     */
    private static void fadeAndScale(final View view, long duration, float startAlpha, float endAlpha, float startScale, float endScale)
    {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
        alpha.setDuration(duration);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
        scaleX.setDuration(duration);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale);
        scaleY.setDuration(duration);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes visible at the start whatever endAlpha is, so scaling down to
                // alpha 0 leaves it VISIBLE but transparent.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        // All three animators start together and share one duration, so alpha and scale finish at
        // the same moment.
        set.play(alpha).with(scaleX).with(scaleY);
        set.start();
    }
}
