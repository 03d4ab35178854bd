/*
 * Static helpers that animate Android views. Two slide a view horizontally by 50 dp and back over
 * 400 ms; two change a FrameLayout child's size and margins over 600 ms; one grows a view's width
 * as a fraction of another view's width. Where a listener is accepted, it is called when the
 * animation ends. Each call starts its own animator, and nothing here cancels an earlier one on
 * the same view.
 */
package com.evrara.apmsticker.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

public class ViewAnimations {

    /**
     * Slides v rightward from its laid-out position by 50 dp, making it visible as the slide
     * starts.
     */
    public static void slideInFromEdge(final Activity activity, final View v, final APMAnimationListener listener) {
        // Density scales dp to pixels: on a density of 2.0 the distance is 100 px.
        float animationDistance = 50 * activity.getResources().getDisplayMetrics().density; // Converts 50 dp to px
        ObjectAnimator slide = ObjectAnimator.ofFloat(v, "translationX", 0, animationDistance);
        slide.setDuration(400);

        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the listener runs whether
                // the slide finishes or is cancelled.
                if(listener != null) listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slide.start();
    }

    /**
     * Reverse of slideInFromEdge: starts offset by 50 dp and ends at translationX 0, the laid-out
     * position.
     */
    public static void slideBackToEdge(final Activity activity, final View v, final APMAnimationListener listener) {
        float animationDistance = 50 * activity.getResources().getDisplayMetrics().density; // Converts 50dp to px
        ObjectAnimator slide = ObjectAnimator.ofFloat(v, "translationX", animationDistance, 0);
        slide.setDuration(400);

        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Setting VISIBLE at start means a hidden view appears already offset before it
                // slides back.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(listener != null) listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slide.start();
    }

    /**
     * Runs t from 0 to 1 over 600 ms, each size and margin being base - difference * t. With
     * base_width 300 and width_difference 100, width is 300, 250 at halfway, then 200.
     */
    public static void animateExpand(final View v, final int base_width, final int base_height, final int base_left_margin, final int base_top_margin, final int width_difference, final int height_difference, final int left_margin_difference, final int top_margin_difference, final APMAnimationListener listener) {
        // animateCollapse runs the same formula with t going the other way.
        ValueAnimator va = ValueAnimator.ofFloat(0,1);
        va.setDuration(600); //in millis
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast requires v's parent to be a FrameLayout; any other LayoutParams type
                // throws ClassCastException on the first frame.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                lp.width = base_width - (int)(width_difference * (Float) animation.getAnimatedValue());
                lp.height = base_height - (int)(height_difference * (Float) animation.getAnimatedValue());
                lp.leftMargin = base_left_margin - (int)(left_margin_difference * (Float) animation.getAnimatedValue());
                lp.topMargin = base_top_margin - (int)(top_margin_difference * (Float) animation.getAnimatedValue());
                // Changing LayoutParams fields has no effect on screen until a new layout pass is
                // requested.
                v.requestLayout();
            }
        });

        // The set wraps a single animator; the end listener is attached to the set, not to va.
        AnimatorSet set = new AnimatorSet();
        set.play(va);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(listener != null) listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.start();
    }

    /**
     * Runs t from 1 down to 0 with the same formula as animateExpand, so sizes go from base -
     * difference back to base: with base_width 300 and width_difference 100, width goes 200, 250,
     * then 300.
     */
    public static void animateCollapse(final View v, final int base_width, final int base_height, final int base_left_margin, final int base_top_margin, final int width_difference, final int height_difference, final int left_margin_difference, final int top_margin_difference, final APMAnimationListener listener) {
        ValueAnimator va = ValueAnimator.ofFloat(1,0);
        va.setDuration(600); //in millis
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                // As in animateExpand, v must be a child of a FrameLayout.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                lp.width = base_width - (int)(width_difference * (Float) animation.getAnimatedValue());
                lp.height = base_height - (int)(height_difference * (Float) animation.getAnimatedValue());
                lp.leftMargin = base_left_margin - (int)(left_margin_difference * (Float) animation.getAnimatedValue());
                lp.topMargin = base_top_margin - (int)(top_margin_difference * (Float) animation.getAnimatedValue());
                v.requestLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(va);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(listener != null) listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.start();
    }

    /**
     * Sets v's width to t times reference's current width, with t going from 0 to value over
     * duration milliseconds. With value 0.5 and a 400 px reference, v ends 200 px wide.
     * reference.getWidth() is read on every frame, so a resize of reference during the run is
     * followed.
     */
    public static void animateWidth(final View reference, final View v, final float value, final long duration, final boolean linear) {
        ValueAnimator va = ValueAnimator.ofFloat(0,value);
        va.setDuration(duration); //in millis
        // Without this, ValueAnimator's default accelerate-decelerate interpolator is used.
        if(linear) va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // If reference has not been laid out yet its width is 0, and v stays 0 px wide
                // throughout.
                lp.width = (int) ((Float) animation.getAnimatedValue() * reference.getWidth());
                v.requestLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(va);

        // No end listener here, so callers cannot learn when the width animation finishes.
        set.start();
    }

    /**
     * A default LayoutTransition animates children being added, removed or changing visibility in
     * container.
     */
    public static void enableLayoutTransition(final ViewGroup container) {
        container.setLayoutTransition(new LayoutTransition());
    }

    /**
     * View.getX returns the left position plus translationX, so it reflects the slide offsets
     * applied above.
     */
    public static float getX(final View view) {
        return view.getX();
    }

    /**
     * View.setX adjusts translationX so the view's visual left edge lands at value.
     */
    public static void setX(final View view, final float value) {
        view.setX(value);
    }

}
