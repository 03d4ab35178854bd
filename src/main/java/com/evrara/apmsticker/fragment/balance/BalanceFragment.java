/*
 * Shows the user's balance and a progress bar whose colored fill stands for that balance on a
 * scale where 500 fills the bar, and pulses each gift label the balance has reached. onCreateView
 * binds and themes the views from StickerManager values and writes the balance texts. onResume
 * resets the bar and starts a worker thread, and onPause stops it. The worker thread only sleeps
 * and posts runnables to the handler, so every view change happens on the handler's thread, which
 * is the same thread that runs the lifecycle methods.
 */
package com.evrara.apmsticker.fragment.balance;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.animation.ViewAnimations;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

public class BalanceFragment extends Fragment {

	/**
	 * Created with no Looper, so it posts to the thread that built the fragment; the worker thread
	 * and animateGift both route view work through it.
	 */
	private Handler handler = new Handler();
	private View progressBarContainer;
	private View progressBar;
	private View colorBar;
	private View backgroundBar;
	private TextView gift1Text;
	private TextView gift2Text;
	private TextView gift3Text;
	private TextView balanceText;
	private TextView soldeOutText;

	// Shows the progress bar, then refreshes the balance animation every 3.5 s until stopped.
	private class BalanceAnimationThread extends Thread {

