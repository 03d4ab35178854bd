/*
 * Base for the screens shown inside an APMContainerFragment. It supplies a shared header with a
 * title, a back button and an animated progress bar, plus press feedback and back navigation.
 * super.onViewCreated binds the header, so subclasses must call it before updateTitle,
 * showProgress or hideProgress can affect anything. showHeader and forceShowBack only take effect
 * if called before that point, because visibility is applied only there.
 * getPageAndPushAboutFragment fetches pages, puts the program info message first and pushes an
 * About screen onto the container.
 */
package com.evrara.apmsticker.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMPage;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.page.APMPageListener;
import com.evrara.apmservices.sdk.page.APMServicesPage;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.utils.AnimationHelper;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

public abstract class APMFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	private View headerView;
	private TextView titleView;
	private TextView backButton;
	private ProgressBar progressBar;
	
	/**
	 * Also passed on to the About screen so that it matches this screen's header setting.
	 */
	protected boolean headerVisible = true;
	private boolean forceBackVisible = false;
	/**
	 * Already false once onResume returns, so a subclass must read it before calling
	 * super.onResume to detect the first resume.
	 */
	protected boolean firstResume = true;
	
	private OnBackPressedListener backPressedListener;
	
	/*
	 * -- private
	 */
	
	private void updateHeaderVisibility() {
		if (headerView != null) {
			headerView.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	private void updateBackButtonVisibility() {
		if (backButton != null) {
			if (forceBackVisible) {
				backButton.setVisibility(View.VISIBLE);
				return;
			}
			APMContainerFragment containerFragment = getContainerFragment();
			if (containerFragment != null) {
				// The back button is hidden while this is the only screen in the container; with
				// no container the layout's own visibility is kept.
				if (containerFragment.getSize() <= 1) {
					backButton.setVisibility(View.GONE);
				} else {
					backButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/*
	 * -- public
	 */
	
	protected boolean isActivityAttached() {
		return getActivity() != null;
	}
	
	public void forceShowBack(boolean forceBackVisible) {
		this.forceBackVisible = forceBackVisible;
	}
	
	/**
	 * Walks up through nested APMFragment parents until it reaches a container; it returns null if
	 * the chain ends or meets any other fragment type.
	 */
	public APMContainerFragment getContainerFragment() {
		Fragment parent = getParentFragment();
		if (parent != null) {
			if (parent instanceof APMContainerFragment) {
				return (APMContainerFragment) parent;
			} else if (parent instanceof APMFragment) {
				return ((APMFragment) parent).getContainerFragment();
			}
		}
		return null;
	}
	
	public void getPageAndPushAboutFragment(int position) {
		if (getActivity() != null && getActivity().isFinishing() == false) {
			showProgress();
			APMServicesPage.page(position, new APMPageListener() {
				@Override
				public void pageSuccess(APMPages pages) {
					if (isActivityAttached() && isVisible()) {
						hideProgress();
						// -- add prog text
						if (APMServicesPublic.sharedInstance().getProg() != null && APMServicesPublic.sharedInstance().getProg().getProgInfoMsg() != null) {
							APMPage page = new APMPage();
							page.setContent(APMServicesPublic.sharedInstance().getProg().getProgInfoMsg());
							page.setLabel(getResources().getString(R.string.APMMore2));
							pages.add(0, page);
						}
						// Checked again because the activity may have started finishing while the
						// request was running.
						if (getActivity() != null && getActivity().isFinishing() == false) {
							FragmentTransitions.showAboutFragment(getContainerFragment(), pages, headerVisible);
						}
					}
				}
				@Override
				public void failure(APMException ex) {
					if (isActivityAttached() && isVisible()) {
						hideProgress();
						BaseDialog.showError(getActivity(), ex);
					}
				}
			});
		}
	}
	
	public void hideProgress() {
		if (progressBar != null && getActivity() != null) {
			// Already-hidden bars are skipped; the bar ends INVISIBLE rather than GONE, so it
			// keeps its layout space.
			if (progressBar.getVisibility() != View.INVISIBLE) {
				AnimationHelper.slideInFromLeft(getActivity(), progressBar, new APMAnimationListener() {
					@Override
					public void onAnimationEnd() {
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	}
	
	public void initTitle(View view) {
		titleView = view.findViewById(R.id.TextViewTitle);
		if (titleView != null) {
			BadgeThemeStore.styleTitleText(titleView);
		}
	}
	
	public abstract boolean onBackPressed();
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled here; a listener set through setOnBackPressedListener
		// overrides the default, which asks only the direct parent container to go back.
		if (backButton != null) {
			if (v.getId() == backButton.getId()) {
				if (backPressedListener != null) {
					backPressedListener.apmOnBackPressed();
				} else {
					Fragment parent = getParentFragment();
					if (parent != null && parent instanceof APMContainerFragment) {
						((APMContainerFragment) parent).onBackPressed();
					}
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		firstResume = false;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent me) {
		if (view != null) {
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				AnimationHelper.showWithAlpha(view);
			}
		}
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// fade.
		return false;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		headerView = view.findViewById(R.id.APMViewHeader);
		initTitle(view);
		backButton = view.findViewById(R.id.ImageViewBack);
		if (backButton != null) {
			backButton.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
			backButton.setOnClickListener(this);
			backButton.setOnTouchListener(this);
		}
		progressBar = view.findViewById(R.id.SubHeaderProgressBar);
		if (progressBar != null) {
			// mutate() gives this bar its own drawable state, so the tint does not spread to other
			// bars that share the drawable.
			progressBar.getIndeterminateDrawable().mutate().setColorFilter(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"), PorterDuff.Mode.SRC_IN);
		}
		updateBackButtonVisibility();
		updateHeaderVisibility();
	}
	
	public void setOnBackPressedListener(OnBackPressedListener backPressedListener) {
		this.backPressedListener = backPressedListener;
	}
	
	public void showHeader(boolean header) {
		headerVisible = header;
	}
	
	public void showProgress() {
		if (progressBar != null && getActivity() != null) {
			// Skipped when the bar is already visible, so repeated calls do not restart the
			// animation.
			if (progressBar.getVisibility() != View.VISIBLE) {
				AnimationHelper.slideInFromRight(getActivity(), progressBar, null);
			}
		}
	}
	
	public void updateTitle(String title) {
		if (titleView != null) {
			titleView.setText(title != null ? title : "");
		}
	}
	
	public interface OnBackPressedListener {
		public void apmOnBackPressed();
	}
}
