package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for material-rangebar's RangeBar, 1.3 line (a view no registry here serves), used as a
 * single-pin seek bar: a SeekBar whose positions are the ticks from tickStart to tickEnd by
 * tickInterval (layout attributes of those names, 0, 5 and 1 when absent). Each move of the pin,
 * by the user or by setSeekPinByIndex, goes to the listener with the left pin at index 0.
 */
public class RangeBar extends SeekBar {
    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private int pinColor;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("tickStart".equals(name)) {
                tickStart = Float.parseFloat(attrs.getAttributeValue(i));
            } else if ("tickEnd".equals(name)) {
                tickEnd = Float.parseFloat(attrs.getAttributeValue(i));
            } else if ("tickInterval".equals(name)) {
                tickInterval = Float.parseFloat(attrs.getAttributeValue(i));
            }
        }
        setMax((int) ((tickEnd - tickStart) / tickInterval));
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onRangeChangeListener(RangeBar.this, 0, progress, getPinValue(0), getPinValue(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private String getPinValue(int index) {
        float value = tickStart + index * tickInterval;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    public void setConnectingLineColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setSelectorColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    /**
     * Kept only: a SeekBar shows no value pin above its thumb.
     */
    public void setPinColor(int color) {
        pinColor = color;
    }

    public void setSeekPinByIndex(int pinIndex) {
        setProgress(pinIndex);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }
}
