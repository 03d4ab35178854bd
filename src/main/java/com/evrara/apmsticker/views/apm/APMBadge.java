/*
 * Draws a floating, draggable badge that shows queued update notices one at a time, with its
 * colours, picto, size and behaviour read by key from StickerManager's badge settings.
 * showNextUpdate takes the next queued update, swaps in its picto, colours and balance with pop
 * animations, and arms a 5 second timeout on the handler as message 1. When that fires,
 * showNextBadge calls showPendingBadge and then showNextUpdate, so each update leads to the next.
 * Touches go through onTouchEvent: a tap pulses the badge and calls handleClick, while a long
 * press pulses it and then lets a drag move it, with the spot saved to SharedPreferences. The
 * flags busy, badgeShowing, dragging, moved and animating, plus StickerManager's m_currentBadge,
 * carry state between these paths, and onFinishInflate must bind the child views before
 * updateLayout, show or any update runs.
 */
package com.evrara.apmsticker.views.apm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.configuration.APMConfig;
import com.evrara.apmsticker.utils.Logger2;
import com.evrara.apmsticker.utils.AnimationHelper;
import com.evrara.apmsticker.sdk.StickerManager;
import com.evrara.apmsticker.views.apm.model.APMUpdateBadge;

import java.util.ArrayList;

