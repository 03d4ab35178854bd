/*
 * A Gallery that claims a touch gesture only when it moves mainly sideways past the touch slop,
 * leaving vertical drags to its children. It also turns off Gallery's own fling scrolling.
 */
package com.evrara.apmsticker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class APMGallery extends Gallery {
    private final int touchSlop;
    private float lastTouchX;
    private float lastTouchY;

    public APMGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event goes to the gallery's own touch handling even though it is not
                // intercepted, so the gallery already knows where the gesture began if it takes
                // over on a later move.
                onTouchEvent(event);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // Offsets are measured from the down position, not from the previous move, so they
                // grow over the whole gesture.
                float offsetX = Math.abs(event.getX() - lastTouchX);
                float offsetY = Math.abs(event.getY() - lastTouchY);
                // With slop 8, a move of dx 20, dy 5 is intercepted; dx 5, dy 20 stays with the
                // child; dx 3, dy 4 is within the slop and reaches the break, so it is not
                // intercepted yet.
                if (offsetY>offsetX && offsetY>touchSlop){
                    return false;
                }else if(offsetX>touchSlop) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
