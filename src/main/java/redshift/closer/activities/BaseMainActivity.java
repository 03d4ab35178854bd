/*
 * Shared base for the main list screens. Subclasses supply the menu position, adapter handling and
 * display; this class builds the list URL from the current MenuEntry, pages through it in steps of
 * LIMIT, and passes results to displayArticles. On start and on each new intent it handles a
 * pending push, which can open a search, the magazine or TV dialog, a menu section, or a single
 * article by id. On start it also shows any pending Batch in-app message. It limits activityResume
 * work to one run per DELAY_RESUME and reopens search when the article screen returns a result.
 */
package redshift.closer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.batch.android.Batch;
import com.batch.android.BatchMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.dialogs.DialogMag;
import redshift.closer.dialogs.DialogSearch;
import redshift.closer.dialogs.DialogTV;
import redshift.closer.dialogs.TabletDialogSearch;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.PushManager;
import redshift.closer.managers.RequestManager;
import redshift.closer.managers.TagManager;
import redshift.closer.managers.ad.banner.FooterView;
import redshift.closer.objects.Article;
import redshift.closer.objects.MenuEntry;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.MyLog;
import redshift.closer.tools.Utils;

public abstract class BaseMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final String LOG_TAG = BaseMainActivity.class.getSimpleName(); // tag for log
    /**
     * Offset step per page, so successive load-more requests use offsets 50, 100, 150.
     */
    public static final int LIMIT = 50; // default limit of article request
    public static final String REQUESTCODE_DETAIL_DATA = "data";
    public static final int REQUESTCODE_DETAIL = 200; // request code for article detail
    /**
     * 5000 ms window within which repeated resumes are ignored.
     */
    private static final long DELAY_RESUME = 5 * 1000L; // delay for resume header banner

    public View mProgressListView; // loading progress view
    public SwipeRefreshLayout mSwipeRefreshLayout; // swipe refresh layout
    public int mTotalScrolled; // differential yPosition on scroll
    public int mStartList; // start of the next list of articles
    public FooterView mBanner; // advertisement banner
    public Toolbar mToolbar; // toolbar
    /**
     * Starts at 0 so the first resume always passes the delay check.
     */
    private long mLastResume = 0L; // last onResume

    /**
     * Clear article list in adapter.
     */
    public abstract void clearAdapterList();

    /**
     * Set the list of articles in adapter.
     */
    public abstract void setArticleList();

    /**
     * Display the received list.
     *
     * @param listArticle
     *        List of articles
     * @param getMore
     *        True if getMore pressed (pagination)
     */
    public abstract void displayArticles(List<Article> listArticle, boolean getMore);

    /**
     * @return the index of the displayed menu
     */
    public abstract int getMenuPosition();

    /**
     * Load section per parameter
     *
     * @param menuPosition
     *        menuPosition to display
     */
    public abstract void loadSection(int menuPosition);


    /**
     * Init Activity
     *
     * @param savedInstanceState
     *        if Activity is reopened after been closed, current datas
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) return;
        Utils.lockScreen(this);
        setContentView(R.layout.activity_main);

        mBanner = findViewById(R.id.main_banner);

        Log.i(LOG_TAG, "activity dialog onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFinishing()) return;

        consumePush();
        handlePendingMessageBatch();
    }

    @Override
    public void activityResume() {
        long currentResume = System.currentTimeMillis();
        // With resumes at t, t+3000 and t+6000 ms, only the first and third do work. mLastResume
        // is updated before the menu check, so a resume with no menu entry still opens a new
        // window.
        if (currentResume - mLastResume > DELAY_RESUME) {
            MyLog.d("activityResume");
            mLastResume = currentResume;

            // getMenuEntry returns null when no menu entries are loaded, and then neither the
            // banner nor the stat is started.
            if (getMenuEntry() == null) {
                return;
            }

            if (mBanner != null) {
                mBanner.start();
            }

            TagManager.send(this, StatEvent.getScreenEvent("home"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        consumePush();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult Activity requestCode: " + requestCode + " resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        // The article screen reports OK with a search term under REQUESTCODE_DETAIL_DATA, and the
        // matching search dialog opens with it.
        if (requestCode == REQUESTCODE_DETAIL && resultCode == RESULT_OK) {
            if (Constant.IS_TABLET) {
                TabletDialogSearch.display(this, data.getStringExtra(REQUESTCODE_DETAIL_DATA));
            } else {
                DialogSearch.display(this, data.getStringExtra(REQUESTCODE_DETAIL_DATA));
            }
        }
    }

    @Override
    public void onRefresh() {
        getListArticles(false);
    }

    /**
     * Check there is no problem with the received datas.
     *
     * @return True if lists are ok.
     */
    public static boolean isAllListsOk() {
        // The check passes only if the menu, home and tag lists are non-null and non-empty, the
        // magazine is set and a current menu entry exists; the first failure returns false.
        if (DataManager.get().mMenuEntries == null || DataManager.get().mMenuEntries.isEmpty()) return false;
        else if (DataManager.get().mHomeArticles == null || DataManager.get().mHomeArticles.isEmpty()) return false;
        else if (DataManager.get().mTags == null || DataManager.get().mTags.isEmpty()) return false;
        else if (DataManager.get().mMagazine == null) return false;
        if (DataManager.get().mCurrentMenuEntry == null) return false;

        return true;
    }

    /**
     * Return current MenuEntry.
     *
     * @return Current MenuEntry
     */
    public MenuEntry getMenuEntry() {
        // An empty menu list gives null; otherwise getMenuPosition must be a valid index into it.
        if (DataManager.get().mMenuEntries.isEmpty()) return null;

        return DataManager.get().mMenuEntries.get(getMenuPosition());
    }

    /**
     * Build the url to load more articles or reset to the default url.
     *
     * @return Url to load articles.
     */
    public String getUrl() {
        MenuEntry menuEntry = getMenuEntry();

        // With a menu url "X" and mStartList 50 this gives "X/(offset)/50"; with 0 it gives "X".
        if (mStartList > 0) {
            return menuEntry.url + "/(offset)/" + mStartList;
        }

        return menuEntry.url;
    }

    /**
     * Cancel ongoing requests.
     */
    public void cancelRequest() {
        // Uses the URL for the current offset, so it targets the request for the page being
        // loaded.
        RequestManager.cancelRequest(getUrl());
    }

    /**
     * Request list of articles.
     *
     * @param getMore
     *        True if button Load more pressed
     */
    public void getListArticles(final boolean getMore) {
        // A destroyed activity cancels its pending request and touches no views.
        if (Utils.isActivityDestroyed(this)) {
            cancelRequest();
            return;
        }

        // A refresh clears the list and resets the offset. It shows the progress view unless the
        // swipe spinner is already visible, and records the current menu entry in DataManager.
        if (! getMore) {
            clearAdapterList();
            mStartList = 0;
            if (! mSwipeRefreshLayout.isRefreshing()) {
                mProgressListView.setVisibility(View.VISIBLE);
            }
            DataManager.get().mCurrentMenuEntry = getMenuEntry();
        } else {
            // The offset moves before the URL is built, so the first load-more asks for offset 50.
            mStartList += LIMIT;
        }

        String urlArticles = getUrl();

        Log.i(LOG_TAG, "getListArticles urlArticles: " + urlArticles);
        RequestManager.getInstance().getListArticle(urlArticles, !getMore, new RequestManager.RequestListenerList() {
            @Override
            public void onResponse(List<?> list) {
                Log.i(LOG_TAG, "getListHome list: " + (list == null ? "null" : list.size()));
                List<Article> listArticle = new ArrayList<>();

                if (list != null) {
                    // A null response becomes an empty list, so displayArticles always gets a
                    // non-null list.
                    listArticle.addAll((List<Article>) list);
                }

                displayArticles(listArticle, getMore);
            }
        });
    }

    private void consumePush() {
        MyLog.d("consumePush has push: " + PushManager.get().hasPush());
        if (! PushManager.get().hasPush()) return;
        // With two or more parts, only "recherche" is handled, and any other first part does
        // nothing. With one part, keywords, then menu names, then an article id are tried in turn.
        String[] datas = PushManager.get().getDatas();

        if (datas.length > 1) {
            if (datas[0].equalsIgnoreCase("recherche")) {
                if (Constant.IS_TABLET) {
                    // The search term is the second part after its first 10 characters.
                    TabletDialogSearch.display(this, datas[1].substring(10));
                } else {
                    DialogSearch.display(this, datas[1].substring(10));
                }
                return;
            }
        } else if (datas.length > 0) {
            // Keywords are compared ignoring case.
            if (datas[0].equalsIgnoreCase("mag")) {
                DialogMag.display(this);
                return;
            } else if (datas[0].equalsIgnoreCase("masoireetv")) {
                DialogTV.display(this);
                return;
            }

            // Each menu name is lowercased in the default locale, stripped of accents and compared
            // exactly with the push value. index counts entries with null names too, so it matches
            // positions in mMenuEntries.
            int index = 0;
            for (MenuEntry menuEntry : DataManager.get().mMenuEntries) {
                if (menuEntry.name != null) {
                    String name = Utils.removeAccent(menuEntry.name.toLowerCase(Locale.getDefault()));
                    if (name.equals(datas[0])) {
                        loadSection(index);
                        return;
                    }
                }

                index++;
            }

            // No keyword or section matched, so the value is treated as an article id and fetched
            // behind a cancelable progress dialog.
            final ProgressDialog progress = new ProgressDialog(this, R.style.AppCompatProgressDialogStyle);
            progress.setMessage(getString(R.string.loading));
            progress.setCancelable(true);
            progress.setIndeterminate(true);
            // Below Lollipop the dialog window gets a transparent background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progress.show();

            String urlOneArticle = Constant.URL_ONE_ARTICLE.replace("#ARTICLE_ID#", datas[0]);
            Log.d(LOG_TAG, "checkPush url: " + urlOneArticle);
            RequestManager.getInstance().getListArticle(urlOneArticle, false, new RequestManager.RequestListenerList(){
                @Override
                public void onResponse(List<?> list) {
                    // Dismissed before the result is checked, so both outcomes remove the dialog.
                    progress.dismiss();
                    if (list == null || list.isEmpty()) {
                        Toast.makeText(BaseMainActivity.this, R.string.article_not_found, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Article article = (Article) list.get(0);

                    if (Constant.IS_TABLET) {
                        TabletArticleActivity.display(BaseMainActivity.this, article);
                    } else {
                        ArticleActivity.display(BaseMainActivity.this, article);
                    }
                }
            });
        }
    }

    /**
     * Display the batch message
     */
    private void handlePendingMessageBatch() {
        // Popping removes the pending message, so each one is shown once.
        BatchMessage aMessage = Batch.Messaging.popPendingMessage();
        if (aMessage != null) {
            Batch.Messaging.show(this, aMessage);
        }
    }
}
