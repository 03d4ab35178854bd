/*
 * Drives the phone main screen's home list against the test content server. It checks which kind
 * of row sits at fixed positions, then scrolls to the end of the first page so the next page is
 * requested and appended. It then refreshes and expects the list to shrink back to one page, and
 * finally taps the logo to return to the top. The row helper forces a synchronous measure and
 * layout so the view at a position exists before it is looked up. Every wait relies on Phone
 * idling the main looper until the server's replies have been handled.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import redshift.closer.activities.MainActivity;

/**
 * The phone home feed on the content stand-in's home list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class FeedTest extends WithContentServer {

    /** The row at this position, scrolled into view (laid out at once). */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        // scrollToPosition only records the target. Measuring and laying out at once, with the
        // list's current size, makes the layout manager create the row now, so findViewByPosition
        // can find it without waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void feedShowsRowKindsLoadsNextPageRefreshesAndLogoGoesUp() throws Exception {
        MainActivity main = Phone.main();
        RecyclerView list = main.findViewById(R.id.main_list);

        // Each position is expected to hold a different row kind, so a change in how the adapter
        // interleaves articles and slots shows up here.
        assertNotNull(row(list, 4).findViewById(R.id.item_native));
        assertNotNull(row(list, 9).findViewById(R.id.item_mag_get));
        assertNotNull(row(list, 19).findViewById(R.id.item_title));
        assertNotNull(row(list, 24).findViewById(R.id.item_tags));

        // Near the end of the first page the next one is asked for, and appended.
        int firstPage = list.getAdapter().getItemCount();
        // Binding the last row of the first page is what asks for the next page. firstPage is read
        // beforehand so the wait below can see the count grow.
        row(list, firstPage - 1);
        Phone.idleUntil(() -> list.getAdapter().getItemCount() > firstPage);
        // The appended page must come from the paged request, not from another first-page load.
        assertTrue(server.received().contains("GET /list/home/(offset)/50"));

        // Only exact first-page request lines are counted, so the wait below needs a new one made
        // by the refresh rather than any earlier one.
        int homeLoads = Collections.frequency(server.received(), "GET /list/home");
        main.onRefresh();
        Phone.idleUntil(() -> Collections.frequency(server.received(), "GET /list/home") > homeLoads);
        // After the refresh the list holds exactly one page again, so the appended page was
        // dropped rather than kept alongside the new first page.
        Phone.idleUntil(() -> list.getAdapter().getItemCount() == firstPage);

        // Moves away from the top, so the logo tap has a scroll to undo.
        row(list, 30);
        main.findViewById(R.id.ivlogo).performClick();
        // A fixed second of idling lets any animated scroll finish before the first visible
        // position is read.
        Phone.idle(1000);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
