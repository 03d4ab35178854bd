/*
 * Plays one video full screen: onCreate reads a Video from the launching intent's "Video" extra,
 * makes a VideoView with a MediaController the whole content, and starts playback from the video's
 * URL.
 */
package redshift.closer.closertv.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import redshift.closer.closertv.model.Video;

/**
 * Plays full screen the video of the card clicked on the TV home (extra "Video").
 */
public class PlaybackTvActivity extends Activity {

    public static final String EXTRA_VIDEO = "Video";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a Video under EXTRA_VIDEO, because getParcelableExtra
        // returns null when it is absent.
        Video video = getIntent().getParcelableExtra(EXTRA_VIDEO);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(video.getvVideoUrl()));
        videoView.start();
    }
}
