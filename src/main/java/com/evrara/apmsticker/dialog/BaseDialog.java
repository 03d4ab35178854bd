/*
 * Shared base for the popups, plus static helpers that open them. Each helper skips a null or
 * finishing Activity and builds its dialog inside runOnUiThread, so the helpers can be called from
 * any thread. On start, the base looks for two optional views in the subclass's layout.
 * LinearLayoutDismiss closes the dialog when clicked, and LinearLayoutPopup gets a rounded frame
 * from the theme store.
 */
package com.evrara.apmsticker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.configuration.APMTheme;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;
import com.evrara.apmsticker.utils.AnimationHelper;

public class BaseDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

	protected final Activity activity;
	private View dismissView, popupView;

	public BaseDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	/**
	 * Shows only the error text, with no title and a single OK button, and makes it cancelable; a
	 * null activity or null error shows nothing.
	 */
	public static void showError(final Activity activity, final APMException error) {
		// error code -102 is never shown to the user
		if ((activity != null) && (error != null) && (error.errorCode != -102)) {
			showMessage(activity, null, error.errorMessage, true);
		}
	}

	public static void showList(final Activity activity, final String title, final ArrayAdapter adapter, final ListDialog.ItemListener listener, final boolean canceled) {
		if ((activity != null) && (activity.isFinishing() == false)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new ListDialog(activity, R.style.APMThemeScaleDialog, title, adapter, listener, canceled).show();
				}
			});
		}
	}
	
	/**
	 * Two-button variant; the dismiss listener is attached before show, so it also fires when the
	 * dialog is canceled.
	 */
	public static void showDialog(final Activity activity, final String title, final String message, final String leftText, final String rightText, final MessageDialog.ButtonListener listener, final DialogInterface.OnDismissListener dismissListener, final boolean canceled) {
		if ((activity != null) && (activity.isFinishing() == false)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					MessageDialog dialog = new MessageDialog(activity, R.style.APMThemeScaleDialog, title, message, leftText, rightText, listener, canceled);
					dialog.setLayoutId(R.layout.apm_d_alert);
					dialog.setOnDismissListener(dismissListener);
					dialog.show();
				}
			});
		}
	}

	public static void showMessage(final Activity activity, final String title, final String message, final boolean canceled) {
		if ((activity != null) && (activity.isFinishing() == false)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// rightText and listener are null here, so only the OK button shows, and a tap
					// on it just dismisses.
					MessageDialog dialog = new MessageDialog(activity, R.style.APMThemeScaleDialog, title, message, activity.getString(R.string.APMOk), null, null, canceled);
					dialog.setLayoutId(R.layout.apm_d_alert);
					dialog.show();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks from the dismiss view close the dialog here; MessageDialog forwards clicks
		// it does not recognise to this method.
		if (v.getId() == dismissView.getId()) {
			dismiss();
		}
	}

	@Override
	protected void onStart() {
		// onStart runs after the subclass's onCreate has set the content view, so the lookups
		// below see that layout; a layout without these ids skips that step.
		super.onStart();

		// Dismissor
		dismissView = findViewById(R.id.LinearLayoutDismiss);
		if (dismissView != null) {
			dismissView.setOnClickListener(this);
		}
		
		popupView = findViewById(R.id.LinearLayoutPopup);
		if (popupView != null) {
			BadgeThemeStore themeStore = StickerManager.sharedInstanceBadgeManagerPrivate();
			ApmUtils.setUniformRoundedBackground(popupView, themeStore.getInt(APMTheme.APM_THEME_BADGE_BIG_WIDTH_STROKE), 
					themeStore.getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR), 
					themeStore.getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER), 
					themeStore.getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the click listener still gets the tap
		// after the press animation.
		if ((v != null) && (event.getAction() == MotionEvent.ACTION_DOWN)) {
			AnimationHelper.showWithAlpha(v);
		}
		return false;
	}

}
