/*
 * Loads the video catalogue off the main thread through VideoProvider.buildMedia, which groups
 * videos by category; any exception is logged and gives a null result.
 */
package redshift.closer.closertv.dataTv;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import redshift.closer.closertv.model.Video;

public class VideoItemLoader extends AsyncTaskLoader<HashMap<String, List<Video>>> {

    private static final String TAG = "VideoItemLoader";
    private Context mContext;
    public VideoItemLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public HashMap<String, List<Video>> loadInBackground() {
        // Any exception ends here as a null result, including the NullPointerException that
        // buildMedia throws when no article list was set.
        try {
            return VideoProvider.buildMedia(mContext,
                    "http://feeds.example/rss/generate.json?rssId=102727&version=2");
        } catch (Exception e) {
            Log.w(TAG, "Failed to fetch media data", e);
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Every start forces a fresh build, even when a result from an earlier load is already
        // held.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

}
