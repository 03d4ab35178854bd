/*
 * Shows the evening TV listing: a title with a bold bracketed part, a list of programs, and a
 * progress view while they load. When the view is built it picks a four-column grid on tablets or
 * a single column with drawn dividers on phones. It then attaches an empty TvAdapter and starts
 * getProgramList. That method requests the day's primetime grid through RequestManager. When the
 * callback returns, it hides the progress view and hands the adapter a fresh list, which is empty
 * if the response was null.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.adapter.TvAdapter;
import redshift.closer.managers.RequestManager;
import redshift.closer.managers.TagManager;
import redshift.closer.objects.Program;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.Utils;
import redshift.closer.views.GridSpacingItemDecoration;

public class DialogTV extends BaseDialog {
    public static final String LOG_TAG = DialogTV.class.getSimpleName();

    public static DialogTV display(Activity activity) {

        DialogTV dialogTV = new DialogTV();
        dialogTV.show(activity.getFragmentManager(), "tv");
        return dialogTV;
    }

    /**
     * Both are set in onCreateView, and getProgramList and its callback use them, so that method
     * can only run once the view exists.
     */
    private TvAdapter mAdapter;
    private View mProgress;

    /**
     * Draws a divider under each child currently laid out, across the list's padded width. It only
     * overrides onDrawOver, so it reserves no item space and paints over whatever lies below each
     * row.
     */
    class SimpleDividerItemDecoration extends  RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources()
                    .getDrawable(R.drawable.divider_list_tv);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just past the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        TagManager.send(getActivity(), StatEvent.getScreenEvent("soiree-tv"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_tv, container);

        final ImageButton closeButton = v.findViewById(R.id.dialog_close);
        Utils.changeImageColor(closeButton, Color.BLACK);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(false);
            }
        });

        // Title
        final TextView title = v.findViewById(R.id.dialog_title);
        final String tvTitle = mActivity.getString(R.string.tv_evening);

        // Both indexes are taken in the raw resource string, and "]" is searched only after "[".
        // The span therefore needs both brackets present, in that order.
        int indexA = tvTitle.indexOf("[");
        int indexB = tvTitle.indexOf("]", indexA + 1);

        final SpannableStringBuilder sb = new SpannableStringBuilder();
        // Swapping "[" for a space keeps every index unchanged, and dropping "]" only shifts the
        // text after it. So indexA to indexB still covers the bracketed words. Example:
        // "Soirée[TV]" gives indexA 6 and indexB 9. The text becomes "SOIRÉE TV", and the bold
        // span covers " TV".
        String text = tvTitle.replaceAll("\\x5b", " ").replaceAll("\\x5d", "").toUpperCase(Locale.getDefault());
        sb.append(text);

        final CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(mActivity.getAssets(), "fonts/MerriweatherSans-Bold.otf"));
        sb.setSpan(boldSpan, indexA, indexB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(sb, TextView.BufferType.SPANNABLE);


        mProgress = v.findViewById(R.id.program_progress);
        mProgress.setVisibility(View.GONE);

        // Liste
        RecyclerView recyclerView = v.findViewById(R.id.program_list);
        recyclerView.setHasFixedSize(true);

        if (Constant.IS_TABLET) {
            int pxLeft = Utils.dpToPx(75);
            int pxBottom = Utils.dpToPx(25);
            recyclerView.setPadding(pxLeft, pxBottom, pxLeft, pxBottom);
            // On tablets the list uses 75 dp side padding and 25 dp top and bottom padding. The
            // spacing decoration gets the same column count of 4 so it lines up with the grid.
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));

            int spacing = 50;
            boolean includeEdge = false;
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacing, includeEdge));
        }
        else {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        }

        mAdapter = new TvAdapter(mActivity);
        recyclerView.setAdapter(mAdapter);

        // Loading starts right after the empty adapter is attached, and the list stays empty until
        // the callback arrives.
        getProgramList();

        return v;
    }

    public void getProgramList() {
        mProgress.setVisibility(View.VISIBLE);

        final String date = Program.getFormattedDate();
        // The #DATE# placeholder is filled with the day string from Program.getFormattedDate.
        final String url = "http://telestar.webwag.com/grid/primetime.json?package_id=4&day=#DATE#&part=1".replace("#DATE#", date);
        RequestManager.getInstance().getProgramTV(url, new RequestManager.RequestListenerList() {
            @Override
            public void onResponse(List<?> response) {
                mProgress.setVisibility(View.GONE);

                // The response is copied into a new list, so the adapter never receives null. A
                // null response clears the display.
                final List data = new ArrayList<>();
                if (response != null)
                    data.addAll(response);

                mAdapter.refresh(data);
            }
        });
    }
}
