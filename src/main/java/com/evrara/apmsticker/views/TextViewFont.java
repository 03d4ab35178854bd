/*
 * TextView that sets its font from the apm_font_text attribute of the TextViewFont styleable,
 * using ApmUtils.
 */
package com.evrara.apmsticker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;

/**
 * TextView whose font is taken from the apm_font_text attribute
 */

public class TextViewFont extends TextView {

    /**
     * Created without attributes, so no font is applied and the default typeface stays.
     */
    public TextViewFont(final Context context) {
        super(context);
    }

    public TextViewFont(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // The font is applied after super, so it replaces any typeface set by the XML style or
        // text appearance.
        ApmUtils.applyFontFromAttributes(this, context, attrs, R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);
    }

    public TextViewFont(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        ApmUtils.applyFontFromAttributes(this, context, attrs, R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);
    }

    /**
     * This four-argument TextView constructor only exists from API level 21.
     */
    public TextViewFont(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ApmUtils.applyFontFromAttributes(this, context, attrs, R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);
    }
}
