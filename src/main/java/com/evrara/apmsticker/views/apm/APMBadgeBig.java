/*
 * Shows a rounded badge panel that grows from its current position and size into a centred box
 * clamped to the screen, and shrinks back. expand records the current FrameLayout margins and
 * size, computes the target box and hands both, as differences, to an animator. collapse reuses
 * the values stored by the last expand, so it expects expand to have run first. On HONEYCOMB and
 * later ViewAnimations runs the animation; older devices use the worker-thread animators here.
 * Both paths report the end through the optional listener's onAnimationEnd.
 */
package com.evrara.apmsticker.views.apm;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.animation.ViewAnimations;
import com.evrara.apmsticker.sdk.StickerManager;

public class APMBadgeBig extends RelativeLayout {

	/**
	 * Stroke width from the badge manager, set by expand for all four sides and returned by the
	 * getPadding...AtEnd getters; it is 0 until expand runs.
	 */
	private int endPaddingBottom;
	private int endPaddingLeft;
	private int endPaddingRight;
	private int endPaddingTop;
	private int horizontalMargin;
	private int originalHeight;
	/**
	 * The original values hold the layout params read at the start of expand; collapse animates
	 * back to them.
	 */
	private int originalLeftMargin;
	private int originalTopMargin;
	private int originalWidth;

	private Point screenSize;
	/**
	 * The target box computed by expand and read again by collapse, so a collapse before any
	 * expand sees 0 for each.
	 */
	private int targetHeight;
	private int targetLeft;
	private int targetTop;
	private int targetWidth;

	/**
	 * Status bar height; it shrinks the usable height and moves the centred box down by half its
	 * value.
	 */
	private int topInset;
	private int verticalMargin;
	/**
	 * Created in init on the thread that builds the view; the fallback animators post every frame
	 * and the end callback to it.
	 */
	private Handler animationHandler;  
	
	public APMBadgeBig(Context context) {
		super(context);
		init(context);
	}

