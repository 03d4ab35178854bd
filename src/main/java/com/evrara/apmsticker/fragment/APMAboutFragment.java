/*
 * Shows a set of pages in a horizontal Gallery, with a row of round dot indicators and a title
 * that follows the selected page. An optional unsubscribe row is shown only when the
 * FEATURE_UNSUBSCRIBE theme flag is true. The pages must be set with setPages before the view is
 * created, because onCreateView calls showPages once and no other method rebuilds the gallery.
 * Gallery selection events then drive the title and the highlighted dot through onItemSelected.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.adapter.PageListAdapter;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

/**
 * @hide
 */

public class APMAboutFragment extends APMFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Implemented by a host that wants to handle the unsubscribe tap itself; when none is set, the
     * fragment opens the unsubscribe screen on its own.
     */
    public interface APMAboutFragmentListener {

        void unsubscribeClicked();

    }

    private Gallery gallery;
    private LinearLayout roundIndicators;
    private View unsubscribeLayout;
    private TextView unsubscribeArrowLeft, unsubscribeText, unsubscribeArrowRight;
    private PageListAdapter adapter;
    /**
     * Read only by showPages and onItemSelected; it is null until setPages is called, and
     * showPages then shows nothing.
     */
    private APMPages pages;
    private APMAboutFragmentListener listener;

    public void setPages(APMPages p) {
        this.pages = p;
    }

    public void setListener(APMAboutFragmentListener l) {

        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // The unsubscribe row gets this fragment as click listener only when the feature flag is
        // on, so any other view falls through to the base class handling.
        if (v.getId() == unsubscribeLayout.getId()) {
            if (listener != null) {
                listener.unsubscribeClicked();
            } else {
                // Default navigation passes the current header visibility so the next screen shows
                // its header the same way.
                FragmentTransitions.showUnsubscribeFragment(getContainerFragment(), headerVisible);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.apm_f_about, container, false);

        initTitle(v);

        gallery = v.findViewById(R.id.GalleryWeb);

        roundIndicators = v.findViewById(R.id.LinearLayoutRound);


        unsubscribeLayout = v.findViewById(R.id.LinearLayoutUnsubscribe);
        // When the flag is false, the row is hidden and gets no listeners, so its arrow and text
        // views stay unbound.
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("FEATURE_UNSUBSCRIBE") == true) {
            unsubscribeLayout.setVisibility(View.VISIBLE);
            unsubscribeArrowLeft = v.findViewById(R.id.TextViewUnsubscribeArrowLeft);
            unsubscribeText = v.findViewById(R.id.TextViewUnsubscribe);
            unsubscribeArrowRight = v.findViewById(R.id.TextViewUnsubscribeArrowRight);
            BadgeThemeStore.styleTextPair(unsubscribeArrowLeft, unsubscribeText, unsubscribeArrowRight);
            unsubscribeLayout.setOnClickListener(this);
            unsubscribeLayout.setOnTouchListener(this);
        } else {
            unsubscribeLayout.setVisibility(View.GONE);
        }

        // Must run after gallery and roundIndicators are bound above, since showPages writes to
        // both.
        showPages();

        return v;
    }

    /**
     * With null or empty pages nothing changes: the title keeps its initial value and the gallery
     * gets no adapter. Otherwise the title is set from page 0, dots are built when there are two
     * or more pages, and the adapter is attached.
     */
    private void showPages() {

        if (pages != null) {

            if (pages.size() > 0) {
                updateTitle(pages.get(0).getLabel());

                // One dot per page, e.g. 3 pages give 3 dots; a single page hides the row, since
                // one dot has nothing to tell apart.
                if (pages.size() > 1) {
                    roundIndicators.setVisibility(View.VISIBLE);

                    // Clears dots from any earlier call so the count matches the current pages.
                    roundIndicators.removeAllViews();
                    LinearLayout.LayoutParams params;
                    for (int i = 0; i < pages.size(); i++) {
                        View v = View.inflate(getActivity(), R.layout.apm_l_round, null);
                        // Each dot stacks a violet image, shown only for the selected page, over a
                        // grey one, both rounded with a DIP20 radius and colored from the theme's
                        // integer values.
                        ApmUtils.setUniformRoundedBackground(v.findViewById(R.id.ImageViewRoundViolet), 0, 0, getResources()
                                .getDimensionPixelSize(R.dimen.DIP20), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
                        ApmUtils.setUniformRoundedBackground(v.findViewById(R.id.ImageViewRoundGrey), 0, 0, getResources()
                                .getDimensionPixelSize(R.dimen.DIP20), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
                        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        v.setLayoutParams(params);
                        roundIndicators.addView(v);
                    }
                    // Starts on dot 0 to match the title just taken from page 0.
                    selectIndicator(0);
                } else {
                    roundIndicators.setVisibility(View.GONE);
                }

                adapter = new PageListAdapter(getActivity().getApplicationContext(), R.layout.apm_c_page, pages);
                // Each selection change in the gallery calls onItemSelected, which keeps dots and
                // title in step.
                gallery.setOnItemSelectedListener(this);
                gallery.setAdapter(adapter);

            }

        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectIndicator(position);
        updateTitle(pages.get(position).getLabel());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows the violet image only on the dot at index and makes the others INVISIBLE, which keeps
     * their space so the grey dots stay in place. With one page the row has no children and the
     * loop does nothing.
     */
    private void selectIndicator(int index) {
        if (roundIndicators != null) {
            for (int i = 0; i < roundIndicators.getChildCount(); i++) {
                ViewGroup indicator = (ViewGroup) roundIndicators.getChildAt(i);
                View v = indicator.findViewById(R.id.ImageViewRoundViolet);
                if (index == i) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    @Override
    public boolean onBackPressed() {

        return false;
    }
}
