/*
 * Tablet article screen with a custom action bar whose back, comments, gallery and share buttons
 * act on the fragment at mCurrentPosition of the base class's mArticleAdapter. When comments
 * finish loading, refreshToolbar updates the comment count and shows the gallery button with its
 * photo count only for gallery articles. A configuration change re-initialises the app's screen
 * state and forwards the change to the current fragment.
 */
package redshift.closer.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import redshift.closer.App;
import redshift.closer.R;
import redshift.closer.fragments.TabletArticleFragment;
import redshift.closer.views.GalleryInterface;

public class TabletArticleActivity extends BaseArticleActivity implements GalleryInterface {
    //-----------------------------------------------------------------------
    //VARIABLES
    //-----------------------------------------------------------------------
    public static final String      LOG_TAG = TabletArticleActivity.class.getSimpleName();
    /**
     * Kept as fields so refreshToolbar can change the gallery button's visibility after setup.
     */
    private View                    mCommentView;
    private View                    mGalleryView;

    //---------------------------------------------------------------------------------------------------
    //LIFE CYCLE
    //---------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class already finished the activity, the toolbar is not built.
        if (isFinishing()) {
            return;
        }

        setToolbar();
    }

    //-----------------------------------------------------------------------
    //OVERRIDE
    //-----------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // App.initScreen runs first; then the change goes only to the fragment at
        // mCurrentPosition, and other pages are not notified here.
        App.getInstance().initScreen(this);

        // getItem may give null for this position, so the forward is skipped in that case.
        TabletArticleFragment articleFragment = (TabletArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (articleFragment != null) {
            articleFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onVideoFullScreen(boolean fullscreen){

    }
    /**
     * A tap on a picture opens the same gallery as the toolbar button.
     */
    public void onPictureClicked() {
        openGallery();
    }

    @Override
    public void onCommentsLoaded() {
        refreshToolbar();
    }
    //-----------------------------------------------------------------------
    //METHODES
    //-----------------------------------------------------------------------
    public void setToolbar() {
        ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // With only DISPLAY_SHOW_CUSTOM set, title and home are hidden and just the custom layout
        // shows.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbar_article);
        View v = ab.getCustomView();
        ((Toolbar)v.getParent()).setContentInsetsAbsolute(0, 0);
        v.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen.
                finish();
            }
        });
        mCommentView = v.findViewById(R.id.toolbar_comment_layout);
        mCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comments and share act on the page currently shown; a null fragment makes the
                // tap do nothing.
                TabletArticleFragment f = (TabletArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
                if (f != null) {
                    f.scrollToComment();
                }
            }
        });
        mGalleryView = v.findViewById(R.id.toolbar_gallery_layout);
        mGalleryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });
        v.findViewById(R.id.toolbar_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabletArticleFragment f = (TabletArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
                if (f != null) {
                    f.shareArticle();
                }
            }
        });
    }

    @Override
    public void refreshToolbar() {
        ActionBar ab = getSupportActionBar();
        View v = ab.getCustomView();
        // The fragment is dereferenced directly here, so this expects the fragment at
        // mCurrentPosition to exist when comments are reported loaded.
        TabletArticleFragment f = (TabletArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        int nbComments = f.getNbComments();
        ImageView iv = v.findViewById(R.id.toolbar_comment);
        iv.setImageResource(R.drawable.btn_nb_comments);
        TextView tv = v.findViewById(R.id.toolbar_nb_comment);
        tv.setText(String.valueOf(nbComments));
        tv = v.findViewById(R.id.toolbar_nb_gallery);
        // The gallery button shows only for gallery articles, and its photo count text is updated
        // only in that case.
        mGalleryView.setVisibility(f.mArticle.isGallery() ? View.VISIBLE : View.GONE);
        if (f.mArticle.isGallery()) {
            tv.setText(String.valueOf(f.getNbPhotos()));
        }
    }

    public void openGallery() {
        TabletArticleFragment f = (TabletArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (f != null) {
            // Opens the gallery for the current page's article; without a fragment, nothing opens.
            GalleryActivity.display(this, f.mArticle);
        }
    }
}
