/*
 * Checks that screen events reach the analytics loggers by reading Robolectric's captured log.
 * Opening the main screen logs the home page hit, opening the menu logs a menu select_content
 * event, and opening the first home article logs the detail page with its dimensions. logged
 * matches when any single line under the tag contains every given part, in any order.
 */
package redshift.closer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import redshift.closer.activities.MainActivity;
import redshift.closer.managers.DataManager;
import redshift.closer.objects.Article;

/** Phone: screen events reach the analytics stand-ins (Firebase event, wysistat hit) with their dimensions. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest extends WithContentServer {

    /**
     * Every part must occur in the same log line. With no parts, the method is true as soon as the
     * tag has any line.
     */
    private static boolean logged(String tag, String... parts) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> {
            for (String p : parts) {
                if (!l.msg.contains(p)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void screenEventsReachAnalytics() throws Exception {
        MainActivity main = Phone.main();
        assertTrue(logged("Wysistat", "page=home"));

        Phone.openMenu(main);
        // Opening the menu is what logs this event, so it is checked right after openMenu.
        assertTrue(logged("FirebaseAnalytics", "select_content", "screen_name=menu"));

        Article a = DataManager.get().mHomeArticles.get(0);
        Phone.openArticle(main, 0);
        // pubDate holds seconds since the epoch. It is multiplied by 1000 for Date and formatted
        // as yyyyMMdd in the default time zone, which is the day expected in dimension8.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(a.pubDate) * 1000));
        assertTrue(logged("Wysistat", "page=detail"));
        assertTrue(logged("FirebaseAnalytics", "screen_name=detail", "dimension1=" + a.pubDate, "dimension7=" + a.id,
                "dimension8=" + day, "dimension10=android", "dimension11=" + a.dimension11));
    }
}
