package redshift.closer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import redshift.closer.objects.Article;

/**
 * Base of the article fragments. The article comes from the argument "article". A fragment built
 * with "firstpage_displayed" set is the page shown first: it shows itself once its view exists,
 * since no page change will announce it.
 */
public abstract class BaseFragment extends Fragment {

    public static final String ARG_ARTICLE = "article";
    public static final String ARG_FIRST_PAGE = "firstpage_displayed";

    public Activity mActivity;
    public Article mArticle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArticle = getArguments().getParcelable(ARG_ARTICLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments().getBoolean(ARG_FIRST_PAGE)) {
            onFragmentShown(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * The fragment becomes the visible page (fromResume: the activity came back to the front).
     */
    public abstract void onFragmentShown(boolean fromResume);

    /**
     * The fragment stops being the visible page (fromPause: the activity went to the back).
     */
    public abstract void onFragmentHide(boolean fromPause);
}
