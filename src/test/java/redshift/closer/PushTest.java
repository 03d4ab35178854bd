package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import redshift.closer.activities.ArticleActivity;
import redshift.closer.activities.BaseArticleActivity;
import redshift.closer.activities.MainActivity;
import redshift.closer.activities.PushActivity;
import redshift.closer.dialogs.DialogMag;
import redshift.closer.dialogs.DialogSearch;
import redshift.closer.dialogs.DialogTV;

/** Phone: push and deep links through PushActivity while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithContentServer {

    /** The scheme managers/PushManager reads: the last part of the package name. */
    private static final String SCHEME = App.class.getPackage().getName().replaceAll(".*\\.", "");

    /** Opens the link in PushActivity, then the main screen it starts (again, as CLEAR_TOP does). */
    private static MainActivity push(MainActivity running, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(SCHEME + "://" + link));
        // Only create is run, because the shown checks expect PushActivity to have finished and
        // started the main intent by then.
        PushActivity push = Robolectric.buildActivity(PushActivity.class, view).create().get();
        assertTrue(push.isFinishing());
        Intent main = shadowOf(push).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Comparing the whole flags value with equality requires FLAG_ACTIVITY_CLEAR_TOP and no
        // other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        // Finishing the running main stands in for CLEAR_TOP removing it, so one main screen is
        // live at a time.
        running.finish();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void deepLinksOpenSectionDialogsSearchAndArticle() throws Exception {
        MainActivity main = Phone.main();

        main = push(main, "tele");
        Phone.idleUntil(() -> server.received().contains("GET /list/tele"));

        main = push(main, "mag");
        // The mag dialog is shown under the "search" tag, not a tag of its own.
        assertEquals(DialogMag.class, Phone.dialog(main, "search").getClass());

        main = push(main, "masoireetv");
        assertEquals(DialogTV.class, Phone.dialog(main, "tv").getClass());

        main = push(main, "recherche/recherche=robe");
        assertEquals(DialogSearch.class, Phone.dialog(main, "search").getClass());
        Phone.idleUntil(() -> server.received().contains("GET /search?q=robe"));

        main = push(main, "20007");
        Phone.idleUntil(() -> server.received().contains("GET /article/20007"));
        // last is a final copy of main that the lambdas can capture. The final link reuses it
        // after the helper's result is discarded.
        MainActivity last = main;
        Phone.idleUntil(() -> shadowOf(last).peekNextStartedActivity() != null);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("20007", article.getStringExtra(BaseArticleActivity.ARG_ARTICLE_ID));

        // An unknown id is still requested, after which the not-found toast is shown. The returned
        // screen is not needed, since the toast text is compared against a string resource read
        // from last.
        push(main, "99999");
        Phone.idleUntil(() -> server.received().contains("GET /article/99999"));
        Phone.idleUntil(() -> last.getString(R.string.article_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }
}
