/*
 * A FrameLayout subclass that only forwards its three constructors, so its children are laid out
 * with FrameLayout.LayoutParams.
 */
package com.evrara.apmsticker.views.apm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class APMBadgeLayout extends FrameLayout {

	public APMBadgeLayout(Context context) {
		super(context);
	}

	public APMBadgeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public APMBadgeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
