package com.webwag.tools.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Stand-in for webwag's VideoPlayer (a private library, not served anywhere): a FrameLayout
 * around android.widget.VideoView with media controls. setup binds it to the activity, the
 * parameters say whether a loaded video starts by itself, and load plays a video URL.
 */
public class VideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final Parameters parameters = new Parameters();

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (parameters.autoPlay) {
                videoView.start();
            }
        });
    }

    /**
     * Gives the player media controls anchored in the activity.
     */
    public void setup(Activity activity) {
        MediaController controller = new MediaController(activity);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Opens the video at this URL; it starts once prepared when auto play is on.
     */
    public void load(String url) {
        videoView.setVideoURI(Uri.parse(url));
    }

    public static class Parameters {
        private boolean autoPlay;

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }
    }
}
