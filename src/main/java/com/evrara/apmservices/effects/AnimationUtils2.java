package com.evrara.apmservices.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

public class AnimationUtils2
{
    /**
     * Copy a text into system clipboard
     * @param context the Context
     * @param text the text to copy
     */
    public static void copyToClipboard(Context context, String text)
    {
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip label and its content.
        ClipData clip = ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Do an alpha animation on a view with an APMAnimationListener when animation is finished
     * @param view the View to animate
     * @param from the start alpha
     * @param to the end alpha
     * @param duration the duration of animation
     * @param listener the AnimationListener when animation is finished
     */
    public static void fadeWithListener(final View view, final float from, final float to, long duration, final APMAnimationListener listener)
    {
        // The "alpha" property is set through View.setAlpha on each frame.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", from, to);
        alpha.setDuration(duration);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Only fades ending at 0.1 or above make the view visible. A fade-out never
                // changes visibility, so the view stays VISIBLE, just transparent.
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
    public static void fadeAndScale(final View view, long duration, float startAlpha, float endAlpha, float startScale, float endScale)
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
