/*
 * Covers two picture screens of a gallery article taken from the loaded home list. The first test
 * starts the full-screen gallery and checks that its list alternates pictures with ad slots and
 * labels each picture with its number. The second hosts the picture pager fragment in PagerHost,
 * recreates that activity, and checks that a tap on a restored page still reaches the new host
 * through the gallery listener interface. Both tests depend on Phone.main having filled
 * DataManager's home articles first.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import redshift.closer.activities.GalleryActivity;
import redshift.closer.activities.MainActivity;
import redshift.closer.fragments.VisualGalleryFragment;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.ad.banner.SquareView;
import redshift.closer.objects.Article;

/**
 * The full-screen gallery of a gallery article of the content stand-in, and its picture pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class GalleryTest extends WithContentServer {

    @Test
    public void galleryShowsEachPictureWithCounterAndAdSlotsBetween() throws Exception {
        MainActivity main = Phone.main();
        // The loop keeps the first gallery article it meets, so the test needs at least one
        // gallery article among the home articles.
        Article gallery = null;
        for (Article a : DataManager.get().mHomeArticles) {
            if (a.isGallery() && gallery == null) {
                gallery = a;
            }
        }

        // display only starts an intent. The shadow returns that intent so buildActivity can
        // create the gallery screen from it.
        GalleryActivity.display(main, gallery);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        RecyclerView list = activity.findViewById(R.id.gallery_full_list);
        int pictures = gallery.mEnclosures.size();
        // Pictures and ad slots alternate with no slot after the last picture. With 5 pictures the
        // list holds 5 + 4 = 9 rows.
        assertEquals(2 * pictures - 1, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("1/" + pictures, ((TextView) first.findViewById(R.id.item_number)).getText().toString());
        assertEquals(gallery.title, ((TextView) first.findViewById(R.id.item_title)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.item_legend)).getText().toString().startsWith("Photo 1 sur " + pictures));
        // Row 1, between the first and second pictures, is the ad slot.
        assertTrue(list.getChildAt(1).findViewById(R.id.item_square) instanceof SquareView);
    }

    /** A screen that shows an article's picture pager and counts the taps on its pictures. */
    public static class PagerHost extends Activity implements VisualGalleryFragment.OnGalleryListener {
        /**
         * Incremented by onPictureClicked. Each recreated PagerHost starts again from 0.
         */
        int taps;

        public void onPictureClicked() {
            taps++;
        }
    }

    @Test
    public void pagerPagesRestoredAfterRecreationStillReportTaps() throws Exception {
        Phone.main();
        Article gallery = DataManager.get().mHomeArticles.stream().filter(Article::isGallery).findFirst().get();
        ActivityController<PagerHost> controller = Robolectric.buildActivity(PagerHost.class).setup();
        // commitNow attaches the fragment and builds its view before the looper is idled, rather
        // than leaving the transaction pending.
        controller.get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, VisualGalleryFragment.newInstance(gallery)).commitNow();
        Phone.idle(200);

        // recreate builds a new PagerHost whose fragment manager restores the pager fragment. The
        // assertion below reads taps on that new instance, so a click routed to the old host would
        // leave it at 0.
        controller.recreate();
        Phone.idle(200);
        ViewPager pager = controller.get().findViewById(R.id.gallery_pager);
        // The first child of the restored pager is expected to hold a picture view that reports
        // clicks.
        pager.getChildAt(0).findViewById(R.id.article_picture).performClick();
        assertEquals(1, controller.get().taps);
    }
}