		/**
		 * Timeline: wait 500 ms, fade in the container, wait 1000 ms, then replay the fill every
		 * 3.5 s. The activity is checked only once here, and running is checked before the fade-in
		 * and before each loop pass.
		 */
		@Override
		public void run() {
			if (BalanceFragment.this.getActivity() != null) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupt is only printed and does not end the thread; stopping relies on
					// the running flag.
					e.printStackTrace();
				}
				if (running) {
					handler.post(new Runnable() {

						@Override
						public void run() {

							APMAnimationsUtils.animateShowWithAlpha(progressBarContainer, true,
									500L, null);

						}
					});
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				while (running) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// A posted runnable can run after the fragment has lost its activity,
							// so it does nothing then.
							if (BalanceFragment.this.getActivity() != null) {

								// Réinitialiser les couleurs des textes des
								// cadeaux
								gift1Text.setTextColor(ApmUtils.withAlpha(StickerManager
										.sharedInstanceBadgeManagerPrivate().getInt(
												"BADGE_BIG_BORDER_COLOR"), 79));
								gift2Text.setTextColor(ApmUtils.withAlpha(StickerManager
										.sharedInstanceBadgeManagerPrivate().getInt(
												"BADGE_BIG_BORDER_COLOR"), 79));
								gift3Text.setTextColor(ApmUtils.withAlpha(StickerManager
										.sharedInstanceBadgeManagerPrivate().getInt(
												"BADGE_BIG_BORDER_COLOR"), 79));

								colorBar.invalidate();
								progressBar.requestLayout();

								if (APMServicesPublic.sharedInstance().getUser() != null) {
									// Shrinks the fill to 1 pixel so that each cycle replays the
									// fill from almost empty.
									colorBar.getLayoutParams().width = 1;
									colorBar.requestLayout();

									// Before the first layout pass the width is 0, so the cycle is
									// skipped; this also keeps the divisions below from dividing
									// by zero.
									int width = progressBar.getWidth();

									if (width > 0) {

										int soldeAppsmiles = APMServicesPublic.sharedInstance()
												.getUser().getUserBalance();

										// A full bar stands for a balance of 500
										int coloredWidth = soldeAppsmiles * width / 500;

										// Example: with width 300 and balance 250 the fill is 150;
										// with balance 800 it is 480, which is clamped to 300; a
										// negative balance gives 0.
										if (coloredWidth > width) {
											coloredWidth = width;
										} else if (coloredWidth < 0) {
											coloredWidth = 0;
										}

										// The fill moves at 2000 ms per full bar width, so a fill
										// of 150 of 300 pixels takes 1000 ms. A zero fill gives 0,
										// and then neither the bar nor any gift is animated.
										long animationDuration = 2000 * coloredWidth / width;
										if (animationDuration > 0) {
											// The label's goal is its right edge, measured from
											// the left of the bar. Example: width 300 and
											// rightMargin 60 give a goal of 240 and a balance
											// threshold of 240*500/300 = 400, so a balance of 250
											// does not pulse this label.
											final int gift1Goal = progressBar.getWidth()
													- ((RelativeLayout.LayoutParams) gift1Text.getLayoutParams()).rightMargin;
											if (soldeAppsmiles >= gift1Goal * 500
													/ progressBar.getWidth()) {
												// This is the moment the fill passes the label:
												// 2000*240/300 = 1600 ms, so the pulse starts as the
												// fill reaches it.
												long timeToAnimate = 2000 * gift1Goal / width;
												animateGift(gift1Text, timeToAnimate);
											}

											final int gift2Goal = progressBar.getWidth()
													- ((RelativeLayout.LayoutParams) gift2Text.getLayoutParams()).rightMargin;
											if (soldeAppsmiles >= gift2Goal * 500
													/ progressBar.getWidth()) {
												long timeToAnimate = 2000 * gift2Goal / width;
												animateGift(gift2Text, timeToAnimate);
											}

											final int gift3Goal = progressBar.getWidth()
													- ((RelativeLayout.LayoutParams) gift3Text.getLayoutParams()).rightMargin;
											if (soldeAppsmiles >= gift3Goal * 500
													/ progressBar.getWidth()) {
												long timeToAnimate = 2000 * gift3Goal / width;
												animateGift(gift3Text, timeToAnimate);
											}


											// On API 11 and later the fill is animated as a
											// fraction of the background bar; on older versions
											// the fill width is set at once, with no animation.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
												ViewAnimations.animateWidth(backgroundBar,
														colorBar,
														(float) coloredWidth / width,
														animationDuration, true);
											} else {
												colorBar.getLayoutParams().width = coloredWidth;
												colorBar.requestLayout();
											}
										}
									}
								}
							}
						}
					});
					try {
						Thread.sleep(3500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Volatile so the worker thread sees a false written by onPause or startAnimationThread on
		 * the other thread.
		 */
		private volatile boolean running = true;

		/**
		 * The loop ends only after its current sleep, and runnables that were already posted still
		 * run.
		 */
		public void stopRunning() {
			running = false;
		}
	}

	/**
	 * Returns the gift labels to the border color with alpha 79, empties the fill and hides the
	 * container, so the thread's fade-in and fill start from a blank state.
	 */
	private void resetProgress() {
		gift1Text.setTextColor(ApmUtils.withAlpha(StickerManager
				.sharedInstanceBadgeManagerPrivate().getInt(
						"BADGE_BIG_BORDER_COLOR"), 79));
		gift2Text.setTextColor(ApmUtils.withAlpha(StickerManager
				.sharedInstanceBadgeManagerPrivate().getInt(
						"BADGE_BIG_BORDER_COLOR"), 79));
		gift3Text.setTextColor(ApmUtils.withAlpha(StickerManager
				.sharedInstanceBadgeManagerPrivate().getInt(
						"BADGE_BIG_BORDER_COLOR"), 79));

		colorBar.getLayoutParams().width = 0;
		colorBar.requestLayout();
		progressBarContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * After timeToAnimate ms, scales the label from 1 to 1.5 about its centre over 200 ms and back
	 * once. When the pulse starts, the label gets the full border color, which marks the gift as
	 * reached until the next reset.
	 */
	private void animateGift(final TextView textView, long timeToAnimate) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(BalanceFragment.this.getActivity() == null) return;
				ScaleAnimation animation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setRepeatMode(Animation.REVERSE);
				animation.setRepeatCount(1);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(200L);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						textView.setTextColor(StickerManager
								.sharedInstanceBadgeManagerPrivate().getInt(
										"BADGE_BIG_BORDER_COLOR"));
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

					}
				});
				textView.startAnimation(animation);
			}
		}, timeToAnimate);

	}

	private BalanceAnimationThread animationThread;

	/**
	 * Stops any earlier thread first so only one loop posts updates. If there is no activity, no
	 * thread is started and the field keeps its old value.
	 */
	private void startAnimationThread() {
		if (this.getActivity() != null) {
			if (animationThread != null) {
				animationThread.stopRunning();
				animationThread = null;
			}
			animationThread = new BalanceAnimationThread();
			animationThread.start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apm_f_balance, container, false);
		progressBarContainer = view
				.findViewById(R.id.RelativeLayoutProgressBarAppsmiles);
		progressBar = view.findViewById(R.id.ProgressBarAppsMiles);
		colorBar = view.findViewById(R.id.Color1);
		backgroundBar = view.findViewById(R.id.ImageViewBackgroundBar);
		gift1Text = view.findViewById(R.id.TextViewGift1);
		gift2Text = view.findViewById(R.id.TextViewGift2);
		gift3Text = view.findViewById(R.id.TextViewGift3);
		balanceText = view.findViewById(R.id.TextViewSolde);
		soldeOutText = view.findViewById(R.id.TextViewSoldeOut);

		// The fill has no border, and its corner radius is half the theme's button radius.
		ApmUtils.setUniformRoundedBackground(colorBar, 0, 0, StickerManager
						.sharedInstanceBadgeManagerPrivate().getInt(
								"BADGE_BIG_BUTTON_RADIUS_CORNER")
						/ 2,
				StickerManager.sharedInstanceBadgeManagerPrivate().getInt(
						"BADGE_BIG_WIN_BACKGROUND"));

		// The background bar has a 1-dip border in the default text color, the same halved radius
		// and a transparent fill.
		ApmUtils.setUniformRoundedBackground(
				backgroundBar,
				getResources().getDimensionPixelSize(R.dimen.DIP1),
				StickerManager.sharedInstanceBadgeManagerPrivate().getInt(
						"BADGE_BIG_DEFAULT_TEXT_COLOR"),
				StickerManager.sharedInstanceBadgeManagerPrivate().getInt(
								"BADGE_BIG_BUTTON_RADIUS_CORNER") / 2,
				getResources().getColor(android.R.color.transparent));


		gift1Text.setTextColor(ApmUtils
				.withAlpha(
						StickerManager.sharedInstanceBadgeManagerPrivate()
								.getInt("BADGE_BIG_BORDER_COLOR"),
						79));
		gift2Text.setTextColor(ApmUtils
				.withAlpha(
						StickerManager.sharedInstanceBadgeManagerPrivate()
								.getInt("BADGE_BIG_BORDER_COLOR"),
						79));
		gift3Text.setTextColor(ApmUtils
				.withAlpha(
						StickerManager.sharedInstanceBadgeManagerPrivate()
								.getInt("BADGE_BIG_BORDER_COLOR"),
						79));

		BadgeThemeStore.styleMediumText(balanceText);
		BadgeThemeStore.styleSmallText(soldeOutText);

		APMUser user = APMServicesPublic.sharedInstance().getUser();

		// The format gets the balance as a string and the program's money value.
		balanceText.setText(String.format(
				getResources().getString(R.string.APMBalance),
				"" + user.getUserBalance(),APMServicesPublic.sharedInstance().getProg().getMoney()));

		// The expiring amount is shown only when it is set and positive. INVISIBLE, unlike GONE,
		// keeps the text's space in the layout.
		if (user.getUserObsoleteBalance() != null
				&& user.getUserObsoleteBalance() > 0) {
			soldeOutText.setVisibility(View.VISIBLE);
			soldeOutText
					.setText(String.format(getResources().getString(
							R.string.APMBalanceExpire),
							"" + user.getUserObsoleteBalance()));
		} else {
			soldeOutText.setVisibility(View.INVISIBLE);
			soldeOutText.setText("");
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the loop when the fragment leaves the foreground; a runnable that is already
		// posted is still guarded by its own activity check.
		if (animationThread != null) {
			animationThread.stopRunning();
			animationThread = null;
		}
	}

	@Override
	public void onResume() {
		// Resetting before starting means each resume replays the fade-in and fill from an empty
		// bar.
		super.onResume();
		resetProgress();
		startAnimationThread();
	}
}
