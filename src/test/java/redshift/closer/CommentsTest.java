/*
 * Walks through the comments under the first home article on a phone, in one test. It loads the
 * list, reports abuse for a known comment and for an unknown one, opens the comment form and
 * closes it at once, then posts a comment and checks that it is listed. The count of toasts shown
 * so far signals when each server call has finished. Requests are checked against the lines the
 * content server recorded.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import redshift.closer.activities.ArticleActivity;
import redshift.closer.managers.DataManager;

/** Phone: the comments under an article, report abuse, and posting through DialogPostComment. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends WithContentServer {

    @Test
    public void commentsListReportAbuseAndPost() throws Exception {
        ArticleActivity article = Phone.openArticle(Phone.main(), 0);
        // The object id is read from DataManager's home articles, so the URLs match whichever
        // article comes first.
        String objectId = DataManager.get().mHomeArticles.get(0).object_id;
        ViewGroup comments = article.findViewById(R.id.article_comments);
        Phone.idleUntil(() -> comments.getChildCount() > 0);
        assertTrue(server.received().contains("GET /comments/" + objectId));
        // The count before posting gives the index at which the new comment must appear.
        int before = comments.getChildCount();

        // report abuse: accepted for a listed comment, refused (server text) for one it does not know
        TextView abuse = comments.getChildAt(0).findViewById(R.id.item_abus);
        abuse.performClick();
        // The toast count covers every toast shown in the test, so the waits expect 1 and then 2.
        Phone.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(server.received().contains("GET /comments/abuse/" + abuse.getTag()));
        assertEquals(article.getString(R.string.comment_abus_ok), ShadowToast.getTextOfLatestToast());
        // Setting the tag to "0" makes the server fail to find the comment, and its refusal text
        // is shown as the toast.
        abuse.setTag("0");
        abuse.performClick();
        Phone.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Commentaire introuvable", ShadowToast.getTextOfLatestToast());

        // a form closed at once: its delayed keyboard request finds no activity and does nothing
        article.findViewById(R.id.article_give_your_opinion).performClick();
        Phone.dialog(article, "search").getView().findViewById(R.id.search_close).performClick();
        // Idling 1200 ms lets the form's delayed keyboard request run after the form has closed.
        Phone.idle(1200);

        // post: refused while the text is empty, then sent and listed after the reload
        article.findViewById(R.id.article_give_your_opinion).performClick();
        View form = Phone.dialog(article, "search").getView();
        ((EditText) form.findViewById(R.id.dialog_comment_pseudo)).setText("Bob");
        ((EditText) form.findViewById(R.id.dialog_comment_email)).setText("bob@mail.example");
        ((CheckBox) form.findViewById(R.id.dialog_comment_force_newsletters)).setChecked(true);
        View post = form.findViewById(R.id.dialog_comment_post);
        // The post button stays disabled while the comment text is empty, even with the name and
        // email filled in.
        assertFalse(post.isEnabled());
        ((EditText) form.findViewById(R.id.dialog_comment_text)).setText("Bravo pour cet article");
        assertTrue(post.isEnabled());
        post.performClick();
        Phone.idleUntil(() -> comments.getChildCount() == before + 1);
        // The trailing space after "post" excludes longer paths. findFirst().get() throws if no
        // such request was recorded.
        String sent = server.received().stream().filter(l -> l.startsWith("POST /comments/" + objectId + "/post ")).findFirst().get();
        // The form encoding turns "@" into %40 and spaces into "+".
        assertTrue(sent.contains("CommentName=Bob") && sent.contains("CommentEmail=bob%40mail.example")
                && sent.contains("CommentContent=Bravo+pour+cet+article"));
        // The new comment is appended after the existing ones, at index before.
        TextView last = comments.getChildAt(before).findViewById(R.id.item_description);
        assertEquals("Bravo pour cet article", last.getText().toString());
        assertEquals(article.getString(R.string.comment_send), ShadowToast.getTextOfLatestToast());
    }
}
