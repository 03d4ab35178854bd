/*
 * Paints a horizontal divider under every attached row of a RecyclerView except the last, spanning
 * the list's width inside its padding. A single drawable serves every row: its bounds are moved to
 * each row just before it is drawn. Because this is onDrawOver, the divider is painted after the
 * rows and so sits on top of them.
 */
package redshift.closer.views;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable under every row except the last one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 skips the last view attached on screen, which is not
        // necessarily the last item of the adapter.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the row's bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
