/*
 * Article detail screen built on a ViewPager. The static display and getAndDisplay methods fill a
 * shared static list and launch the phone or tablet subclass for a result. onCreate finds the
 * requested article's index by guid and opens the pager there. The adapter creates one fragment
 * per list item and tracks them weakly by position, so the activity can tell the outgoing page it
 * is hidden and the incoming one it is shown on a swipe, on resume and on pause. onFragmentShown,
 * the fragment listener callback, sends a "detail" stat event built from the article fields.
 */
package redshift.closer.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.fragments.ArticleFragment;
import redshift.closer.fragments.BaseArticleFragment;
import redshift.closer.fragments.TabletArticleFragment;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.RequestManager;
import redshift.closer.managers.TagManager;
import redshift.closer.managers.ad.banner.BannerView;
import redshift.closer.objects.Article;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.Utils;

/**
 * Parent class for management of article detail
 *
 */
public abstract class BaseArticleActivity extends BaseActivity implements BaseArticleFragment.ArticleDetailListener {

    public static final String LOG_TAG = BaseArticleActivity.class.getSimpleName();
    public static final String ARG_ARTICLE_ID = "article_id";

    /**
     * Static, so it is shared by every instance. display replaces it before starting the activity,
     * and the adapter reads it by position. The adapter copies its size at construction, so the
     * page count reflects the list as it stood when onCreate ran.
     */
    private static List<Article> mList = new ArrayList<>();
    public ArticlePagerAdapter mArticleAdapter;
    /**
     * Index in mList of the page on screen; it stays 0 when no id is passed or no guid matches.
     */
    public int mCurrentPosition = 0;
    private ViewPager mPager;
    public BannerView mBanner;

    public ConstraintLayout mNextArticle;

    /**
     * Article pager adapter
     */
    class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references keep the map from holding destroyed fragments alive. Entries are removed
         * in destroyItem, and getFragment returns null for a position that was never instantiated
         * or whose fragment has been collected.
         */
        private SparseArray<WeakReference<Fragment>> mPageReferenceMap = new SparseArray<>();
        /**
         * Starts true and is cleared after the first instantiateItem. Only a fragment created
         * while it is still true, at position mCurrentPosition, gets true as the second
         * newInstance argument.
         */
        private boolean mStartPage = true;
        private int mCount = 0;

        public ArticlePagerAdapter() {
            super(BaseArticleActivity.this.getFragmentManager());

            mCount = mList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the tracked fragment instead of creating one, so the result can be null and
            // every caller null-checks it.
            return getFragment(position);
        }