public class APMBadge extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Child views bound in onFinishInflate; they are null until then, and stay null in edit mode.
     */
    private View backgroundView;
    private TextView pictoText;
    private ImageView pictoImage;
    private TextView notifText;
    private View notifCircle;
    private TextView balanceText;

    /**
     * Set only during the synchronous part of showNextUpdate, to reject a re-entrant call.
     */
    private boolean busy = false;
    /**
     * Becomes true when show completes, whether animated or not.
     */
    private boolean badgeVisible = false;
    /**
     * True from showForDuration until showPendingBadge or resetState clears it; while true,
     * showNextUpdate refuses new updates.
     */
    private boolean badgeShowing;
    /**
     * True while a view Animation runs on the badge itself; taps and long presses are ignored
     * then.
     */
    private boolean animating = false;
    /**
     * True once a long press has finished its pulse, until the next non-move event; touch moves
     * then drag the badge.
     */
    private boolean dragging;
    /**
     * Set by handleClick so that a gesture yields at most one tap; cleared on each ACTION_DOWN.
     */
    private boolean moved;

    /**
     * Runs the display timeout as message 1, and every view change coming from the win animation's
     * worker threads.
     */
    private Handler handler;
    /**
     * Finger position inside the badge at ACTION_DOWN, used to keep the grabbed point under the
     * finger while dragging.
     */
    private Point touchOffset;
    private Point rawTouchPoint;

    /**
     * Badge top-left margins in the parent; -1 means not yet loaded, and loadPosition replaces it
     * from settings.
     */
    private int positionX = -1;
    private int positionY = -1;

    /**
     * Badge size in px, set by updateLayout from settings in auto mode or from the parent's size
     * otherwise.
     */
    private int badgeWidth;
    private int badgeHeight;

    /**
     * Colour pairs for the blend in applyColors; -1 marks that no colour has been painted yet.
     */
    private int previousBackgroundColor = -1;
    private int backgroundColor = -1;
    private int previousBorderColor = -1;
    private int borderColor = -1;

    /**
     * Multipliers of the background's shorter side that bound the spark text size.
     */
    private float minSizePlusRatio;
    private float maxSizePlusRatio;
    /**
     * Side of the background the next spark goes to; it cycles 1 to 4 and keeps its value across
     * win animations.
     */
    private int sparkStep;

    /**
     * Each constructor ends in initView, which reads settings from StickerManager, so its badge
     * settings must be available when the view is created.
     */
    public APMBadge(Context context) {
        super(context);
        initView();
    }

    public APMBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public APMBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Raises the background, and the notification circle when BADGE_NOTIF_ON, to full alpha over
     * 400 ms. It then pops the circle in or shrinks it out, as in asks, and arms the timeout after
     * which the handler calls showNextBadge.
     */
    private void showForDuration(long duration, final boolean in) {
        badgeShowing = true;
        animateAlpha(true, 1.0f, 400L, new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                if (in) {
                    scaleNotifIn();
                } else {
                    scaleNotifOut();
                }
            }
        });
        // Drops any earlier timeout first so only one is ever pending; otherwise an older message
        // could advance the queue before duration has passed.
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        handler.sendMessageDelayed(message, duration);
    }

    /**
     * Runs the win effect in timed stages on worker threads, with every view change posted back to
     * the handler. After 500 ms the sparks are scattered around the background. 100 ms later they
     * are revealed one by one and, after a further 500 ms start offset, fly into the background.
     * 1200 ms after the start, the picto text counts up from +1 to the update's value. The sparks
     * are TextViews showing "+" added to the activity's root view, and each one removes itself
     * after its flight.
     */
    private void playWinAnimation(final APMUpdateBadge updateBadge) {
        ApmUtils.applyTypeface(pictoText, StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_WIN_PICTO_FONT"));
        pictoText.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIN_PICTO_COLOR"));
        // Blanked here so the old picto does not linger; the count-up thread later fills it with
        // "+1", "+2" and so on, in the win font and colour.
        pictoText.setText("");

        Activity activity = StickerManager.sharedInstancePrivate().m_activity;
        // Without an activity there is no root view to host the sparks, so only the font and
        // colour change takes place.
        if (activity == null || backgroundView == null)
            return;

        final ArrayList<View> pictoViews = new ArrayList<>();

        // Spark count is a fifth of the value, clamped to 10..20. A value of 30 gives 6 and so 10
        // sparks, 75 gives 15, and 200 gives 40 and so 20.
        int div = updateBadge.getValue() / 5;
        int nbPictoWin = div < 10 ? 10 : div > 20 ? 20 : div;
        // Spark text sizes are drawn uniformly between these bounds, both scaled from the
        // background's shorter side; with a 100 px side and ratios 0.2 and 0.5, a spark is 20 to
        // 50 px tall.
        int minCircleSize = (int) (getMinSizeViewBackground() * minSizePlusRatio);
        int maxCircleSize = (int) (getMinSizeViewBackground() * maxSizePlusRatio);
        for (int index = 0; index < nbPictoWin; index++) {
            TextView textView = new TextView(activity);
            textView.setText("+");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Math.random() * (maxCircleSize - minCircleSize) + minCircleSize));
            textView.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIN_PICTO_COLOR"));
            textView.setVisibility(View.INVISIBLE);
            pictoViews.add(textView);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Sparks go in the window's root view with FrameLayout parameters, so their top and
            // left margins can place them anywhere on screen, outside the badge's own bounds; the
            // placement step casts these params back to FrameLayout.LayoutParams.
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            rootView.addView(textView, params);
        }

        // The 500 ms wait gives the newly added sparks a layout pass, so the getWidth and
        // getHeight used for centring below are measured sizes rather than 0.
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The background's size and screen position are read once and shared by every later
            // stage; both the spark placement and the fly-in target refer to this snapshot.
            int[] backgroundSize = new int[]{backgroundView.getWidth(), backgroundView.getHeight()};
            int[] backgroundLocation = new int[2];
            backgroundView.getLocationOnScreen(backgroundLocation);

            for (int index = 0; index < pictoViews.size(); index++) {
                View circleView = pictoViews.get(index);
                int left;
                int right;
                int top;
                int bottom;

                // sparkStep cycles left, right, top, bottom, so consecutive sparks land on
                // different sides of a 3x3 grid of background-sized cells centred on the
                // background. From its initial 0, the first spark takes the bottom branch and sets
                // it to 1. Each range subtracts half the spark's size so that the spark's centre,
                // not its corner, falls inside the cell.
                if (sparkStep == 1) {//Left of background
                    left = backgroundLocation[0] - backgroundSize[0] - circleView.getWidth() / 2;
                    right = backgroundLocation[0] - circleView.getWidth() / 2;
                    top = backgroundLocation[1] - backgroundSize[1] - circleView.getHeight() / 2;
                    bottom = backgroundLocation[1] + backgroundSize[1] * 2 - circleView.getHeight() / 2;
                    sparkStep = 2;
                } else if (sparkStep == 2) {//Right of background
                    left = backgroundLocation[0] + backgroundSize[0] - circleView.getWidth() / 2;
                    right = backgroundLocation[0] + backgroundSize[0] * 2 - circleView.getWidth() / 2;
                    top = backgroundLocation[1] - backgroundSize[1] - circleView.getHeight() / 2;
                    bottom = backgroundLocation[1] + backgroundSize[1] * 2 - circleView.getHeight() / 2;
                    sparkStep = 3;
                } else if (sparkStep == 3) {//Top of background
                    left = backgroundLocation[0] - backgroundSize[0] - circleView.getWidth() / 2;
                    right = backgroundLocation[0] + backgroundSize[0] * 2 - circleView.getWidth() / 2;
                    top = backgroundLocation[1] - backgroundSize[1] - circleView.getHeight() / 2;
                    bottom = backgroundLocation[1] - circleView.getHeight() / 2;
                    sparkStep = 4;
                } else {//Bottom of background
                    left = backgroundLocation[0] - backgroundSize[0] - circleView.getWidth() / 2;
                    right = backgroundLocation[0] + backgroundSize[0] * 2 - circleView.getWidth() / 2;
                    top = backgroundLocation[1] + backgroundSize[1] - circleView.getHeight() / 2;
                    bottom = backgroundLocation[1] + backgroundSize[1] * 2 - circleView.getHeight() / 2;
                    sparkStep = 1;
                }
                // Uniform random point inside the chosen range: with left 100 and right 200,
                // randomX lies in 100..199 after the int cast.
                final int randomX = (int) (Math.random() * (right - left) + left);
                final int randomY = (int) (Math.random() * (bottom - top) + top);
                // View changes are posted to the handler's thread rather than made on this worker
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circleView.getLayoutParams();
                        layoutParams.setMargins(randomX, randomY, 0, 0);
                        circleView.setLayoutParams(layoutParams);
                    }
                });
            }

            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //SHOW
                long delta = 1000 / pictoViews.size();
                // Reveals sparks one at a time, spaced 1000 / count ms apart, so the whole group
                // takes about one second: 10 sparks are 100 ms apart and 20 are 50 ms apart. The
                // count is at least 10, so the division never sees zero.
                for (int counter = 0; counter < pictoViews.size(); counter++) {
                    View view = pictoViews.get(counter);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scale and translation share one set with an accelerating
                            // interpolator. Each spark waits 500 ms after becoming visible, then
                            // spends 500 ms shrinking to nothing while travelling to the
                            // background's centre; FillAfter keeps the shrunk state until the view
                            // is removed.
                            AnimationSet animationSet = new AnimationSet(true);
                            animationSet.setStartOffset(500);
                            animationSet.setDuration(500);
                            animationSet.setFillAfter(true);
                            animationSet.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The spark is detached 100 ms after its flight ends; the
                                    // parent check skips the removal when the view is already
                                    // gone.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (view.getParent() != null) {
                                                ((ViewGroup) view.getParent()).removeView(view);
                                            }
                                        }
                                    }, 100);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }
                            });
                            animationSet.setInterpolator(new AccelerateInterpolator());
                            // Pivot at the spark's own centre, so it shrinks in place while the
                            // translation carries it.
                            Animation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, view.getWidth() / 2, view.getHeight() / 2);
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setDuration(500);
                            animationSet.addAnimation(scaleAnimation);

                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            // The translation is the gap between the spark's centre and the
                            // background's centre in screen coordinates: a spark centred at (500,
                            // 300) heading for a centre at (200, 400) moves by (-300, 100).
                            int fromXDelta = location[0] + view.getWidth() / 2;
                            int fromYDelta = location[1] + view.getHeight() / 2;

                            int toXDelta = backgroundLocation[0] + backgroundSize[0] / 2;
                            int toYDelta = backgroundLocation[1] + backgroundSize[1] / 2;

                            Animation translateAnimation = new TranslateAnimation(0, toXDelta - fromXDelta, 0, toYDelta - fromYDelta);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(500);
                            animationSet.addAnimation(translateAnimation);

                            view.startAnimation(animationSet);
                            // Made visible only now, after its random placement, so no spark shows
                            // at the root view's corner before it is moved.
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                    try {
                        Thread.sleep(delta);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // The count-up runs on its own thread, 700 ms after spark placement and in parallel
            // with the reveal thread.
            new Thread(() -> {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int initialSize = (int) (getMinSizeViewBackground() * StickerManager.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_WIN_PICTO_SIZE"));
                // Step delay in ms uses integer division and is then floored at 12. A value of 5
                // gives 100 / 5 * 12 = 240 ms per step, 50 gives 2 * 12 = 24 ms, and any value
                // above 50 ends at 12 ms.
                long delay = 100 / updateBadge.getValue() * 12;
                if (delay <= 12) {
                    delay = 12;
                }
                for (int index = 1; index <= updateBadge.getValue(); index++) {
                    // Text grows linearly with the count and reaches the full picto size on the
                    // last step: with initialSize 60 and value 5, the steps use 12, 24, 36, 48 and
                    // 60 px for "+1" to "+5".
                    final int size = initialSize * index / updateBadge.getValue();
                    final String value = "+" + index;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pictoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                            pictoText.setText(value);
                        }
                    });
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }).start();
    }

    /**
     * Sizes the image view square to sizePicto in px before loading the drawable resource.
     */
    private void setPictoImage(int id, int sizePicto) {
        pictoImage.getLayoutParams().width = sizePicto;
        pictoImage.getLayoutParams().height = sizePicto;
        pictoImage.setImageResource(id);
    }

    /**
     * Text counterpart of setPictoImage, sized in raw px with the configured colour and typeface.
     */
    private void setPictoText(String text, int sizePicto, int colorPicto, Typeface typeFace) {
        ApmUtils.applyTypeface(pictoText, typeFace);
        pictoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePicto);
        pictoText.setTextColor(colorPicto);
        pictoText.setText(text);
    }

    /**
     * Clears both picto views, then fills exactly one of them from the setting under
     * keyBadgePicto: an Integer is taken as a drawable resource id, and a non-empty String as
     * text. Any other value, null or an empty string leaves both blank. The size is the setting
     * under keyBadgePictoSize times the background's shorter side, so it is 0 before the
     * background has been laid out.
     */
    private void applyPictoStyle(String keyBadgePicto, String keyBadgePictoColor, String keyBadgePictoFont, String keyBadgePictoSize) {
        pictoImage.setImageBitmap(null);
        pictoText.setText("");
        int sizePicto = (int) (getMinSizeViewBackground() * StickerManager.sharedInstanceBadgeManagerPrivate().getDouble(keyBadgePictoSize));

        Object picto = StickerManager.sharedInstanceBadgeManagerPrivate().get(keyBadgePicto);
        if (picto != null && picto instanceof Integer) {
            setPictoImage((int) picto, sizePicto);
        } else if (picto != null && picto instanceof String && !((String) picto).equals("")) {
            setPictoText((String) picto, sizePicto, StickerManager.sharedInstanceBadgeManagerPrivate().getInt(keyBadgePictoColor), StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface(keyBadgePictoFont));
        }
    }

    /**
     * Fades the background, and the notification circle when BADGE_NOTIF_ON, to alpha. With anim,
     * the listener is attached only to the background animator and fires when that fade ends.
     * Without anim, both alphas are set at once and the listener is called before the method
     * returns.
     */
    private void animateAlpha(boolean anim, float alpha, long duration, final APMAnimationListener listener) {
        if (anim) {
            if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_NOTIF_ON")) {
                ObjectAnimator notifCircleAnimator = ObjectAnimator.ofFloat(notifCircle, "alpha", alpha);
                notifCircleAnimator.setDuration(duration);
                notifCircleAnimator.start();
            }

            ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", alpha);
            backgroundAnimator.setDuration(duration);
            backgroundAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            backgroundAnimator.start();
        } else {
            backgroundView.setAlpha(alpha);

            if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_NOTIF_ON")) {
                notifCircle.setAlpha(alpha);
            }

            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    /**
     * Moves the badge by rewriting its FrameLayout margins, so the parent must be a FrameLayout.
     * The layout jumps straight to (x, y); with anim, a TranslateAnimation that runs from the
     * old-minus-new offset to 0 makes it appear to slide there. Moving from left 100 to 300, the
     * view is first drawn at -200 relative to its new place.
     */
    private void moveTo(final int x, final int y, boolean anim, long duration, final APMAnimationListener listener) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        int fromX = layoutParams.leftMargin;
        int fromY = layoutParams.topMargin;
        // Negative right and bottom margins let the badge keep its size when it is placed near the
        // parent's right or bottom edge.
        layoutParams.setMargins(x, y, -badgeWidth, -badgeWidth);
        setLayoutParams(layoutParams);

        if (anim) {
            Animation animation = new TranslateAnimation(fromX - x, 0, fromY - y, 0);
            animation.setDuration(duration);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation s) {

                }

                @Override
                public void onAnimationEnd(Animation s) {
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation s) {

                }
            });
            // A view Animation on this view triggers onAnimationStart and onAnimationEnd below,
            // which keep animating true during the slide; the listener runs when the slide ends.
            APMBadge.this.startAnimation(animation);
        } else if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /**
     * Picks the four setting keys for the update's badge code and passes them to applyPictoStyle.
     * A code matching none of the six constants returns early and leaves the current picto
     * untouched.
     */
    private void applyPicto(APMUpdateBadge data) {
        String keyBadgePicto;
        String keyBadgePictoColor;
        String keyBadgePictoFont;
        String keyBadgePictoSize;

        if (data.getBadge() == APMConfig.APM_BADGE_INIT) {
            keyBadgePicto = "BADGE_INIT_PICTO";
            keyBadgePictoColor = "BADGE_INIT_PICTO_COLOR";
            keyBadgePictoFont = "BADGE_INIT_PICTO_FONT";
            keyBadgePictoSize = "BADGE_INIT_PICTO_SIZE";
        } else if (data.getBadge() == APMConfig.APM_BADGE_WIN) {
            keyBadgePicto = "BADGE_WIN_PICTO";
            keyBadgePictoColor = "BADGE_WIN_PICTO_COLOR";
            keyBadgePictoFont = "BADGE_WIN_PICTO_FONT";
            keyBadgePictoSize = "BADGE_WIN_PICTO_SIZE";
        } else if (data.getBadge() == APMConfig.APM_BADGE_OTHER_WIN) {
            keyBadgePicto = "BADGE_MORE_PICTO";
            keyBadgePictoColor = "BADGE_MORE_PICTO_COLOR";
            keyBadgePictoFont = "BADGE_MORE_PICTO_FONT";
            keyBadgePictoSize = "BADGE_MORE_PICTO_SIZE";
        } else if (data.getBadge() == APMConfig.APM_BADGE_GIFT) {
            keyBadgePicto = "BADGE_GIFT_PICTO";
            keyBadgePictoColor = "BADGE_GIFT_PICTO_COLOR";
            keyBadgePictoFont = "BADGE_GIFT_PICTO_FONT";
            keyBadgePictoSize = "BADGE_GIFT_PICTO_SIZE";
        } else if (data.getBadge() == APMConfig.APM_BADGE_INFOS) {
            keyBadgePicto = "BADGE_INFOS_PICTO";
            keyBadgePictoColor = "BADGE_INFOS_PICTO_COLOR";
            keyBadgePictoFont = "BADGE_INFOS_PICTO_FONT";
            keyBadgePictoSize = "BADGE_INFOS_PICTO_SIZE";
        } else if (data.getBadge() == APMConfig.APM_BADGE_ADMIN) {
            keyBadgePicto = "BADGE_ADMIN_PICTO";
            keyBadgePictoColor = "BADGE_ADMIN_PICTO_COLOR";
            keyBadgePictoFont = "BADGE_ADMIN_PICTO_FONT";
            keyBadgePictoSize = "BADGE_ADMIN_PICTO_SIZE";
        } else return;

        applyPictoStyle(keyBadgePicto, keyBadgePictoColor, keyBadgePictoFont, keyBadgePictoSize);
    }

    /**
     * Stores the current colours as the previous pair and looks up the new pair for the badge
     * code; an unknown code keeps the current pair. The first paint, while both previous values
     * are still -1, is drawn at once. Each later call blends from the previous pair to the new one
     * over 400 ms, redrawing the rounded background on every frame.
     */
    private void applyColors(final APMUpdateBadge updateBadge) {
        previousBackgroundColor = backgroundColor;
        previousBorderColor = borderColor;

        if (updateBadge.getBadge() == APMConfig.APM_BADGE_INIT) {
            backgroundColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_INIT_BACKGROUND_COLOR");
            borderColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_INIT_BORDER_COLOR");
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_WIN) {
            backgroundColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIN_BACKGROUND_COLOR");
            borderColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIN_BORDER_COLOR");
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_OTHER_WIN) {
            backgroundColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_MORE_BACKGROUND_COLOR");
            borderColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_MORE_BORDER_COLOR");
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_GIFT) {
            backgroundColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_GIFT_BACKGROUND_COLOR");
            borderColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_GIFT_BORDER_COLOR");
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_INFOS) {
            backgroundColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_INFOS_BACKGROUND_COLOR");
            borderColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_INFOS_BORDER_COLOR");
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_ADMIN) {
            backgroundColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_ADMIN_BACKGROUND_COLOR");
            borderColor = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_ADMIN_BORDER_COLOR");
        }

        if (previousBackgroundColor == -1 && previousBorderColor == -1) {
            ApmUtils.setUniformRoundedBackground(backgroundView, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIDTH_STROKE"), borderColor, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_RADIUS_CORNER"), backgroundColor);
        } else {
            final ArgbEvaluator evaluator = new ArgbEvaluator();
            ValueAnimator colorAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int colorBackground = backgroundColor;
                    // Only a colour that actually changes is interpolated; an unchanged one is
                    // drawn as is on each frame.
                    if (previousBackgroundColor != backgroundColor) {
                        colorBackground = (int) evaluator.evaluate((float) animator.getAnimatedValue(), previousBackgroundColor, backgroundColor);
                    }

                    int colorBorder = borderColor;
                    if (previousBorderColor != borderColor) {
                        colorBorder = (int) evaluator.evaluate((float) animator.getAnimatedValue(), previousBorderColor, borderColor);
                    }

                    ApmUtils.setUniformRoundedBackground(backgroundView, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIDTH_STROKE"), colorBorder, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_RADIUS_CORNER"), colorBackground);
                }
            });
            colorAnimation.setDuration(400L);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(colorAnimation);
            animatorSet.start();
        }
    }

    /**
     * Moves to positionX and positionY, which hold the spot from loadPosition or from the last
     * drag, with a 300 ms slide when animated.
     */
    private void moveToSavedPosition(final boolean anim, final APMAnimationListener listener) {
        moveTo(positionX, positionY, anim, 300L, listener);
    }

    /**
     * Shows the balance strip only when BADGE_BALANCE is on, a connected user exists and the
     * update is an OTHER_WIN, GIFT or INFOS badge. In every other case, including a null update,
     * the strip is made invisible but keeps its height.
     */
    private void updateBalance(APMUpdateBadge data) {
        APMUser user = APMServicesPublic
                .sharedInstance()
                .getUser();
        boolean showBalance = StickerManager
                .sharedInstanceBadgeManagerPrivate()
                .getBool("BADGE_BALANCE") &&
                user != null &&
                user.isConnected() &&
                data != null &&
                (data.getBadge() == APMConfig.APM_BADGE_OTHER_WIN || data.getBadge() == APMConfig.APM_BADGE_GIFT || data.getBadge() == APMConfig.APM_BADGE_INFOS);

        if (showBalance) {
            balanceText.setVisibility(View.VISIBLE);
            // The localised pattern receives the user's balance and then the money value of the
            // current prog, in that order.
            balanceText.setText(String.format(getResources().getString(R.string.APMStickerBalance),
                    user.getUserBalance(),
                    APMServicesPublic.sharedInstance().getProg().getMoney()));
        } else {
            balanceText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shorter side of the configured badge size, the base for the notification circle's size.
     */
    private int getMinSizeBadge() {
        return badgeWidth <= badgeHeight ? badgeWidth : badgeHeight;
    }

    /**
     * Shorter side of the background as laid out; picto and spark sizes scale from it, so it is 0
     * until the background has been measured.
     */
    private int getMinSizeViewBackground() {
        return backgroundView.getWidth() <= backgroundView.getHeight() ? backgroundView.getWidth() : backgroundView.getHeight();
    }

    /**
     * Skipped in the layout editor, where the handler, position and ratios are left unset. At run
     * time it creates the timeout handler, reads the spark ratios and the position, and enables
     * the long press used for dragging.
     */
    private void initView() {
        if (!isInEditMode()) {
            // The handler is built on the looper of the thread that creates the view. Message 1 is
            // the display timeout and any other message is left unhandled; runnables posted from
            // the win animation threads run on this same looper.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (message.what == 1) {
                        showNextBadge();
                        return true;
                    }
                    return false;
                }
            });

            // Read once per view, so later changes to these two settings do not reach an existing
            // badge.
            minSizePlusRatio = (float) StickerManager.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_MIN_SIZE_PLUS");
            maxSizePlusRatio = (float) StickerManager.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_MAX_SIZE_PLUS");

            touchOffset = new Point();
            rawTouchPoint = new Point();

            loadPosition();

            // Registering the listener also makes the view long-clickable, which lets
            // super.onTouchEvent detect the long press that starts a drag.
            setOnLongClickListener(this);
        }
    }

    /**
     * The badge takes a position only in auto mode. When it is also movable, the last dragged spot
     * comes from SharedPreferences, and any coordinate still at -1 falls back to BADGE_POSITION_X
     * or BADGE_POSITION_Y. Outside auto mode the fields keep their current values.
     */
    private void loadPosition() {
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_AUTO")) {
            if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_MOVABLE")) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("shared_preference_sdk", Context.MODE_PRIVATE);
                positionX = sharedPreferences.getInt("shared_preference_sdk_badgePositionX", -1);
                positionY = sharedPreferences.getInt("shared_preference_sdk_badgePositionY", -1);
            }

            if (positionX == -1) {
                positionX = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_POSITION_X");
            }

            if (positionY == -1) {
                positionY = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_POSITION_Y");
            }
        }
    }

    /**
     * Stores the position under the same keys loadPosition reads, and only when both BADGE_MOVABLE
     * and BADGE_AUTO are on, the same conditions under which a drag can start.
     */
    private void savePosition() {
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_MOVABLE") && StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_AUTO")) {
            SharedPreferences preferences = getContext().getSharedPreferences("shared_preference_sdk", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("shared_preference_sdk_badgePositionX", positionX);
            editor.putInt("shared_preference_sdk_badgePositionY", positionY);
            // commit writes synchronously, so the spot is stored before showNextBadge runs.
            editor.commit();
        }
    }

    /**
     * Clears every interaction flag so that a drag, a tap block or a busy state from before does
     * not carry over, then reloads the position and re-sizes the badge.
     */
    private void resetState() {
        badgeShowing = false;
        busy = false;
        dragging = false;
        moved = false;
        animating = false;
        loadPosition();
        updateLayout();
    }

    /**
     * Before the badge has been added to a parent it has no layout params, so fresh FrameLayout
     * ones are made; moveTo later casts them to FrameLayout.LayoutParams.
     */
    private void applyLayoutSize() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(badgeWidth, badgeHeight);
        }
        layoutParams.width = badgeWidth;
        layoutParams.height = badgeHeight;
        APMBadge.this.setLayoutParams(layoutParams);
    }

    /**
     * Grows the notification circle back to full size over 400 ms; does nothing when notifications
     * are off.
     */
    private void scaleNotifIn() {
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_NOTIF_ON")) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(400L);

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(notifCircle, "scaleX", 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(notifCircle, "scaleY", 1.0f);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
        }
    }

    /**
     * Shrinks the notification circle to zero over 400 ms, the state that handleClick and win
     * updates leave it in.
     */
    private void scaleNotifOut() {
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_NOTIF_ON")) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(400L);

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(notifCircle, "scaleX", 0.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(notifCircle, "scaleY", 0.0f);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
        }
    }

    /**
     * Ends the current display. showPendingBadge cancels the timeout and clears badgeShowing,
     * which showNextUpdate needs before it will accept the next update; in the reverse order,
     * showNextUpdate would still see the badge as showing.
     */
    private void showNextBadge() {
        showPendingBadge();
        showNextUpdate();
    }

    /**
     * Recomputes size and styling from settings: the badge size, the base rounded background in
     * init colours, the background width, the current badge's colours and picto, the notification
     * circle and the balance strip. It is also reached through resetState, relayout and restart.
     */
    public void updateLayout() {
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_AUTO")) {
            badgeWidth = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIDTH");
            badgeHeight = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_HEIGHT");
        } else {
            // Outside auto mode the badge takes its parent's size, so it must already be attached
            // to a parent View.
            badgeWidth = ((View) APMBadge.this.getParent()).getWidth();
            badgeHeight = ((View) APMBadge.this.getParent()).getHeight();
        }

        applyLayoutSize();

        // Paints the init colours as a base; when a badge is current, applyColors below paints
        // over them.
        ApmUtils.setUniformRoundedBackground(backgroundView, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIDTH_STROKE"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_INIT_BORDER_COLOR"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_RADIUS_CORNER"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_INIT_BACKGROUND_COLOR"));

        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_BALANCE")) {
            // With a balance strip, the background width is the badge height less the strip
            // height: a 120 px badge with a 20 px strip gets a 100 px wide background.
            backgroundView.getLayoutParams().width = badgeHeight - StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BALANCE_HEIGHT");
        }

        // Re-applies the badge on display so that a relayout keeps its colours and picto; after
        // the first paint the previous and new colours are then equal, so the blend draws a
        // constant colour.
        final APMUpdateBadge updateBadge = StickerManager.sharedInstancePrivate().m_currentBadge;
        if (updateBadge != null) {
            applyColors(updateBadge);
            applyPicto(updateBadge);
        }

        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_NOTIF_ON")) {
            notifCircle.setVisibility(View.VISIBLE);
            notifText.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notifCircle.getLayoutParams();
            // The circle's side is 35% of the shorter badge side, centred in the badge and then
            // shifted by the configured offsets. A 120 x 100 badge gives a 35 px circle at left 60
            // - 17 + offset x and top 50 - 17 + offset y.
            layoutParams.height = (int) (getMinSizeBadge() * 0.35f);
            layoutParams.width = (int) (getMinSizeBadge() * 0.35f);
            layoutParams.leftMargin = badgeWidth / 2 - notifCircle.getLayoutParams().width / 2 + StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_POSITION_NOTIF_X");
            layoutParams.topMargin = badgeHeight / 2 - notifCircle.getLayoutParams().height / 2 + StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_POSITION_NOTIF_Y");
            // Negative right and bottom margins keep the circle from shrinking when the offsets
            // push it past the badge's edge.
            layoutParams.rightMargin = -badgeWidth;
            layoutParams.bottomMargin = -badgeHeight;

            // A corner radius of half the side turns the square view into a circle with no border.
            ApmUtils.setUniformRoundedBackground(notifCircle, 0, 0, notifCircle.getLayoutParams().width * 0.50f, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_NOTIF_BACKGROUND_COLOR"));
            notifCircle.setLayoutParams(layoutParams);

            notifText.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_NOTIF_TEXT_COLOR"));
            // The count text is 70% of the circle's side, for example 24.5 px in a 35 px circle.
            notifText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParams.width * 0.70f);
        } else {
            notifCircle.setVisibility(View.INVISIBLE);
            notifText.setVisibility(View.INVISIBLE);
        }

        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_BALANCE")) {
            balanceText.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BALANCE_COLOR"));
            balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BALANCE_HEIGHT"));
            ApmUtils.applyTypeface(balanceText, StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BALANCE_FONT"));
            balanceText.getLayoutParams().height = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BALANCE_HEIGHT");
            balanceText.invalidate();
        } else {
            balanceText.setText("");
            // Without the balance setting, the strip is emptied and collapsed to zero height.
            balanceText.getLayoutParams().height = 0;
            balanceText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the remembered position and moves only when both BADGE_MOVABLE and BADGE_AUTO are
     * on; otherwise it only logs, and the listener is not called.
     */
    public void moveBadge(int positionX, int positionY, final boolean anim, long duration, final APMAnimationListener listener) {
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_MOVABLE") && StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_AUTO")) {
            Logger2.logDebug("APMBadge moving.");
            this.positionX = positionX;
            this.positionY = positionY;
            moveTo(positionX, positionY, anim, duration, listener);
        } else {
            Logger2.logDebug("APMBadge can't be move because BADGE_MOVABLE == false OR BADGE_AUTO = false...");
        }
    }

    /**
     * Resets the state, places the badge without animation, and applies the configured alpha; the
     * view's own alpha, which hide leaves at 0, goes back to 1. The pictos and notification circle
     * start at zero scale so the next update can pop them in. badgeVisible is set only once the
     * badge is fully shown.
     */
    public void show(final boolean anim, final APMAnimationListener listener) {
        resetState();
        APMBadge.this.applyLayoutSize();
        moveToSavedPosition(false, null);
        animateAlpha(false, (float) StickerManager.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_ALPHA"), 400L, null);
        setAlpha(1.0f);

        pictoText.setAlpha(0.0f);
        pictoText.setScaleX(0.0f);
        pictoText.setScaleY(0.0f);

        pictoImage.setAlpha(0.0f);
        pictoImage.setScaleX(0.0f);
        pictoImage.setScaleY(0.0f);

        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_NOTIF_ON")) {
            notifCircle.setScaleX(0.0f);
            notifCircle.setScaleY(0.0f);
        }

        // With anim, the badge grows from zero to full size over 500 ms and becomes visible as the
        // growth starts; without it, the badge appears at once and the listener runs before show
        // returns.
        if (anim) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(500L);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    badgeVisible = true;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(APMBadge.this, "scaleX", 0.0f, 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(APMBadge.this, "scaleY", 0.0f, 1.0f);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
        } else {
            setVisibility(View.VISIBLE);
            badgeVisible = true;
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }
    }

    /**
     * Puts the next queued update on the badge. While the SDK is loading it only restores the
     * pending state. Otherwise, with a non-empty queue, it refuses and logs why when a dialog is
     * up, when an update is still within its display time, or while busy. An update seen before is
     * redrawn quietly, while a new one is marked as seen, saved, given a 5 second display time and
     * a picto swap animation.
     */
    public void showNextUpdate() {
        if (APMServicesPublic.sharedInstance().sdkIsLoading()) {
            showPendingBadge();
            return;
        }

        String error;
        if (StickerManager.sharedInstancePrivate(getContext()).m_listUpdateBadges.size() > 0) {
            if (StickerManager.sharedInstancePrivate(getContext()).m_dialog != null) {
                error = "Badge big showed !";
            } else if (badgeShowing) {
                error = "Badge currently showed !";
            } else if (!busy) {
                // busy covers only this synchronous block and is cleared right after the
                // animations start, so it guards against re-entry during the call, not during the
                // animations.
                busy = true;

                final APMUpdateBadge updateBadge = StickerManager.sharedInstancePrivate(getContext()).m_listUpdateBadges.getNextUpdateBadge();
                if (updateBadge != null) {
                    // Updates of type 2 are taken off the list once picked; other types remain in
                    // it.
                    if (updateBadge.getTypeBadge() == 2) {
                        StickerManager.sharedInstancePrivate(getContext()).m_listUpdateBadges.remove(updateBadge);
                    }

                    Logger2.logDebug("Showing : " + updateBadge.getBadge());
                    // m_currentBadge is the badge that handleClick, the touch checks and
                    // updateLayout treat as the one on display.
                    StickerManager.sharedInstancePrivate().m_currentBadge = updateBadge;

                    // An update shown before is drawn straight away and its pictos popped back to
                    // full size, with no timeout armed, so it stays until something else calls
                    // showNextBadge.
                    if (updateBadge.isShowed()) {
                        applyPicto(updateBadge);
                        applyColors(updateBadge);
                        updateBalance(updateBadge);

                        AnimatorSet pictoTextAnimatorSet = new AnimatorSet();
                        pictoTextAnimatorSet.setDuration(400L);

                        ObjectAnimator pictoTextAlpha = ObjectAnimator.ofFloat(pictoText, "alpha", 1.0f);
                        ObjectAnimator pictoTextScaleX = ObjectAnimator.ofFloat(pictoText, "scaleX", 1.0f);
                        ObjectAnimator pictoTextScaleY = ObjectAnimator.ofFloat(pictoText, "scaleY", 1.0f);
                        pictoTextAnimatorSet.play(pictoTextAlpha).with(pictoTextScaleX).with(pictoTextScaleY);
                        pictoTextAnimatorSet.start();

                        AnimatorSet pictoImageAnimatorSet = new AnimatorSet();
                        pictoImageAnimatorSet.setDuration(400L);

                        ObjectAnimator pictoImageAlpha = ObjectAnimator.ofFloat(pictoImage, "alpha", 1.0f);
                        ObjectAnimator pictoImageScaleX = ObjectAnimator.ofFloat(pictoImage, "scaleX", 1.0f);
                        ObjectAnimator pictoImageScaleY = ObjectAnimator.ofFloat(pictoImage, "scaleY", 1.0f);
                        pictoImageAnimatorSet.play(pictoImageAlpha).with(pictoImageScaleX).with(pictoImageScaleY);
                        pictoImageAnimatorSet.start();
                    } else {
                        // The seen flag is saved together with the whole list to a private file.
                        updateBadge.setShowed(true);
                        ApmUtils.writeObjectToFile(getContext(), "apps_miles_file_list_update_badge_sdk", StickerManager.sharedInstancePrivate(getContext()).m_listUpdateBadges, Context.MODE_PRIVATE);

                        // Win updates shrink the notification circle and run the spark and
                        // count-up effect, while every other new update pops the circle in; both
                        // stay on screen for 5 seconds.
                        if (updateBadge.getBadge() == APMConfig.APM_BADGE_WIN) {
                            showForDuration(5000L, false);
                            playWinAnimation(updateBadge);
                        } else {
                            showForDuration(5000L, true);
                        }

                        // The pictos first fade and shrink out over 400 ms. Only when the text's
                        // set ends are the new picto, colours and balance applied and both pictos
                        // popped back in, so the swap happens while they are invisible.
                        AnimatorSet pictoTextHideSet = new AnimatorSet();
                        pictoTextHideSet.setDuration(400L);
                        pictoTextHideSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                applyPicto(updateBadge);
                                applyColors(updateBadge);
                                updateBalance(updateBadge);

                                AnimatorSet pictoTextAnimatorSet = new AnimatorSet();
                                pictoTextAnimatorSet.setDuration(400L);

                                ObjectAnimator pictoTextAlpha = ObjectAnimator.ofFloat(pictoText, "alpha", 1.0f);
                                ObjectAnimator pictoTextScaleX = ObjectAnimator.ofFloat(pictoText, "scaleX", 1.0f);
                                ObjectAnimator pictoTextScaleY = ObjectAnimator.ofFloat(pictoText, "scaleY", 1.0f);
                                pictoTextAnimatorSet.play(pictoTextAlpha).with(pictoTextScaleX).with(pictoTextScaleY);
                                pictoTextAnimatorSet.start();

                                AnimatorSet pictoImageAnimatorSet = new AnimatorSet();
                                pictoImageAnimatorSet.setDuration(400L);

                                ObjectAnimator pictoImageAlpha = ObjectAnimator.ofFloat(pictoImage, "alpha", 1.0f);
                                ObjectAnimator pictoImageScaleX = ObjectAnimator.ofFloat(pictoImage, "scaleX", 1.0f);
                                ObjectAnimator pictoImageScaleY = ObjectAnimator.ofFloat(pictoImage, "scaleY", 1.0f);
                                pictoImageAnimatorSet.play(pictoImageAlpha).with(pictoImageScaleX).with(pictoImageScaleY);
                                pictoImageAnimatorSet.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                        ObjectAnimator pictoTextAlpha = ObjectAnimator.ofFloat(pictoText, "alpha", 0.0f);
                        ObjectAnimator pictoTextScaleX = ObjectAnimator.ofFloat(pictoText, "scaleX", 0.0f);
                        ObjectAnimator pictoTextScaleY = ObjectAnimator.ofFloat(pictoText, "scaleY", 0.0f);
                        pictoTextHideSet.play(pictoTextAlpha).with(pictoTextScaleX).with(pictoTextScaleY);
                        pictoTextHideSet.start();

                        AnimatorSet pictoImageHideSet = new AnimatorSet();
                        pictoImageHideSet.setDuration(400L);

                        ObjectAnimator pictoImageAlpha = ObjectAnimator.ofFloat(pictoImage, "alpha", 0.0f);
                        ObjectAnimator pictoImageScaleX = ObjectAnimator.ofFloat(pictoImage, "scaleX", 0.0f);
                        ObjectAnimator pictoImageScaleY = ObjectAnimator.ofFloat(pictoImage, "scaleY", 0.0f);
                        pictoImageHideSet.play(pictoImageAlpha).with(pictoImageScaleX).with(pictoImageScaleY);
                        pictoImageHideSet.start();
                    }
                }

                busy = false;
                return;
            } else {
                error = "Badge busy !";
            }
        } else {
            error = "Nothing to show update";
        }

        Logger2.logDebug(error);
    }

    /**
     * Cancels the timeout so no next update fires while the badge is hidden, then does the work in
     * a runnable posted 1 ms later. Hiding works through alpha and scale, not visibility.
     */
    public void hide(final boolean anim, final APMAnimationListener listener) {
        handler.removeMessages(1);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (anim) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(500L);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            setAlpha(0.0f);

                            if (listener != null) {
                                listener.onAnimationEnd();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                    // Shrinks to 1% of its size rather than to 0, then goes transparent when the
                    // set ends.
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(APMBadge.this, "scaleX", 0.01f);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(APMBadge.this, "scaleY", 0.01f);
                    animatorSet.play(scaleXAnimator).with(scaleYAnimator);
                    animatorSet.start();
                } else {
                    setAlpha(0.0f);
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }
            }
        }, 1L);
    }

    /**
     * A click listener that returns true takes over the click. Otherwise the dialog depends on the
     * badge code and the user: admins only react to badge 6, other connected users to 3, 5, 4 and
     * 2, and users who are not connected only to badge 1. A tap that none of these takes moves on
     * to the next badge, as the timeout it cancelled would have.
     */
    public void handleClick() {
        if (APMServicesPublic.sharedInstance().sdkIsLoading()) {
            return;
        }

        APMUpdateBadge updateBadge = StickerManager.sharedInstancePrivate().m_currentBadge;

        if (StickerManager.sharedInstanceBadgeManagerPrivate().onBadgeClickListener != null && updateBadge != null &&
                StickerManager.sharedInstanceBadgeManagerPrivate().onBadgeClickListener.onBadgeClick(updateBadge.getBadge())) {
            showNextBadge();
        } else {
            // moved stays true until the next ACTION_DOWN, so the rest of this gesture cannot fire
            // another tap. The timeout is cancelled and the circle shrunk, so the badge stays as
            // it is while a dialog opens.
            moved = true;
            handler.removeMessages(1);
            scaleNotifOut();

            APMUser user = APMServicesPublic
                    .sharedInstance()
                    .getUser();
            if (updateBadge != null) {
                int badgeCode = updateBadge.getBadge();

                if (user != null && user.isConnected()) {
                    if (user.isAdmin(APMServicesPublic
                            .sharedInstance()
                            .getProg())) {
                        if (badgeCode == APMConfig.APM_BADGE_ADMIN) {
                            StickerManager
                                    .sharedInstancePrivate(getContext())
                                    .showDialog(3);
                        } else {
                            showNextBadge();
                        }
                    } else {
                        APMGenerosity generosity = APMServicesPublic
                                .sharedInstance()
                                .getGenerosity();
                        APMGift gift = APMServicesPublic
                                .sharedInstance()
                                .getGift();

                        // Generosity and gift badges open their dialogs only when the matching
                        // data is present; otherwise the tap just advances to the next update.
                        if (badgeCode == APMConfig.APM_BADGE_OTHER_WIN && generosity != null) {
                            StickerManager
                                    .sharedInstancePrivate(getContext())
                                    .showDialog(2);
                        } else if (badgeCode == APMConfig.APM_BADGE_GIFT && gift != null) {
                            StickerManager
                                    .sharedInstancePrivate(getContext())
                                    .showDialog(8);
                        } else if (badgeCode == APMConfig.APM_BADGE_INFOS) {
                            StickerManager
                                    .sharedInstancePrivate(getContext())
                                    .showDialog(4);
                        } else {
                            showNextBadge();
                        }
                    }
                } else if (badgeCode == APMConfig.APM_BADGE_INIT) {
                    StickerManager
                            .sharedInstancePrivate(getContext())
                            .showDialog(1);
                } else {
                    showNextBadge();
                }
            }
        }
    }

    /**
     * Changes visibility only; the alpha-based hide does not touch it, so a badge hidden here
     * needs setShown to appear again.
     */
    public void setHidden() {
        setVisibility(View.INVISIBLE);
    }

    public void setShown() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Ends the current display and shows the next update, the same path the timeout takes.
     */
    public void refreshBadge() {
        showNextBadge();
    }

    /**
     * Cancels the timeout and clears badgeShowing. When the next queued update has been shown
     * before, the background returns to BADGE_ALPHA, undoing the full alpha set by
     * showForDuration; otherwise alpha is left as it is.
     */
    public void showPendingBadge() {
        handler.removeMessages(1);
        badgeShowing = false;

        APMUpdateBadge updateBadge = StickerManager.sharedInstancePrivate(getContext()).m_listUpdateBadges.getNextUpdateBadge();
        if (updateBadge != null && updateBadge.isShowed()) {
            animateAlpha(true, (float) StickerManager.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_ALPHA"), 400L, null);
        }
    }

    /**
     * Stops the display timer while the host activity is paused, so no next badge is shown then.
     */
    public void pause() {
        handler.removeMessages(1);
    }

    /**
     * Posting delays showNextUpdate until the handler's looper reaches it, so the caller's current
     * callback finishes first.
     */
    public void scheduleShowNext() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showNextUpdate();
            }
        });
    }

    /**
     * Same as calling updateLayout.
     */
    public void relayout() {
        this.updateLayout();
    }

    /**
     * Clears alpha at once, re-sizes, replays the animated show, and queues the next update once
     * the badge has grown back.
     */
    public void restart() {
        animateAlpha(false, 0.0f, 0L, null);
        updateLayout();
        show(true, new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                scheduleShowNext();
            }
        });
    }

    /*Override*/
    @Override
    protected void onAnimationEnd() {
        // Together with onAnimationStart, tracks view Animations started on the badge itself, such
        // as the slide in moveTo. Property animators do not call these hooks, so animating stays
        // false during fades and scale animators.
        super.onAnimationEnd();
        this.animating = false;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        this.animating = true;
    }

    /**
     * Taps are handled through onTouchEvent and handleClick instead, so this method does nothing.
     */
    @Override
    public void onClick(View view) {
        //NOP
    }

    /**
     * Binds the child views from the inflated layout, which every other method relies on, so the
     * badge must be inflated from that layout before use; in edit mode they stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            backgroundView = findViewById(R.id.APMViewBackground);
            pictoText = findViewById(R.id.APMTextViewPicto);
            pictoImage = findViewById(R.id.APMImageViewPicto);
            notifText = findViewById(R.id.APMTextViewNotif);
            notifCircle = findViewById(R.id.APMViewRondNotif);
            balanceText = findViewById(R.id.APMTextViewBalance);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A drag can start only when the badge is movable and in auto mode, shows a non-win
        // update, and is neither already dragging nor running a view Animation.
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_MOVABLE") && StickerManager.sharedInstanceBadgeManagerPrivate().getBool("BADGE_AUTO") && StickerManager.sharedInstancePrivate().m_currentBadge != null && StickerManager.sharedInstancePrivate().m_currentBadge.getBadge() != APMConfig.APM_BADGE_WIN && !dragging && !animating) {
            animateAlpha(true, 1.0f, 400L, null);

            // After a 150 ms pulse to 0.7 scale, dragging becomes true, and from then on
            // onTouchEvent moves the badge with the finger.
            AnimationHelper.pulseScale(APMBadge.this, 150L, 0.7f, 1.0f, new APMAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    dragging = true;
                }
            });
        }

        // Always consumes the long press, even when no drag starts.
        return true;
    }

    /**
     * Splits touches into drag moves and taps; while the SDK is loading, only the default handling
     * runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (APMServicesPublic.sharedInstance().sdkIsLoading()) {
            return super.onTouchEvent(event);
        }

        // Each new gesture clears the drag and tap-block flags and records where inside the badge
        // the finger landed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            moved = false;
            touchOffset.set((int) event.getX(), (int) event.getY());
            rawTouchPoint.set((int) event.getRawX(), (int) event.getRawY());
        }

        if (dragging) {
            if (MotionEvent.ACTION_MOVE == event.getAction()) {
                // The badge's top-left follows the raw finger position less the touch offset, so
                // the grabbed point stays under the finger: grabbed at (20, 30) with the finger at
                // (200, 400), the badge goes to (180, 370).
                int x = (int) event.getRawX() - touchOffset.x;
                int y = (int) event.getRawY() - touchOffset.y;
                positionX = x;
                positionY = y;
                moveToSavedPosition(false, null);
            } else {
                // Any non-move event during a drag ends it, saves the spot and advances to the
                // next update.
                dragging = false;
                savePosition();
                showNextBadge();
            }
            // Drag events are consumed here, so they never reach super and cannot count as a
            // click.
            return true;
        }

        // A tap counts only on ACTION_UP with no slide running, no tap already handled in this
        // gesture, and a non-win update on display, so win updates ignore taps.
        if (!animating && !moved && MotionEvent.ACTION_UP == event.getAction() && StickerManager.sharedInstancePrivate().m_currentBadge != null && StickerManager.sharedInstancePrivate().m_currentBadge.getBadge() != APMConfig.APM_BADGE_WIN) {
            animateAlpha(true, 1.0f, 400L, null);

            // A 100 ms pulse to 0.9 scale plays before handleClick runs.
            AnimationHelper.pulseScale(APMBadge.this, 100L, 0.9f, 1.0f, new APMAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    handleClick();
                }
            });
        }

        // The default handling still runs for taps and moves, and it is what detects the long
        // press.
        return super.onTouchEvent(event);
    }
}