	public APMBadgeBig(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public APMBadgeBig(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// In edit mode none of these fields are set, so the animations only work on a view built
		// at runtime.
		if (!this.isInEditMode()) {
			this.animationHandler = new Handler();
			
			// StickerManager must already hold an activity here, because the status bar height is
			// read from it.
			topInset = ApmUtils.getStatusBarHeight(StickerManager.sharedInstancePrivate(this.getContext()).m_activity);
			this.screenSize = ApmUtils.getScreenSize(context);
			this.horizontalMargin = this.getResources().getDimensionPixelSize(R.dimen.DIP15);
			this.verticalMargin = this.getResources().getDimensionPixelSize(R.dimen.DIP30);
		}
	}
	
	// Fallback for older devices: steps the fraction on a worker thread and posts each frame's params and relayout
	private void animateCollapse(final View view, final int fromWidth, final int fromHeight, 
			final int fromLeft, final int fromTop, final int widthDifference, 
			final int heightDifference, final int leftDifference, final int topDifference, 
			final APMAnimationListener listener) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The view's params must be FrameLayout.LayoutParams, or this cast throws on the
				// worker thread.
				final FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
				// The fraction falls from 1 towards 0 by 0.04 every 25 ms; since size = from -
				// difference * fraction, the first frame shows the target box and the last the
				// original one.
				float currentFraction = 1.0F;
				boolean animating = true;
				while (animating) {
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						// An interruption only cuts that frame's wait short; the loop keeps going.
						e.printStackTrace();
					}
					// The casts truncate toward zero, e.g. a difference of -301 at fraction 0.5
					// gives -150.
					final int deltaWidth = (int) (widthDifference * currentFraction);
					final int deltaHeight = (int) (heightDifference * currentFraction);
					final int deltaLeft = (int) (leftDifference * currentFraction);
					final int deltaTop = (int) (topDifference * currentFraction);
					// The params are set on the handler's thread, the one that lays the view out.
					animationHandler.post(new Runnable() {

						@Override
						public void run() {
							lParams.width = fromWidth - deltaWidth;
							lParams.height = fromHeight - deltaHeight;
							lParams.leftMargin = fromLeft - deltaLeft;
							lParams.topMargin = fromTop - deltaTop;
							view.requestLayout();
						}

					});
					if (currentFraction <= 0.0F) {
						animating = false;
					} else {
						currentFraction += -0.04F;
					}
				}
				// Posted after every frame post, so the handler runs it only once each frame's
				// params are applied.
				animationHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onAnimationEnd();
						}
					}

				});

			}
		}).start();
	}
	
	// Fallback for older devices: steps the fraction on a worker thread and posts each frame's params and relayout
	private void animateExpand(final View view, final int fromWidth, final int fromHeight, 
			final int fromLeft, final int fromTop, final int widthDifference, 
			final int heightDifference, final int leftDifference, final int topDifference, 
			final APMAnimationListener listener) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				final FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
				// The fraction rises from 0; the first frame keeps the original box and the last
				// reaches the target, because from - (from - target) = target.
				float currentFraction = 0.0F;
				boolean animating = true;
				while (animating) {
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					final int deltaWidth = (int) (widthDifference * currentFraction);
					final int deltaHeight = (int) (heightDifference * currentFraction);
					final int deltaLeft = (int) (leftDifference * currentFraction);
					final int deltaTop = (int) (topDifference * currentFraction);
					// The params are set on the handler's thread, the one that lays the view out.
					animationHandler.post(new Runnable() {

						@Override
						public void run() {
							lParams.width = fromWidth - deltaWidth;
							lParams.height = fromHeight - deltaHeight;
							lParams.leftMargin = fromLeft - deltaLeft;
							lParams.topMargin = fromTop - deltaTop;
							view.requestLayout();
						}

					});
					if (currentFraction >= 1.0F) {
						animating = false;
					} else {
						currentFraction += 0.04F;
					}
				}
				animationHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onAnimationEnd();
						}
					}

				});

			}
		}).start();
	}

	public void collapse(APMAnimationListener listener) {
		// The differences come only from values stored by the last expand; the current layout
		// params are not read.
		int widthDifference = originalWidth - targetWidth;
		int heightDifference = originalHeight - targetHeight;
		int leftDifference = originalLeftMargin - targetLeft;
		int topDifference = originalTopMargin - targetTop;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ViewAnimations.animateCollapse(this, originalWidth, originalHeight, 
					originalLeftMargin, originalTopMargin, widthDifference, heightDifference, 
					leftDifference, topDifference, listener);
		} else {
			this.animateCollapse(this, originalWidth, originalHeight, 
					originalLeftMargin, originalTopMargin, widthDifference, heightDifference, 
					leftDifference, topDifference, listener);
		}
	}

	public void expand(APMAnimationListener listener) {
		// Captures the current box so collapse can return to it.
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) this.getLayoutParams();
		this.originalLeftMargin = lParams.leftMargin;
		this.originalTopMargin = lParams.topMargin;
		this.originalWidth = lParams.width;
		this.originalHeight = lParams.height;

		// The same stroke width serves as the end padding on every side.
		this.endPaddingLeft = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_WIDTH_STROKE");          
		this.endPaddingTop = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_WIDTH_STROKE");          
		this.endPaddingRight = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_WIDTH_STROKE");          
		this.endPaddingBottom = StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_WIDTH_STROKE");          
		
		this.targetWidth = this.getResources().getDimensionPixelSize(R.dimen.DIP320);
		this.targetHeight = this.getResources().getDimensionPixelSize(R.dimen.DIP568);
		
		// Clamps the target so the margin stays free, e.g. a 720 px wide screen with a 30 px
		// margin allows at most 690 px.
		if (this.targetWidth > this.screenSize.x - this.horizontalMargin) 
		{
			this.targetWidth = this.screenSize.x - this.horizontalMargin;
		} 
		
		if (this.targetHeight > this.screenSize.y - this.verticalMargin - this.topInset) 
		{
			this.targetHeight = this.screenSize.y - this.verticalMargin - this.topInset;
		}
		
		// Centres the box and moves its top down by half the inset, e.g. screen height 1280,
		// target height 1136 and inset 50 give 640 - 568 + 25 = 97.
		targetLeft = (this.screenSize.x / 2) - (this.targetWidth / 2);
		targetTop = (this.screenSize.y / 2) - (this.targetHeight / 2) + this.topInset/2;
		
		// A positive difference means that value shrinks; the animators subtract difference times
		// fraction from the original values.
		int widthDifference = originalWidth - targetWidth;
		int heightDifference = originalHeight - targetHeight;
		int leftDifference = originalLeftMargin - targetLeft;
		int topDifference = originalTopMargin - targetTop;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ViewAnimations.animateExpand(this, originalWidth, originalHeight, 
					originalLeftMargin, originalTopMargin, widthDifference, heightDifference, 
					leftDifference, topDifference, listener);
		} else {
			this.animateExpand(this, originalWidth, originalHeight, 
					originalLeftMargin, originalTopMargin, widthDifference, heightDifference, 
					leftDifference, topDifference, listener);			
		}
	}

	/**
	 * Each of these getters returns 0 until expand has run.
	 */
	public int getPaddingBottomAtEnd() {
		return this.endPaddingBottom;
	}

	public int getPaddingLeftAtEnd() {
		return this.endPaddingLeft;
	}

	public int getPaddingRightAtEnd() {
		return this.endPaddingRight;
	}

	public int getPaddingTopAtEnd() {
		return this.endPaddingTop;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The background uses the badge manager's stroke width, border colour, corner radius and
		// background colour.
		if (!this.isInEditMode()) {
			ApmUtils.setUniformRoundedBackground(this, 
					StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_WIDTH_STROKE"), 
					StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), 
					StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), 
					StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));

		}
	}
	
}
