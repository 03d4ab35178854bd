/*
 * Exercises the phone section menu and the search dialog against the test content server. The
 * first test chooses sections by name, follows an entry that opens the browser, and opens each
 * dialog from the menu buttons, checking that the menu closes each time. The second test covers
 * empty input, two pages of results, opening a result, an empty result, and the reset of paging
 * between searches. Both tests go through Phone.openMenu and Phone.dialog, which look up dialogs
 * by their fragment tags. Both also read server.received() to see which requests were made.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import host.ContentServer;
import redshift.closer.activities.ArticleActivity;
import redshift.closer.activities.BaseArticleActivity;
import redshift.closer.activities.MainActivity;
import redshift.closer.dialogs.DialogMag;
import redshift.closer.dialogs.DialogMenu;
import redshift.closer.dialogs.DialogSearch;
import redshift.closer.dialogs.DialogSettings;
import redshift.closer.dialogs.DialogTV;
import redshift.closer.objects.Article;
import redshift.closer.objects.MenuEntry;

/** Phone: the section menu from the toolbar burger, and the search dialog. */
@RunWith(RobolectricTestRunner.class)
public class MenuSearchTest extends WithContentServer {

    /**
     * Scans the menu list's items for the entry whose name equals section and clicks that
     * position, passing no view and using the position as the id. If no entry matches, it throws
     * an AssertionError naming the section.
     */
    private static void choose(DialogMenu menu, String section) {
        ListView list = menu.getView().findViewById(R.id.menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (section.equals(((MenuEntry) list.getItemAtPosition(i)).name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + section);
    }

    @Test
    public void menuLoadsSectionsOpensExternalEntryAndDialogs() throws Exception {
        MainActivity main = Phone.main();
        RecyclerView rows = main.findViewById(R.id.main_list);

        // The section is loaded from its own list request. The second wait holds until the first
        // row is rebound with that section's label.
        choose(Phone.openMenu(main), "People");
        Phone.idleUntil(() -> server.received().contains("GET /list/people"));
        Phone.idleUntil(() -> {
            TextView first = rows.getChildAt(0).findViewById(R.id.item_section_time);
            return first.getText().toString().startsWith("People - ");
        });

        // This entry starts an ACTION_VIEW intent for a web address instead of loading a list.
        choose(Phone.openMenu(main), "Boutique");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.magazine.example/boutique", browser.getDataString());

        // The three arrays are read by the same index: a menu button, the tag its dialog is shown
        // under, and the expected dialog class. The mag dialog uses the "search" tag.
        int[] entries = {R.id.menu_search, R.id.menu_mag, R.id.menu_settings, R.id.menu_tv};
        String[] tags = {"search", "search", "settings", "tv"};
        Class<?>[] dialogs = {DialogSearch.class, DialogMag.class, DialogSettings.class, DialogTV.class};
        for (int i = 0; i < entries.length; i++) {
            Phone.openMenu(main).getView().findViewById(entries[i]).performClick();
            DialogFragment shown = Phone.dialog(main, tags[i]);
            assertEquals(dialogs[i], shown.getClass());
            // Choosing any of these buttons must also close the menu dialog.
            assertEquals(null, Phone.dialog(main, "menu"));
            // Dismissing matters because two dialogs share the "search" tag. A leftover dialog
            // would otherwise be found on the next pass.
            shown.dismiss();
        }
    }

    @Test
    public void searchListsPagesAndOpensResult() throws Exception {
        MainActivity main = Phone.main();
        Phone.openMenu(main).getView().findViewById(R.id.menu_search).performClick();
        View view = Phone.dialog(main, "search").getView();
        EditText edit = view.findViewById(R.id.search_edit);

        // Submitting an empty field makes no request and only shows the field_empty toast.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(main.getString(R.string.field_empty), ShadowToast.getTextOfLatestToast());

        edit.setText("la");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView results = view.findViewById(R.id.search_list);
        // Waits until a full first page is bound and at least one row is attached, so the scroll
        // below has a last row to reach.
        Phone.idleUntil(() -> results.getAdapter().getItemCount() == ContentServer.SEARCH_PAGE && results.getChildCount() > 0);
        assertTrue(server.received().contains("GET /search?q=la"));

        // Reaching the last row of the first page asks for the next page at offset 20.
        results.scrollToPosition(ContentServer.SEARCH_PAGE - 1);
        Phone.idleUntil(() -> server.received().contains("GET /search?offset=20&q=la"));
        // page two is added after page one (a page holds at most SEARCH_PAGE)
        Phone.idleUntil(() -> results.getAdapter().getItemCount() > ContentServer.SEARCH_PAGE);

        // Lets the scroll settle so child 0 is a bound, attached row before its tag is read.
        Phone.idle(500);
        View row = results.getChildAt(0);
        // The touch view carries its Article under key_article, so the test knows which id the tap
        // should fetch.
        Article article = (Article) row.findViewById(R.id.item_touch).getTag(R.id.key_article);
        row.findViewById(R.id.item_touch).performClick();
        // The tap first fetches the article by id, and only then starts ArticleActivity with that
        // id as an extra.
        Phone.idleUntil(() -> server.received().contains("GET /article/" + article.id));
        Phone.idle(300);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(article.id, opened.getStringExtra(BaseArticleActivity.ARG_ARTICLE_ID));

        // a new search with no result empties the list and shows the empty message
        edit.setText("zzqxw");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The progress view leaving VISIBLE marks the moment the empty reply has been handled.
        Phone.idleUntil(() -> view.findViewById(R.id.search_progress).getVisibility() != View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.search_empty).getVisibility());

        // after a short search has asked for its page two, a new search pages from offset 20 again
        edit.setText("robe");
        // This "robe" search is expected to reach its page two, so the dialog's page offset has
        // advanced before the next search starts.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Phone.idleUntil(() -> server.received().contains("GET /search?offset=20&q=robe"));
        // Records how many page-two requests the earlier "la" search made, so only the new
        // search's request is counted below.
        int asked = Collections.frequency(server.received(), "GET /search?offset=20&q=la");
        edit.setText("la");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Phone.idleUntil(() -> results.getAdapter().getItemCount() == ContentServer.SEARCH_PAGE && results.getChildCount() > 0);
        results.scrollToPosition(ContentServer.SEARCH_PAGE - 1);
        // Waits for whichever comes first: a request at offset 40 or another "la" request at
        // offset 20. The assertion then requires the latter, exactly once, meaning paging
        // restarted at 20 for the new search.
        Phone.idleUntil(() -> server.received().stream().anyMatch(r -> r.startsWith("GET /search?offset=40"))
                || Collections.frequency(server.received(), "GET /search?offset=20&q=la") > asked);
        assertEquals(asked + 1, Collections.frequency(server.received(), "GET /search?offset=20&q=la"));
    }
}
