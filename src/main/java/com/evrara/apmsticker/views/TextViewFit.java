package com.evrara.apmsticker.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;

/**
 * TextView that shrinks its text size until a single line fits the width. It never goes above the
 * size it had at construction or below minTextSize.
 */
public class TextViewFit extends TextView {

    //region DEFAULT VALUES
    private static final float DEFAULT_MIN_TEXT_SIZE = 8;
    /**
     * The search stops once the size interval is narrower than this many pixels.
     */
    private static final float DEFAULT_PRECISION = 0.5f;
    //endregion

    //region MEMBER VARIABLES
    /** Paint instance used to measure text */
    private Paint paint;
    /** Minimum size for the text, in pixels */
    private float minTextSize;

    /**
     * Maximum text size in pixels. It starts as the size the view had when constructed.
     */
    private float maxTextSize;
    /** Precision to get the best matching text size */
    private float precision;
    //endregion

    //region CONSTRUCTORS
    public TextViewFit(final Context context) {
        super(context);
        initDefaults();
    }

    public TextViewFit(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ApmUtils.applyFontFromAttributes(this, context, attrs, R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);
        initDefaults();
    }

    public TextViewFit(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ApmUtils.applyFontFromAttributes(this, context, attrs, R.styleable.TextViewFont, R.styleable.TextViewFont_apm_font_text);
        initDefaults();
    }

    //endregion

    //region FUNCTIONS
    /**
     * Recursive search of text size in order to fit in given space
     * @param resources Resources instance used to determine densities
     * @param text Text to perform fit on
     * @param targetWidth Width the text should fit in
     * @param minTextSize Minimum text size, to perform search
     * @param maxTextSize Maximum text size, to perform search
     * @return The best text size for given parameters
     */
    private float findFittingTextSize(Resources resources,
                                      String text,
                                      float targetWidth,
                                      float minTextSize,
                                      float maxTextSize) {
        // This is a bisection. For example, with bounds 0 and 40 it tests 20. If the text is too
        // wide at 20, the next bounds are 0 and 20. With COMPLEX_UNIT_PX, applyDimension returns
        // the value unchanged.
        final float testTextSize = (minTextSize + maxTextSize) / 2.0f;
        final float pixelTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                testTextSize,
                resources.getDisplayMetrics());
        paint.setTextSize(pixelTextSize);
        final float size = paint.measureText(text);

        // Once the interval is narrow enough, the lower bound is returned, so the result leans
        // toward fitting. Precision must be positive for the interval test to end the recursion.
        if (((maxTextSize - minTextSize) < precision)) {
            return minTextSize;
        } else if (size > targetWidth) {
            return findFittingTextSize(resources, text, targetWidth, minTextSize, testTextSize);
        } else if (size < targetWidth) {
            return findFittingTextSize(resources, text, targetWidth, testTextSize, maxTextSize);
        } else {
            return testTextSize;
        }
    }

    /**
     * Performs all initializations
     */
    private void initDefaults() {
        minTextSize = DEFAULT_MIN_TEXT_SIZE;
        // Read after the super constructor, so this includes a textSize given in XML.
        maxTextSize = getTextSize();
        precision = DEFAULT_PRECISION;
        paint = new Paint();
    }

    /**
     * Fits the text to the given width.
     * @param text Text to perform fit on
     * @param width Width the text must fit in
     */
    private void fitTextToWidth(final String text, final int width) {
        if (width <= 0){
            return;
        }
        float textSize;
        final Resources resources;
        Context context = getContext();

        resources = context != null ?
                context.getResources() :
                Resources.getSystem();
        // Padding is subtracted so the text fits the content area.
        final int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();

        textSize = maxTextSize;

        // A copy of the view's paint is used, so the typeface matches without changing the view's
        // own size while measuring.
        paint.set(getPaint());
        paint.setTextSize(textSize);
        final float size = paint.measureText(text);
        // Only shrinks. Text that already fits at maxTextSize keeps that size.
        if (size > widthWithoutPadding) {
            textSize = findFittingTextSize(
                    resources,
                    text,
                    widthWithoutPadding,
                    0.0f,
                    textSize);
            if (textSize < minTextSize) {
                textSize = minTextSize;
            }
        }

        // Pixels, matching getTextSize(). Every fit starts again from maxTextSize, so repeated
        // fits from the measure pass give the same result.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    //endregion

    //region PUBLIC METHODS
    /**
     * Returns the maximum text size allowed
     */
    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Returns the minimum text size allowed
     */
    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Returns the precision used to calculate the best text size.
     */
    public float getPrecision() {
        return precision;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec size is used whatever the mode. A size of 0 is ignored by fitTextToWidth.
        final int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        String text = getText().toString();
        fitTextToWidth(text, specWidth);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            String text = getText().toString();
            fitTextToWidth(text, w);
        }
    }

    /**
     * Set the maximum text size allowed
     * @param maxTextSize to set.
     */
    public void setMaxTextSize(final int maxTextSize) {
        // Pixels. This takes effect on the next fit, not immediately.
        this.maxTextSize = maxTextSize;
    }

    /**
     * Set the minimum text size allowed
     * @param minTextSize to set.
     */
    public void setMinTextSize(final int minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth() is 0 before the first layout, including calls made during the super
        // constructor while paint is still null. In that case fitTextToWidth returns early, and
        // fitting happens in onMeasure or onSizeChanged.
        fitTextToWidth(text.toString(), getWidth());
    }

    /**
     * Set the precision to get the best matching text size
     * @param precision to set.
     */
    public void setPrecision(final float precision) {
        this.precision = precision;
    }
    //endregion
}
