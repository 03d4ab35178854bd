/*
 * Phone article screen: it inherits the pager from BaseArticleActivity and, at creation, starts a
 * ThumbnailProcess bound to this activity. Comment loading only calls refreshToolbar, and the
 * toolbar and full-screen hooks are empty here.
 */
package redshift.closer.activities;

import android.os.Bundle;

import redshift.closer.fragments.ArticleFragment;
import redshift.closer.managers.ad.thumbnail.ThumbnailProcess;

/**
 * Activity for article display
 *
 */
public class ArticleActivity extends BaseArticleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThumbnailProcess thumbnail = new ThumbnailProcess(this);

        thumbnail.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BaseActivity may already have finished this activity when it was restored from saved
        // state, so the pager is not touched then.
        if (isFinishing()) return;

        ArticleFragment fragment = (ArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (fragment != null && !fragment.isBadgeHasDefaultColor()) {
        }
    }

    @Override
    public void onCommentsLoaded() {
        refreshToolbar();
    }

    @Override
    public void onVideoFullScreen(boolean isOnFullScreen) {
    }

    @Override
    public void refreshToolbar() {
    }
}
