/*
 * Exposes the layout's x position as a fraction of its width, through ViewAnimations on HONEYCOMB
 * and later; older platforms read 0 and ignore writes.
 */
package com.evrara.apmsticker.views.layout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evrara.apmsticker.animation.ViewAnimations;

public class APMLinearLayout extends LinearLayout {

	public APMLinearLayout(Context context) {
		super(context);
	}

	public APMLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public float getXFraction() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return ViewAnimations.getX(this) / this.getWidth();
		}
		return 0.0F;
	  }

	public void setXFraction(float xFraction) {
		int width = this.getWidth();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// When the width is 0, before layout, x goes to -9999; otherwise, e.g. width 400 and
			// fraction -1 give x -400.
			ViewAnimations.setX(this, (width > 0) ? (xFraction * width) : -9999.0F);
		}
	}

}
