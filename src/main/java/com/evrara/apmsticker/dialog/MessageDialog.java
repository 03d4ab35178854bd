/*
 * Popup with an optional title, an optional message and up to two buttons. The constructor stores
 * the texts and listener. onCreate inflates the chosen layout, styles each view from the theme,
 * and hides each part whose text is null or empty. A button click calls the matching listener
 * method and then dismisses; other clicks fall through to BaseDialog.
 */
package com.evrara.apmsticker.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrara.apmsticker.R;
import com.evrara.apmsticker.configuration.APMTheme;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.views.TextViewFit;

public class MessageDialog extends BaseDialog implements View.OnClickListener {
	
	public interface ButtonListener {
		void onLeftButtonClick(final BaseDialog dialog);
		void onRightButtonClick(final BaseDialog dialog);
	}

	private TextView titleView, messageView;
	private TextViewFit leftButton, rightButton;
	private String title, message, leftText, rightText;
	private ButtonListener listener;
	/**
	 * -1 means no layout was chosen; onCreate then falls back to apm_d_alert.
	 */
	private int layoutId = -1;

	public MessageDialog(Activity activity, int theme, String title, String message, String leftText, String rightText, ButtonListener listener, boolean canceled) {
		super(activity, theme);
		initFields(title, message, leftText, rightText, listener, canceled);
	}

	private void initFields(String title, String message, String leftText, String rightText, ButtonListener listener, boolean canceled) {
		this.listener = listener;

		this.title = title;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;

		setCancelable(canceled);
	}

	/**
	 * Takes effect only if called before the first show, since onCreate reads it once.
	 */
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it can still act on the showing dialog; the early
		// return stops a second dismiss after BaseDialog's own.
		if (v.getId() == leftButton.getId()) {
			if (listener != null) {
				listener.onLeftButtonClick(this);
			}
		}
		else if (v.getId() == rightButton.getId()) {
			if (listener != null) {
				listener.onRightButtonClick(this);
			}
		}
		else {
			super.onClick(v);
			return;
		}

		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView((layoutId == -1)? R.layout.apm_d_alert : layoutId);

		// All four lookups assume the layout defines these ids, so a custom layoutId must keep
		// them.
		titleView = findViewById(R.id.TextViewTitle);
		messageView = findViewById(R.id.TextViewMessage);
		leftButton = findViewById(R.id.ButtonLeft);
		rightButton = findViewById(R.id.ButtonRight);
		
		BadgeThemeStore.applyTextStyle(titleView, 
				APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, 
				APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HEADER, 
				APMTheme.APM_THEME_BADGE_BIG_FONT_HEADER);
		
		if ((title != null) && (title.equals("") == false)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		else {
			titleView.setVisibility(View.GONE);
		}
		
		BadgeThemeStore.styleHighText(messageView);
		if ((message != null) && (message.equals("") == false)) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
		else {
			messageView.setVisibility(View.GONE);
		}
		
		BadgeThemeStore.styleButtonText(leftButton);
		if ((leftText != null) && (leftText.equals("") == false)) {
			// TextViewFit gets the pixel sizes of the SP22 and SP10 dimens as its text size
			// bounds; click and touch listeners are attached only to visible buttons.
			leftButton.setMaxTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.SP22));
			leftButton.setMinTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.SP10));
			leftButton.setText(leftText);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(this);
			leftButton.setOnTouchListener(this);
		}
		else {
			leftButton.setVisibility(View.GONE);
		}
		
		BadgeThemeStore.styleButtonText(rightButton);
		// Example: showMessage passes null here, so the right button is GONE and the OK text lands
		// on the left button.
		if ((rightText != null) && (rightText.equals("") == false)) {
			rightButton.setMaxTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.SP22));
			rightButton.setMinTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.SP10));
			rightButton.setText(rightText);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
			rightButton.setOnTouchListener(this);
		}
		else {
			rightButton.setVisibility(View.GONE);
		}
	}
}
