package redshift.closer.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a blank space of the given height (px) above the first row.
 */
public class StartOffsetItemDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public StartOffsetItemDecoration(int offset) {
        mOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mOffset;
        }
    }
}
