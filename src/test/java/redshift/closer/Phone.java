package redshift.closer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import redshift.closer.activities.ArticleActivity;
import redshift.closer.activities.MainActivity;
import redshift.closer.dialogs.DialogMenu;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.RequestManager;
import redshift.closer.objects.Article;
import redshift.closer.objects.MenuEntry;

/**
 * What the phone tests share: the menu and home list loaded from the content stand-in through the
 * app's RequestManager (as LauncherActivity loads them), the main looper idled while the replies
 * arrive, and views found by their text.
 */
final class Phone {

    private Phone() {
    }

    /** Idles the main looper (with real time for the network threads) until done, 15 s at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for a while (replies that should not change anything). */
    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The main screen on the stand-in's menu and home list. */
    @SuppressWarnings("unchecked")
    static MainActivity main() throws InterruptedException {
        final DataManager data = DataManager.get();
        data.mMenuEntries.clear();
        data.mHomeArticles.clear();
        RequestManager.getInstance().getMenu(list -> data.mMenuEntries.addAll((List<MenuEntry>) list));
        idleUntil(() -> !data.mMenuEntries.isEmpty());
        data.mCurrentMenuEntry = data.mMenuEntries.get(0);
        RequestManager.getInstance().getListArticle(data.mCurrentMenuEntry.url, true, list -> data.mHomeArticles.addAll((List<Article>) list));
        idleUntil(() -> !data.mHomeArticles.isEmpty());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the section menu from the toolbar burger; a user's tap comes after its blurred background is drawn. */
    static DialogMenu openMenu(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.toolbar_burger).performClick();
        DialogMenu menu = (DialogMenu) dialog(main, "menu");
        idle(300);
        return menu;
    }

    /** Taps a row of the home list and shows the article screen it starts. */
    static ArticleActivity openArticle(MainActivity main, int row) {
        RecyclerView rows = main.findViewById(R.id.main_list);
        rows.getChildAt(row).findViewById(R.id.item_touch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
    }

    /** The dialog shown under this tag, once its transaction ran. */
    static DialogFragment dialog(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The first shown view under root whose text is this, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = text(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
