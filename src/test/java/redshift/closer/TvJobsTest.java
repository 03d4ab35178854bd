/*
 * Robolectric tests of the Android TV screens on a 960x540 landscape television configuration,
 * against the ContentServer that WithContentServer starts once per class. The first test follows
 * one path: the splash requests the feed, its next intent opens the home screen, a card in the
 * first row is selected and clicked, and the resulting intent opens the player. The other two
 * tests call RequestManager's TV grid loader directly and round-trip a Video through JSON.
 */
package redshift.closer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.JsonWriter;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import redshift.closer.activities.AndroidTvActivity;
import redshift.closer.closertv.model.Video;
import redshift.closer.closertv.ui.MainActivityTv;
import redshift.closer.closertv.ui.PlaybackTvActivity;
import redshift.closer.closertv.ui.SecondHalfTv;
import redshift.closer.managers.RequestManager;

/** Android TV: the feed from the content server stand-in, the row of cards, details and playback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w960dp-h540dp-land-television")
public class TvJobsTest extends WithContentServer {

    @Test
    public void feedGivesCardsSelectionShowsDetailsClickPlays() throws Exception {
        // setup() runs create, start and resume. The splash is expected to finish by itself once
        // the feed is handled, so the test polls isFinishing instead of waiting a fixed time.
        AndroidTvActivity splash = Robolectric.buildActivity(AndroidTvActivity.class).setup().get();
        Phone.idleUntil(splash::isFinishing);
        // the feed's query has a real "version" parameter
        assertTrue(server.received().contains("GET /rss/generate.json?rssId=102727&version=2"));

        // The intent the splash started is reused, so MainActivityTv gets the same extras it would
        // get in the app.
        Intent home = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivityTv> screen = Robolectric.buildActivity(MainActivityTv.class, home).setup();
        MainActivityTv tv = screen.get();
        SecondHalfTv rows = (SecondHalfTv) tv.getFragmentManager().findFragmentById(R.id.second_half);
        // The adapter and the first row's view holder appear only after the feed is loaded.
        // Polling for both keeps the casts below from meeting null.
        Phone.idleUntil(() -> rows.getAdapter() != null && rows.getRowViewHolder(0) != null);
        ListRow row = (ListRow) rows.getAdapter().get(0);
        // Exactly four cards are expected, which ties this check to the number of items the
        // server's feed returns.
        assertEquals(4, row.getAdapter().size());
        HorizontalGridView cards = ((ListRowPresenter.ViewHolder) rows.getRowViewHolder(0)).getGridView();

        // selecting the second card shows its title, "category - date", description and background
        Video video = (Video) row.getAdapter().get(1);
        // Selecting position 1 goes through the row's selection listener. The detail views may
        // update later, so the title is polled rather than read at once.
        cards.setSelectedPosition(1);
        TextView title = tv.findViewById(R.id.text_view_title);
        Phone.idleUntil(() -> video.getvTitle().contentEquals(title.getText()));
        assertEquals(video.getvCategory() + " - " + video.getvPubDate(),
                ((TextView) tv.findViewById(R.id.text_view_category)).getText().toString());
        assertEquals(video.getvDescription(), ((TextView) tv.findViewById(R.id.text_view_description)).getText().toString());
        // The background image loads asynchronously, so the test waits until the BackgroundManager
        // holds a drawable.
        Phone.idleUntil(() -> BackgroundManager.getInstance(tv).getDrawable() != null);

        // a card whose picture address has a space still shows its details
        Video spaced = new Video();
        spaced.setvTitle("Bande-annonce");
        spaced.setvCardImageUrl("http://img.magazine.example/articles/bande annonce.png");
        // A Video that is not in the row is passed straight to onObjectSelected. The check right
        // after shows that the title is set synchronously, even when the image address contains a
        // space.
        tv.onObjectSelected(spaced);
        assertEquals("Bande-annonce", title.getText().toString());

        // clicking it plays its video
        ((ItemBridgeAdapter.ViewHolder) cards.findViewHolderForAdapterPosition(1)).getViewHolder().view.performClick();
        // getNextStartedActivity returns the intent without launching it, so the player is built
        // from that intent by hand.
        Intent play = shadowOf(tv).getNextStartedActivity();
        assertEquals(PlaybackTvActivity.class.getName(), play.getComponent().getClassName());
        PlaybackTvActivity player = Robolectric.buildActivity(PlaybackTvActivity.class, play).setup().get();
        // The cast assumes the VideoView is the first child of the player's content root.
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(view);
        // The video address carried in the intent must reach the VideoView unchanged.
        assertEquals(video.getvVideoUrl(), shadowOf(view).getVideoURIString());

        // leaving the screen right after a selection drops its pending background change
        tv.onObjectSelected(video);
        // Destroying the screen right after a selection and then idling 600 ms lets any delayed
        // background task run after teardown. The test passes only if nothing throws.
        screen.destroy();
        Phone.idle(600);
    }

    @Test
    public void feedWithoutItemsGivesAnEmptyList() throws Exception {
        // A one-element array lets the lambda store the answer. Null means no answer yet, which
        // keeps it distinct from an empty list.
        List<?>[] got = {null};
        // the stand-in's grid answers [] for a package it does not have
        RequestManager.getInstance().getArticleTV("http://closer.webwag.com/grid/primetime.json?package_id=0&day=2026-12-16", list -> got[0] = list);
        Phone.idleUntil(() -> got[0] != null);
        // An empty answer must arrive as a list of size 0, not as null.
        assertEquals(0, got[0].size());
    }

    @Test
    public void videoWrittenToJsonReadsBackItsTitleAndDescription() throws Exception {
        Video video = new Video();
        video.setvTitle("Bande-annonce");
        video.setvDescription("Les premières images");
        StringWriter json = new StringWriter();
        // Writing to a StringWriter and parsing it with JSONObject checks that the title and the
        // accented description survive the round trip.
        video.writeToJson(new JsonWriter(json));
        Video back = new Video();
        back.readFromJson(new JSONObject(json.toString()));
        assertEquals("Bande-annonce", back.getvTitle());
        assertEquals("Les premières images", back.getvDescription());
    }
}