        public Fragment getFragment(int position) {
            WeakReference<Fragment> weakfrag = mPageReferenceMap.get(position);
            return weakfrag != null ? weakfrag.get() : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(position);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The tablet flag picks the fragment class; both are built from the same list item.
            Fragment fragment = Constant.IS_TABLET ? TabletArticleFragment.newInstance(mList.get(position), mStartPage && position == mCurrentPosition) :
                    ArticleFragment.newInstance(mList.get(position), mStartPage && position == mCurrentPosition);
            // Must come before super.instantiateItem, which obtains the fragment through getItem;
            // without this entry it would get null.
            mPageReferenceMap.put(position, new WeakReference<>(fragment));

            if (mStartPage) {
                mStartPage = false;
            }

            // to get position args
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be rebuilt when the adapter is notified of a change,
            // instead of keeping existing fragments.
            return POSITION_NONE;
        }
    }

    /**
     * Display the article.
     *
     * @param activity
     *         Current activity
     * @param listArticles
     *         List of articles
     * @param articleId
     *         Id of the article
     */
    public static void display(Activity activity, List<Article> listArticles, String articleId) {
        // The list is replaced and only the id travels in the intent; onCreate maps the id back to
        // an index. The request code lets BaseMainActivity.onActivityResult react to the result.
        mList.clear();
        mList.addAll(listArticles);

        Intent intent = new Intent(activity, (Constant.IS_TABLET ? TabletArticleActivity.class : ArticleActivity.class));
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ARTICLE_ID, articleId);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, BaseMainActivity.REQUESTCODE_DETAIL);
    }

    /**
     * Load the article and display it.
     *
     * @param context
     *         Current activity
     * @param articleId
     *         Id of the article
     */
    public static void getAndDisplay(final Activity context, String articleId) {
        // The id is substituted into the URL template. A null or empty response shows a toast;
        // otherwise only the first article is displayed, as a one-item list.
        String urlOneArticle = Constant.URL_ONE_ARTICLE.replace("#ARTICLE_ID#", articleId);
        Log.d(LOG_TAG, "getAndDisplay url: " + urlOneArticle);

        RequestManager.getInstance().getListArticle(urlOneArticle, false, new RequestManager.RequestListenerList(){
            @Override
            public void onResponse(List<?> list) {
                if (list == null || list.isEmpty()) {
                    Toast.makeText(context, R.string.article_not_found, Toast.LENGTH_LONG).show();
                    return;
                }

                Article article = (Article) list.get(0);

                if (Constant.IS_TABLET) {
                    TabletArticleActivity.display(context, article);
                } else {
                    ArticleActivity.display(context, article);
                }
            }
        });
    }

    /**
     * Display the article.
     *
     * @param activity
     *        Current activity
     * @param article
     *        Article from List
     */
    public static void display(Activity activity, Article article) {
        // The list holds just this article and its guid is sent as the id, so onCreate selects
        // index 0.
        mList.clear();
        mList.add(article);

        Intent intent = new Intent(activity, (Constant.IS_TABLET ? TabletArticleActivity.class : ArticleActivity.class));
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ARTICLE_ID, article.getGuid());
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, BaseMainActivity.REQUESTCODE_DETAIL);
    }

    /**
     * Start the activity
     *
     * @param savedInstanceState
     *        Store state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity may have finished this activity on restored state; the views are not set up
        // then.
        if (isFinishing()) return;
        Utils.lockScreen(this);

        setContentView(R.layout.activity_article);

        mBanner = findViewById(R.id.article_banner);

        mNextArticle = findViewById(R.id.next_article);
        // Smooth-scrolls one page forward, and the page listener then hides the old page and shows
        // the new one. On the last page ViewPager clamps the index, so nothing changes.
        mNextArticle.setOnClickListener(v -> {
            if (mPager != null) {
                // onPageSelected hides the page at mCurrentPosition, then shows the next one.
                mPager.setCurrentItem(mCurrentPosition + 1, true);
            }
        });

        if (getIntent().hasExtra(ARG_ARTICLE_ID)) {
            String paramId = getIntent().getStringExtra(ARG_ARTICLE_ID);
            int currentIndex = 0;
            for (Article article : mList) {
                // Articles with a null guid are skipped but still counted, so the index stays
                // aligned with mList; a match on the third item gives mCurrentPosition 2.
                if (article.getGuid() != null && article.getGuid().equals(paramId)) {
                    mCurrentPosition = currentIndex;
                    break;
                }

                currentIndex ++;
            }
        }

        mPager = findViewById(R.id.article_pager);
        mArticleAdapter = new ArticlePagerAdapter();
        mPager.setAdapter(mArticleAdapter);
        // Set before the listener is added, so the initial page does not go through onRefreshPage;
        // activityResume shows it instead.
        mPager.setCurrentItem(mCurrentPosition);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onRefreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void activityResume() {
        // Called from BaseActivity.onResume. true marks a lifecycle show, and false in
        // onRefreshPage marks a swipe. If the pager has not created the page yet, nothing is
        // shown.
        BaseArticleFragment fragment = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (fragment != null) {
            fragment.onFragmentShown(true);
        }

        if (mBanner != null) {
            mBanner.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors activityResume: the current page is told it is hidden by the lifecycle (true).
        BaseArticleFragment fragment = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);

        if (fragment != null) {
            fragment.onFragmentHide(true);
        }
    }

    @Override
    public void onFragmentShown() {
        Log.i(LOG_TAG, "onFragmentShown");
        refreshToolbar();
        BaseArticleFragment fragment = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);

        // The event is only sent once a menu entry has been recorded in DataManager, which
        // getListArticles does on refresh.
        if (fragment != null && DataManager.get().mCurrentMenuEntry != null) {
            Article article = fragment.mArticle;

            // pubDate is read as seconds since the epoch and multiplied by 1000 for Date, so
            // "1500000000" becomes 1500000000000 ms, formatted as yyyyMMdd in the default time
            // zone. A null or non-numeric pubDate makes parseLong throw.
            String date = new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(article.pubDate) * 1000));
            TagManager.send(this, StatEvent.getScreenEvent("detail")
                    .addDimension(1, String.valueOf(article.pubDate))
                    .addDimension(2, article.author)
                    .addDimension(3, article.section)
                    .addDimension(6, article.category)
                    .addDimension(7, article.id)
                    .addDimension(8, date)
                    .addDimension(9, article.author)
                    .addDimension(10, "Android")
                    .addDimension(11, article.dimension11)
                    .addDimension(12, article.title));
        }
    }

    /**
     * Refresh values for current page.
     *
     * @param position
     *         New position
     */
    private void onRefreshPage(int position) {
        // Order matters: the old page is hidden using the old mCurrentPosition before it is
        // overwritten, then the new page is shown.
        BaseArticleFragment currentFragment = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (currentFragment != null) {
            currentFragment.onFragmentHide(false);
        }

        mCurrentPosition = position;
        BaseArticleFragment fragment = (BaseArticleFragment) mArticleAdapter.getItem(mCurrentPosition);
        if (fragment != null) {
            fragment.onFragmentShown(false);
        }
    }

    /**
     * Refresh the toolbar.
     */
    public abstract void refreshToolbar();
}
