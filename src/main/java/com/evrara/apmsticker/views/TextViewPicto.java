/*
 * TextView whose typeface is always the apm_appsmiles font from raw resources, whatever typeface
 * is requested.
 */
package com.evrara.apmsticker.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;

/**
 * TextView that always uses the apm_appsmiles picto font
 */

public class TextViewPicto extends TextView {

    public TextViewPicto(final Context context) {
        super(context);
    }

    public TextViewPicto(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPicto(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewPicto(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The typeface passed in by a style, layout or caller is ignored, and the font is loaded
     * through ApmUtils.getTypeface with this view's context.
     */
    @Override
    public void setTypeface(final Typeface tf) {
        super.setTypeface(ApmUtils.getTypeface(getContext(), R.raw.apm_appsmiles));
    }
}
