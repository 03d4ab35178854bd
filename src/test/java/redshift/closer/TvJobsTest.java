package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import redshift.closer.activities.AndroidTvActivity;
import redshift.closer.closertv.model.Video;
import redshift.closer.closertv.ui.MainActivityTv;
import redshift.closer.closertv.ui.PlaybackTvActivity;
import redshift.closer.closertv.ui.SecondHalfTv;

/** Android TV: the feed from the content server stand-in, the row of cards, details and playback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w960dp-h540dp-land-television")
public class TvJobsTest extends WithContentServer {

    @Test
    public void feedGivesCardsSelectionShowsDetailsClickPlays() throws Exception {
        AndroidTvActivity splash = Robolectric.buildActivity(AndroidTvActivity.class).setup().get();
        Phone.idleUntil(splash::isFinishing);
        // the feed's query has a real "version" parameter
        assertTrue(server.received().contains("GET /rss/generate.json?rssId=102727&version=2"));

        Intent home = shadowOf(splash).getNextStartedActivity();
        MainActivityTv tv = Robolectric.buildActivity(MainActivityTv.class, home).setup().get();
        SecondHalfTv rows = (SecondHalfTv) tv.getFragmentManager().findFragmentById(R.id.second_half);
        Phone.idleUntil(() -> rows.getAdapter() != null && rows.getRowViewHolder(0) != null);
        ListRow row = (ListRow) rows.getAdapter().get(0);
        assertEquals(4, row.getAdapter().size());
        HorizontalGridView cards = ((ListRowPresenter.ViewHolder) rows.getRowViewHolder(0)).getGridView();

        // selecting the second card shows its title, "category - date", description and background
        Video video = (Video) row.getAdapter().get(1);
        cards.setSelectedPosition(1);
        TextView title = tv.findViewById(R.id.text_view_title);
        Phone.idleUntil(() -> video.getvTitle().contentEquals(title.getText()));
        assertEquals(video.getvCategory() + " - " + video.getvPubDate(),
                ((TextView) tv.findViewById(R.id.text_view_category)).getText().toString());
        assertEquals(video.getvDescription(), ((TextView) tv.findViewById(R.id.text_view_description)).getText().toString());
        Phone.idleUntil(() -> BackgroundManager.getInstance(tv).getDrawable() != null);

        // clicking it plays its video
        ((ItemBridgeAdapter.ViewHolder) cards.findViewHolderForAdapterPosition(1)).getViewHolder().view.performClick();
        Intent play = shadowOf(tv).getNextStartedActivity();
        assertEquals(PlaybackTvActivity.class.getName(), play.getComponent().getClassName());
        PlaybackTvActivity player = Robolectric.buildActivity(PlaybackTvActivity.class, play).setup().get();
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(view);
        assertEquals(video.getvVideoUrl(), shadowOf(view).getVideoURIString());
    }
}
