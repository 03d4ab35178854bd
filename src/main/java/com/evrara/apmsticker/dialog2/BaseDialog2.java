/*
 * Base dialog fragment that keeps its instance across configuration changes, fades a view on touch
 * down as press feedback, and applies a no-title theme that subclasses replace after calling
 * super.onCreate.
 */
package com.evrara.apmsticker.dialog2;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.evrara.apmsticker.R;
import com.evrara.apmsticker.utils.AnimationHelper;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted"})
public class BaseDialog2 extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    public BaseDialog2() {
        setRetainInstance(true);
    }

    public void onClick(View v) {
    }
    public boolean onTouch(View v, MotionEvent event) {
        if (v != null && event.getAction() == MotionEvent.ACTION_DOWN)
            AnimationHelper.showWithAlpha(v);
        // Returns false so the click listener still fires after the press effect.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.APMThemeDialog);
    }
}
