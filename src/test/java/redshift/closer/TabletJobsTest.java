/*
 * Exercises the tablet screens, in a landscape sw800dp configuration, against the test content
 * server. The tests cover the home feed's block layout and its tags row, side panels that slide
 * with scrolling, paging and refresh, rotation handled in place, the portrait menu, posting
 * comments and reporting abuse, sharing, the gallery button, and a search grid opened by a push
 * link. The private main helper fills DataManager's menu, tags and home list through
 * RequestManager before building TabletMainActivity, so each test starts from freshly loaded data.
 * title, page and count read rows, article fragments and request lines for the assertions.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import redshift.closer.activities.GalleryActivity;
import redshift.closer.activities.TabletArticleActivity;
import redshift.closer.activities.TabletMainActivity;
import redshift.closer.dialogs.TabletDialogSearch;
import redshift.closer.fragments.TabletArticleFragment;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.PushManager;
import redshift.closer.managers.RequestManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.MenuEntry;
import redshift.closer.objects.Tag;

/** The tablet screens (sw800dp, landscape) against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletJobsTest extends WithContentServer {

    @Test
    public void feedShowsBlocksHidesPanelsAndLoadsMore() throws Exception {
        TabletMainActivity main = main().get();
        RecyclerView list = main.findViewById(R.id.main_list);
        List<Article> home = DataManager.get().mHomeArticles;

        // first block, a row of two, a row of one, the native slot with one article
        assertEquals(home.get(0).title, title(list, 0, R.id.item_title));
        // Adapter positions and article indexes drift apart: row 1 holds two articles, and its
        // item_2 slot shows article 2, so row 2 shows article 3.
        assertEquals(home.get(2).title, title(list, 1, R.id.item_2));
        assertEquals(home.get(3).title, title(list, 2, R.id.item_title));
        // Row 3 is the native slot, and its item_1 carries article 4.
        assertEquals(home.get(4).title, title(list, 3, R.id.item_1));
        // a row with no picture at all shows the default image, without a spinner
        home.get(0).mEnclosures.clear();
        // Clearing both the enclosures and imageTablet leaves the first article with no picture to
        // load. notifyItemChanged then rebinds row 0.
        home.get(0).imageTablet = null;
        list.getAdapter().notifyItemChanged(0);
        // The title read is not checked here. The call scrolls and idles so the rebind of row 0
        // has run before the spinner is checked.
        title(list, 0, R.id.item_title);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_progress).getVisibility());
        // the tags row shows the stand-in's tags; a tag opens the search on it
        list.scrollToPosition(13);
        Phone.idle(300);
        LinearLayout tags = list.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.item_tags);
        Tag tag = DataManager.get().mTags.get(0);
        assertEquals(tag.name, ((TextView) tags.getChildAt(0).findViewById(R.id.tag_title)).getText().toString());
        tags.getChildAt(0).performClick();
        // The request line carries the tag name URL-encoded as UTF-8, which is how it appears in
        // the received list.
        String search = "GET /search?q=" + URLEncoder.encode(tag.name, "UTF-8");
        Phone.idleUntil(() -> server.received().contains(search));
        ((TabletDialogSearch) main.getFragmentManager().findFragmentByTag("search")).dismiss();

        // landscape: scrolling down slides the side panels out, scrolling up brings them back
        list.scrollToPosition(0);
        // Starts from the top so the downward scroll below is a fresh gesture.
        Phone.idle(300);
        View left = main.findViewById(R.id.main_left);
        list.scrollBy(0, 400);
        Phone.idle(500);
        // After a 400 px scroll down, the left panel is fully off screen: its translation equals
        // minus its width, within 1 px.
        assertEquals(-left.getWidth(), left.getTranslationX(), 1f);
        // A 100 px scroll back up, while still far from the top, is enough to bring the panel back
        // to 0.
        list.scrollBy(0, -100);
        Phone.idle(500);
        assertEquals(0f, left.getTranslationX(), 1f);

        // near the end the next page is asked for
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Scrolling to the last row asks for the next page.
        Phone.idleUntil(() -> server.received().contains("GET /list/home/(offset)/50"));

        // pull to refresh asks for the first page again
        int firstPages = count("GET /list/home");
        main.onRefresh();
        Phone.idleUntil(() -> count("GET /list/home") > firstPages);
    }

    @Test
    public void rotationKeepsScreenAndPortraitMenuOpensSectionSearchAndTv() throws Exception {
        ActivityController<TabletMainActivity> controller = main();
        TabletMainActivity main = controller.get();
        int pages = count("GET /list/home");

        // rotating is handled in place (no restart) and reloads the first page
        RuntimeEnvironment.setQualifiers("+port");
        // The new configuration is pushed to the existing activity. assertSame proves the same
        // instance is kept rather than recreated.
        controller.configurationChange();
        assertSame(main, controller.get());
        // Rotating reloads the first page, so one more home request must arrive.
        Phone.idleUntil(() -> count("GET /list/home") > pages);
        Phone.idle(600);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_burger).getVisibility());

        // portrait: the burger opens the menu over a blurred backdrop
        main.findViewById(R.id.main_burger).performClick();
        Phone.idle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_blur).getVisibility());
        ListView menu = main.findViewById(R.id.main_menu_list);
        // The click goes to menu position 1, passing its child view. The wait below expects that
        // entry to be the people section.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Phone.idleUntil(() -> server.received().contains("GET /list/people"));
        // Choosing a section also hides the blurred backdrop.
        assertEquals(View.GONE, main.findViewById(R.id.main_blur).getVisibility());
        RecyclerView list = main.findViewById(R.id.main_list);
        Phone.idleUntil(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.item_section_time))
                .getText().toString().startsWith("People"));

        main.findViewById(R.id.main_search).performClick();
        // Runs the pending transaction so the search dialog can be found by its tag right away.
        main.getFragmentManager().executePendingTransactions();
        assertTrue(main.getFragmentManager().findFragmentByTag("search") instanceof TabletDialogSearch);
        main.findViewById(R.id.main_tv).performClick();
        // The exact count of 1 catches both a missing grid request and a duplicate one.
        Phone.idleUntil(() -> count("GET /grid/primetime.json") == 1);

        // back to landscape, the side panels slid off in portrait come back on screen
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // Idling lets the landscape layout and the panels' slide-back run before their positions
        // are read.
        Phone.idle(600);
        assertEquals(0f, main.findViewById(R.id.main_left).getTranslationX(), 1f);
        assertEquals(0f, main.findViewById(R.id.main_right).getTranslationX(), 1f);
    }

    @Test
    public void articleShowsCommentsPostsOnceAndReportsAbuse() throws Exception {
        TabletMainActivity main = main().get();
        RecyclerView list = main.findViewById(R.id.main_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_touch).performClick();
        // The article screen is started for a result, so its intent is taken from the for-result
        // queue.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        TabletArticleActivity activity = Robolectric.buildActivity(TabletArticleActivity.class, started).setup().get();
        Article article = DataManager.get().mHomeArticles.get(0);
        // The article screen can hold several fragments. page picks the one showing this article
        // by object_id.
        TabletArticleFragment page = page(activity, article);
        View bar = activity.getSupportActionBar().getCustomView();
        TextView nbComments = bar.findViewById(R.id.toolbar_nb_comment);
        // The toolbar count comes from the server's comment list. Waiting for 3 means the comments
        // were loaded and shown.
        Phone.idleUntil(() -> "3".contentEquals(nbComments.getText()));
        assertEquals(3, page.mCommentsLinear.getChildCount());

        // the inline form posts, then the list is loaded again and shows each comment once
        View root = page.getView();
        View post = root.findViewById(R.id.article_post);
        ((EditText) root.findViewById(R.id.article_comment_pseudo)).setText("Bob");
        ((EditText) root.findViewById(R.id.article_comment_email)).setText("bob@mail.example");
        ((EditText) root.findViewById(R.id.article_edit)).setText("Bravo");
        // With all three fields filled, the post button stays disabled until the force-newsletters
        // control is clicked.
        assertTrue(!post.isEnabled());
        root.findViewById(R.id.article_comment_force_newsletters).performClick();
        assertTrue(post.isEnabled());
        post.performClick();
        // The new count of 4 is shown after the list is reloaded.
        Phone.idleUntil(() -> "4".contentEquals(nbComments.getText()));
        assertEquals(1, count("POST /comments/" + article.object_id + "/post"));
        // Four rows, not the earlier three plus a reloaded four, means the old rows were replaced.
        assertEquals(4, page.mCommentsLinear.getChildCount());
        assertEquals(View.VISIBLE, post.getVisibility());
        // The form is back in its idle state: the button is visible and the progress is hidden.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.article_post_progress).getVisibility());

        // abuse report on the first comment
        page.mCommentsLinear.getChildAt(0).findViewById(R.id.item_abus).performClick();
        // Tapping abuse on the first row sends a request for comment 501, the id the server gives
        // that comment. The toast confirms the reply was handled.
        Phone.idleUntil(() -> server.received().contains("GET /comments/abuse/501"));
        Phone.idleUntil(() -> activity.getString(R.string.comment_abus_ok).equals(ShadowToast.getTextOfLatestToast()));

        // share from the action bar
        bar.findViewById(R.id.toolbar_share).performClick();
        // Share starts a chooser that wraps the send intent. Its text starts with the article
        // title.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(article.title));

        // a gallery article shows the toolbar's gallery button, which opens its gallery
        Article gallery = DataManager.get().mHomeArticles.stream().filter(Article::isGallery).findFirst().get();
        TabletArticleActivity.display(main, gallery);
        TabletArticleActivity second = Robolectric.buildActivity(TabletArticleActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View galleryButton = second.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_gallery_layout);
        Phone.idleUntil(() -> galleryButton.getVisibility() == View.VISIBLE);
        galleryButton.performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFromPushShowsGridSearchesAgainAndOpensResult() throws Exception {
        // a push "recherche" opens the search on its query while the screen starts
        PushManager.get().setData(Uri.parse("closer://recherche/recherche=vidéo"));
        TabletMainActivity main = main().get();
        View dialog = main.getFragmentManager().findFragmentByTag("search").getView();
        RecyclerView grid = dialog.findViewById(R.id.search_list);
        Phone.idleUntil(() -> grid.getChildCount() > 0);
        // The query is sent in UTF-8 percent-encoding, which is why the non-ASCII letter appears
        // as %C3%A9.
        assertTrue(server.received().contains("GET /search?q=vid%C3%A9o"));
        TextView count = dialog.findViewById(R.id.search_nb_result);
        // The result line is the x_results string formatted with the grid's item count as text.
        assertEquals(main.getString(R.string.x_results, String.valueOf(grid.getAdapter().getItemCount())), count.getText().toString());
        TextView shown = dialog.findViewById(R.id.search_text_result);
        assertEquals("vidéo", shown.getText().toString());

        // a card bound again to an article without a preview drops the picture it showed
        ImageView picture = grid.getChildAt(0).findViewById(R.id.item_picture);
        // Waits for the first card's picture to load, so there is a picture the rebind has to
        // drop.
        Phone.idleUntil(() -> picture.getDrawable() != null);
        ((Article) grid.getChildAt(0).findViewById(R.id.item_touch).getTag(R.id.key_article)).preview = "";
        // Without an item animator, the change is rebound into the same view holder. The ImageView
        // read below is then the one that gets rebound, instead of a separate holder used for a
        // change animation.
        grid.setItemAnimator(null);
        grid.getAdapter().notifyItemChanged(0);
        Phone.idle(300);
        // A card whose article now has an empty preview shows tablet_img_default in place of the
        // old picture.
        assertEquals(R.drawable.tablet_img_default, shadowOf(picture.getDrawable()).getCreatedFromResId());

        // tapping the query returns to the input; a new query replaces the grid
        shown.performClick();
        // Tapping the shown query switches back to the input row and hides the result count.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.search_edit_layout).getVisibility());
        assertEquals(View.INVISIBLE, count.getVisibility());
        EditText query = dialog.findViewById(R.id.search_text);
        query.setText("Cannes");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query text and a visible count together mark that the new search's results are
        // shown.
        Phone.idleUntil(() -> "Cannes".contentEquals(shown.getText()) && count.getVisibility() == View.VISIBLE);
        assertTrue(server.received().contains("GET /search?q=Cannes"));

        // a result opens its article (fetched by id)
        grid.getChildAt(0).findViewById(R.id.item_touch).performClick();
        // The tapped result is fetched by id before its screen starts, so the test waits for the
        // started intent.
        Phone.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(TabletArticleActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The tablet main screen on the stand-in's menu, home list and tags, loaded as the splash loads them. */
    @SuppressWarnings("unchecked")
    private static ActivityController<TabletMainActivity> main() throws Exception {
        // The data lists are cleared first, so the waits below are met only by this load's
        // replies.
        DataManager data = DataManager.get();
        data.mMenuEntries.clear();
        data.mHomeArticles.clear();
        data.mTags.clear();
        RequestManager.getInstance().getMenu(l -> data.mMenuEntries.addAll((List<MenuEntry>) l));
        RequestManager.getInstance().getTags(l -> data.mTags.addAll((List<Tag>) l));
        // The menu and tags requests run side by side. The home list needs the first menu entry's
        // url, so it is requested only after both arrive.
        Phone.idleUntil(() -> !data.mMenuEntries.isEmpty() && !data.mTags.isEmpty());
        RequestManager.getInstance().getListArticle(data.mMenuEntries.get(0).url, true, l -> data.mHomeArticles.addAll((List<Article>) l));
        Phone.idleUntil(() -> !data.mHomeArticles.isEmpty());
        ActivityController<TabletMainActivity> c = Robolectric.buildActivity(TabletMainActivity.class).setup();
        // Idling lets the new screen make its first layout and bind rows before the tests read
        // them.
        Phone.idle(600);
        return c;
    }

    private static TabletArticleFragment page(TabletArticleActivity activity, Article article) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Matches on object_id, not on the Article instance. If no fragment matches, an
            // AssertionError names the article title.
            if (f instanceof TabletArticleFragment && ((TabletArticleFragment) f).mArticle.object_id.equals(article.object_id)) {
                return (TabletArticleFragment) f;
            }
        }
        throw new AssertionError("no page for " + article.title);
    }

    private static String title(RecyclerView list, int position, int slot) throws InterruptedException {
        list.scrollToPosition(position);
        Phone.idle(200);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // When the slot is item_title, the row itself is the slot. Otherwise the named slot is
        // found inside the row and must exist.
        View in = slot == R.id.item_title ? row : row.findViewById(slot);
        assertNotNull(in);
        return ((TextView) in.findViewById(R.id.item_title)).getText().toString();
    }

    private static int count(String prefix) {
        int n = 0;
        for (String line : server.received()) {
            // Counts lines that start with the prefix, so "GET /list/home" also counts requests
            // for later pages.
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
