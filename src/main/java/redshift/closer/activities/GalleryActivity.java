/*
 * Full-screen gallery for one article. display puts the Article into the intent as a Parcelable;
 * onCreate reads it back and places a GalleryFullFragment in the frame, and the toolbar's back
 * arrow finishes the activity. onResume sends a "gallery" screen event.
 */
package redshift.closer.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import redshift.closer.R;
import redshift.closer.fragments.GalleryFullFragment;
import redshift.closer.managers.TagManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.StatEvent;

/**
 * Activity to display gallery in full screen
 *
 */
public class GalleryActivity extends BaseActivity {

    private static final String ARG_ARTICLE = "article";
    private static final String FRAGMENT_TAG = "gallery_frag";

    private Article mArticle; // article from intent
    private GalleryFullFragment mFragment; // gallery fragment

    /**
     * Display gallery.
     */
    public static void display(Activity activity, Article article) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_ARTICLE, article);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity may have finished this activity on restored state; no layout is set up
        // then.
        if (isFinishing()) return;

        // Leaves orientation to the system, so the gallery can rotate with the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_gallery);

        setToolBar();

        // Read after the toolbar is set up; a missing extra gives null, which is passed on to the
        // fragment.
        mArticle = getIntent().getParcelableExtra(ARG_ARTICLE);
        setFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TagManager.send(this, StatEvent.getScreenEvent("gallery"));
    }

    /** Set gallery fragment */
    private void setFragment(){
        // The fragment is created once per activity instance. replace with the tag swaps out
        // whatever is in frame_gallery.
        if (mFragment == null) {
            mFragment = GalleryFullFragment.newInstance(mArticle);
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_gallery, mFragment, FRAGMENT_TAG)
                .commit();
    }

    //======================================//
    //---------- Toolbar management --------//
    //======================================//

    /** Define the toolbar */
    private void setToolBar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so the action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        // The back arrow closes the gallery rather than navigating up to a parent screen.
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    /**
     * Empty refresh hook; BaseActivity calls it from onResume.
     */
    @Override
    public void activityResume() {

    }
}
