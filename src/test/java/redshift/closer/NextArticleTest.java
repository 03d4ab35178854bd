/*
 * Opens an article by id through ArticleActivity.getAndDisplay, which fetches it and then starts
 * the article screen from the phone main screen. The test taps "next article" and checks that the
 * current position stays at 0. It then pauses the screen and checks that the web view was last
 * given "about:blank".
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import redshift.closer.activities.ArticleActivity;
import redshift.closer.activities.MainActivity;

/** Phone: "next article" on the last page keeps that page, which leaving the screen still hides. */
@RunWith(RobolectricTestRunner.class)
public class NextArticleTest extends WithContentServer {

    @Test
    public void nextArticleOnLastPageStaysOnIt() throws Exception {
        MainActivity main = Phone.main();
        // getAndDisplay requests the article first, so the started intent only appears after the
        // reply. The wait below holds until then.
        ArticleActivity.getAndDisplay(main, "20007");
        Phone.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<ArticleActivity> one = Robolectric.buildActivity(ArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        one.get().findViewById(R.id.next_article).performClick();
        Phone.idle(300);
        // The next-article tap must not move the page index.
        assertEquals(0, one.get().mCurrentPosition);
        one.pause();
        // Pausing loads "about:blank" into the web view, so its content no longer stays loaded
        // while the screen is paused.
        assertEquals("about:blank", shadowOf((WebView) one.get().findViewById(R.id.article_webview)).getLastLoadedUrl());
    }
}
