/*
 * Shows a generosity reward: the user's first name, the reward message, and a "+N" counter that
 * grows, surrounded by "+" bubbles that pop up in four containers. onCreateView reads the shared
 * user, prog and generosity from APMServicesPublic and logs a display statistic. onResume hides
 * the counter and starts a BubbleAnimator thread, and onPause cancels it. That thread clears old
 * bubbles and waits 1.5 s. It then starts a second thread that counts up to the reward value, and
 * keeps adding one bubble every delay milliseconds until it is cancelled. Background threads
 * change views only through handler, so all view work runs on the thread that handler was created
 * on. The two clickable areas go to the listener if one is set, or else to navigation in the
 * container fragment.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServices;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.statistic.APMServicesStatistic;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

public class APMHomeMsgFragment extends APMFragment {
    private APMUser user;
    private APMProg prog;

    private TextView userNameText;
    private TextView actionText;

    private RelativeLayout gainLayout;
    private View gainView;
    private TextView gainText;

    private ViewGroup topContainer;
    private ViewGroup leftContainer;
    private ViewGroup rightContainer;
    private ViewGroup bottomContainer;

    private TextView discoverGiftsText;
    private TextView gift1Text;
    private TextView gift2Text;
    private TextView gift3Text;

    private APMHomeMsgFragmentListener listener;

    private BubbleAnimator bubbleAnimator;
    private ScrollView scrollView;

    /**
     * Bounds used to place the current bubble; they are rewritten for each bubble inside handler
     * callbacks, so each value applies only to that one bubble.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private APMGenerosity generosity;
    /**
     * Pause in milliseconds between two bubbles.
     */
    private long delay = 0;


    public APMHomeMsgFragment() {
        // The setting is in seconds and is turned into milliseconds, for example 0.25 becomes 250.
        // A zero or negative value falls back to 100 ms, so the bubble loop never spins without
        // sleeping.
        delay = (long) (StickerManager.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_BIG_HOME_MESSAGE_DELAY_PLUS") * 1000);
        if (delay <= 0)
            delay = 100;
    }

    private void hideGainText() {

        gainText.setVisibility(View.INVISIBLE);
    }

    /**
     * Created with no Looper argument while the fragment is being built, so it posts to that
     * thread's looper; the animator threads use it for every view change.
     */
    private Handler handler = new Handler();

    // Restarts the bubble animation thread
    private void restartBubbleAnimator() {
        // Any previous animator is cancelled first, so only one bubble loop keeps producing
        // bubbles.
        if (getActivity() != null && isVisible()) {
            if (bubbleAnimator != null) {
                // cancelLoop only clears a flag; the old thread stops after its current sleep, and
                // anything it already posted may still run.
                bubbleAnimator.cancelLoop();
                bubbleAnimator = null;
            }

            bubbleAnimator = new BubbleAnimator();
            bubbleAnimator.start();
        }
    }

    private TextView createBubbleView() {
        TextView bubbleView = new TextView(getActivity());
        bubbleView.setText("+");
        // Each bubble gets a random size between 30 and 60 sp.
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (Math.random() * 30.0f + 30.0f));
        bubbleView.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_MORE_BACKGROUND"));
        bubbleView.setVisibility(View.INVISIBLE);

        return bubbleView;
    }

    /**
     * Cycles 1 → 2 → 3 → 4 → 1, placing bubbles in the left, right, top and bottom containers in
     * turn.
     */
    private int nextSlot = 1;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (discoverGiftsText != null && discoverGiftsText.getId() == v.getId()) {
            if (listener != null) {
                listener.giftsClicked();
            } else {
                // With no listener, the account screen is shown first and the gifts screen 400 ms
                // later, both with the same slide animation.
                FragmentTransitions.showMyAccountFragment(getContainerFragment(), R.anim.apm_translate_right_1, headerVisible);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransitions.showGiftsFragment(getContainerFragment(), R.anim.apm_translate_right_1, headerVisible);
                    }
                }, 400);
            }

        } else if (gainLayout != null && gainLayout.getId() == v.getId()) {
            if (listener != null) {
                listener.contentGainClicked();
            } else {
                getContainerFragment().closeRequest();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_home_msg, container, false);

        APMServices services = APMServicesPublic.sharedInstance();
        generosity = services.getGenerosity();
        user = services.getUser();
        prog = services.getProg();

        // The display statistic is sent only when the generosity has an ID, with both IDs passed
        // as strings.
        if (generosity.getGenerosityID() != null)
            APMServicesStatistic.statisticGenerosityDisplay(generosity.getGenerosityID() + "", generosity.getTagID() + "", null);

        //Scroll
        scrollView = view.findViewById(R.id.ScrollView);

        //Header
        userNameText = view.findViewById(R.id.TextViewUser);
        actionText = view.findViewById(R.id.TextViewAction);

        gainLayout = view.findViewById(R.id.RelativeLayoutGain);
        gainLayout.setOnClickListener(this);
        gainLayout.setOnTouchListener(this);

        gainView = view.findViewById(R.id.ViewGain);
        gainText = view.findViewById(R.id.TextViewGain);

        //Container more
        topContainer = view.findViewById(R.id.ViewMoreTop);
        leftContainer = view.findViewById(R.id.ViewMoreLeft);
        rightContainer = view.findViewById(R.id.ViewMoreRight);
        bottomContainer = view.findViewById(R.id.ViewMoreBottom);

        //Gift
        discoverGiftsText = view.findViewById(R.id.TextViewDiscoverGifts);
        discoverGiftsText.setOnClickListener(this);
        discoverGiftsText.setOnTouchListener(this);

        gift1Text = view.findViewById(R.id.TextViewGift1);
        gift2Text = view.findViewById(R.id.TextViewGift2);
        gift3Text = view.findViewById(R.id.TextViewGift3);

        //Theme

        BadgeThemeStore.styleBadgeView(view.getContext(), scrollView);
        BadgeThemeStore.styleButtonText(discoverGiftsText);
        BadgeThemeStore.styleHighText(userNameText);

        gift1Text.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        gift2Text.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        gift3Text.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));

        gainText.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_MORE_BACKGROUND"));
        gainText.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT_BUTTON"));

        BadgeThemeStore.applyTextStyle(actionText, "BADGE_BIG_MORE_BACKGROUND", "BADGE_BIG_TEXT_SIZE_HIGH", "BADGE_BIG_FONT_BOLD");

        //Feed data
        if (user.getFirstName() != null)
            userNameText.setText(user.getFirstName() + ",");

        // Starting text; the counter thread overwrites it step by step once the animation runs.
        gainText.setText("+" + generosity.getGenerosityValue());

        if (generosity.getGenerosityMsg() != null)
            actionText.setText(generosity.getGenerosityMsg());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the bubble loop when the screen is paused; onResume starts a new one.
        if (bubbleAnimator != null) {
            bubbleAnimator.cancelLoop();
            bubbleAnimator = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hiding the counter makes it count up from +1 again each time the screen comes back.
        hideGainText();
        restartBubbleAnimator();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title joins the "again" text, the reward value and the program's money name, with
        // spaces between them.
        updateTitle(getResources().getString(R.string.APMAgain) + " " + generosity.getGenerosityValue() + " " + prog.getMoney());
    }

    private class BubbleAnimator extends Thread {
        /**
         * volatile so that a cancelLoop call from the main thread is seen by this background loop.
         */
        private volatile boolean running = true;

        public BubbleAnimator() {

        }

        public void cancelLoop() {
            running = false;
        }

        @Override
        public void run() {
            // The fragment's state is checked only once, at thread start; the bubble loop rechecks
            // it on the UI thread.
            if (getActivity() != null && isVisible()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes bubbles left over from an earlier run. This is posted because
                        // views can only be changed on the UI thread.
                        topContainer.removeAllViews();
                        leftContainer.removeAllViews();
                        rightContainer.removeAllViews();
                        bottomContainer.removeAllViews();
                    }
                });

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // If the loop was cancelled during the 1.5 s pause, the counter is not started.
                if (running) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int count = 1;
                            int max = generosity.getGenerosityValue();
                            while (count <= max) {
                                // The text size grows linearly to 60 sp, using integer division.
                                // With max 20, step 5 gives 60*5/20 = 15 sp and step 20 gives 60
                                // sp. If max is 0 or less the loop never runs, so there is no
                                // division by zero.
                                final int textSize = (60 * count) / max;
                                final String value = "+" + count;
                                count++;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (gainText.getVisibility() != View.VISIBLE) {
                                            gainText.setVisibility(View.VISIBLE);
                                        }

                                        gainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                                        gainText.setText(value);
                                    }
                                });
                                try {
                                    // About 12 ms per step, so a value of 100 takes roughly 1.2 s
                                    // to count up.
                                    Thread.sleep(12);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                    thread.start();
                }

                // Each pass posts one bubble and then sleeps for delay, until cancelLoop clears
                // running.
                while (running) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, because the fragment may have left
                            // the screen while the loop was sleeping.
                            if (getActivity() != null && isVisible()) {
                                final TextView bubble = createBubbleView();
                                if (nextSlot == 1) {
                                    leftContainer.addView(bubble);
                                    nextSlot = 2;
                                } else if (nextSlot == 2) {
                                    rightContainer.addView(bubble);
                                    nextSlot = 3;
                                } else if (nextSlot == 3) {
                                    topContainer.addView(bubble);
                                    nextSlot = 4;
                                } else {
                                    bottomContainer.addView(bubble);
                                    nextSlot = 1;
                                }

                                // Deferred by 1 ms so that it runs in a later message, after
                                // addView, giving the bubble and its container a chance to be
                                // measured before their sizes are read.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        minX = 0;
                                        minY = 0;
                                        // The bubble must stay inside its container. For example,
                                        // a 300 px wide parent and a 40 px bubble give x in [0,
                                        // 260). An unmeasured bubble counts as width 0.
                                        maxX = ((View) bubble.getParent()).getWidth()
                                                - bubble.getWidth();
                                        maxY = ((View) bubble.getParent()).getHeight()
                                                - bubble.getHeight();

                                        int x = (int) ((maxX - minX) * Math.random() + minX);
                                        int y = (int) ((maxY - minY) * Math.random() + minY);

                                        // The bubble is placed by its top and left margins inside
                                        // the container, using RelativeLayout parameters.
                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        params.setMargins(x, y, 0, 0);

                                        bubble.setLayoutParams(params);
                                        bubble.setVisibility(View.VISIBLE);

                                        // The bubble grows from 0 to full size around its centre
                                        // in 400 ms; when that ends, a matching 400 ms shrink
                                        // starts.
                                        Animation bubbleAnimation = new ScaleAnimation(0, 1, 0, 1, bubble.getWidth() / 2, bubble.getHeight() / 2);
                                        bubbleAnimation.setInterpolator(new LinearInterpolator());
                                        bubbleAnimation.setDuration(400);
                                        bubbleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                Animation bubbleAnimation = new ScaleAnimation(1, 0, 1, 0, bubble.getWidth() / 2, bubble.getHeight() / 2);
                                                bubbleAnimation.setInterpolator(new LinearInterpolator());
                                                bubbleAnimation.setDuration(400);
                                                // fillAfter keeps the bubble at scale 0 after
                                                // shrinking, so it does not snap back to full size
                                                // before it is removed.
                                                bubbleAnimation.setFillAfter(true);

                                                bubbleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // The bubble is removed 100 ms after the shrink
                                                        // ends, so each bubble lasts about 900 ms. Because
                                                        // the parent is checked first, a bubble already
                                                        // cleared from its container is skipped.
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (bubble.getParent() != null)
                                                                    ((ViewGroup) bubble.getParent()).removeView(bubble);
                                                            }
                                                        }, 100);
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });

                                                bubble.startAnimation(bubbleAnimation);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        bubble.startAnimation(bubbleAnimation);
                                    }
                                }, 1);

                            }
                        }
                    });

                    try {
                        // Sets how often a bubble is spawned: with a 250 ms delay, up to four
                        // bubbles overlap, since each lives about 900 ms.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Once set, both clickable areas call this listener instead of navigating inside the
     * container.
     */
    public void setListener(APMHomeMsgFragmentListener listener) {
        this.listener = listener;
    }

    public interface APMHomeMsgFragmentListener {
        void contentGainClicked();

        void giftsClicked();
    }
}
