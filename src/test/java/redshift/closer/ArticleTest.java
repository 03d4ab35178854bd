/*
 * Tests ArticleActivity on a phone, opened by clicking the first row of MainActivity's feed. The
 * content server records every request, and each test waits on a recorded request through
 * Phone.idleUntil as its sign that loading is done. openFirstRow starts the article with the
 * intent MainActivity fired and keeps that intent in opened, so the article's result can later be
 * fed back to main. page finds one article's view among the pager's fragments by object id. The
 * last test checks how Article parses a date that has no time part.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import redshift.closer.activities.ArticleActivity;
import redshift.closer.activities.MainActivity;
import redshift.closer.fragments.BaseArticleFragment;
import redshift.closer.objects.Article;

/**
 * The article pager on a phone, opened from the home feed of the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ArticleTest extends WithContentServer {

    /**
     * This field is shared between openFirstRow and the result delivery in the first test, and
     * each call to openFirstRow overwrites it.
     */
    private static Intent opened;

    /** Taps the first row of the feed and shows the article page it opens. */
    private static ArticleActivity openFirstRow(MainActivity main) throws InterruptedException {
        RecyclerView list = main.findViewById(R.id.main_list);
        list.getChildAt(0).findViewById(R.id.item_touch).performClick();
        // The feed starts the article for a result, so the intent is taken from the for-result
        // queue.
        opened = shadowOf(main).getNextStartedActivityForResult().intent;
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, opened).setup().get();
        // Opening the page fetches the comments of article 7001, and that request is the signal
        // that the page is loaded.
        Phone.idleUntil(() -> server.received().contains("GET /comments/7001"));
        return article;
    }

    /** The page of the article with this object id. */
    private static View page(ArticleActivity article, String objectId) {
        // Scans every fragment of the framework manager and returns null when no
        // BaseArticleFragment holds that object id.
        for (Fragment f : article.getFragmentManager().getFragments()) {
            if (f instanceof BaseArticleFragment && objectId.equals(((BaseArticleFragment) f).mArticle.object_id)) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void articleShowsBodyCommentsSharesAndSearchesATag() throws Exception {
        MainActivity main = Phone.main();
        ArticleActivity article = openFirstRow(main);
        View page = page(article, "7001");

        WebView web = page.findViewById(R.id.article_webview);
        // The body is loaded as data with a base URL, not from a URL, so the last data load is
        // what gets checked.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Notre rédaction revient sur les faits"));
        Phone.idleUntil(() -> Phone.text(page, "Ils sont vraiment beaux ensemble !") != null);

        page.findViewById(R.id.toolbar_share).performClick();
        // Share goes through a chooser, and the real send intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.magazine.example/people/20001.html"));

        // A tag closes the article with the tag as its result; the main screen searches it.
        Phone.text(page, "Cannes").performClick();
        assertTrue(article.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(article).getResultCode());
        // The result is delivered to main by hand, using the same intent as the request, because
        // Robolectric does not route it.
        shadowOf(main).receiveResult(opened, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
        Phone.idleUntil(() -> server.received().contains("GET /search?q=Cannes"));
        assertNotNull(Phone.dialog(main, "search"));
    }

    @Test
    public void nextArticleButtonHidesThePageAndShowsTheFollowingOne() throws Exception {
        ArticleActivity article = openFirstRow(Phone.main());

        article.findViewById(R.id.next_article).performClick();

        // A comments request for 7002 shows that the pager has moved to the next article.
        Phone.idleUntil(() -> server.received().contains("GET /comments/7002"));
        assertEquals(1, article.mCurrentPosition);
        WebView first = page(article, "7001").findViewById(R.id.article_webview);
        // The page left behind is emptied by loading about:blank.
        assertEquals("about:blank", shadowOf(first).getLastLoadedUrl());
    }

    @Test
    public void publishedDateWithoutTimeFallsBackToNow() {
        Article article = new Article();
        article.pubDate = "2026-12-16";
        // A date without a time part gives the current time, and a one-minute tolerance allows for
        // the time the test takes to run.
        assertTrue(Math.abs(article.getTimeInMs() - System.currentTimeMillis()) < 60000);
    }
}
