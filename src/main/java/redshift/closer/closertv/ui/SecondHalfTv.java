/*
 * Shows the videos delivered by VideoItemLoader as a single leanback row of cards, newest first.
 * onActivityCreated starts the loader and installs the click and selection listeners.
 * onLoadFinished merges every list in the loaded map into one list, sorts it by numeric id in
 * descending order and sets it as the adapter. Clicking a video with a non-empty URL opens
 * PlaybackTvActivity, and each selected item is passed to the host activity. The host must
 * implement OnSecondHalfTvSelectedListener, which onAttach checks before any selection can be
 * forwarded.
 */
package redshift.closer.closertv.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import redshift.closer.closertv.dataTv.VideoItemLoader;
import redshift.closer.closertv.dataTv.VideoProvider;
import redshift.closer.closertv.model.Video;
import redshift.closer.closertv.presenter.CardPresenter;

/**
 * Loads a row of video cards to browse, newest first.
 */
public class SecondHalfTv extends RowsFragment implements LoaderManager.LoaderCallbacks<HashMap<String, List<Video>>>{
    private static final String TAG = "SecondHalfTv";

    private boolean firstLaunch = true;

    private ArrayObjectAdapter mRowsAdapter;
    private Timer mBackgroundTimer;
    private DisplayMetrics mMetrics;
    private final Handler mHandler = new Handler();

    /**
     * Assigned in onAttach from the host activity; every non-null selected item is reported to it.
     */
    OnSecondHalfTvSelectedListener mCallback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onActivityCreated(savedInstanceState);

        loadVideoData();
        setupEventListeners();
    }

    private void loadVideoData() {
        VideoProvider.setContext(getActivity());
        // Loader id 0 with no arguments; if a loader with this id already exists, LoaderManager
        // reuses it instead of creating a new VideoItemLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    private void setupEventListeners() {
        setOnItemViewClickedListener(new ItemViewClickedListener());
        setOnItemViewSelectedListener(new ItemViewSelectedListener());
    }

    @Override
    public Loader<HashMap<String, List<Video>>> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "VideoItemLoader created");
        return new VideoItemLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, List<Video>>> loader, HashMap<String, List<Video>> data) {

        // A fresh rows adapter is built on every delivery, so each new result replaces the rows
        // shown before.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

        if (data != null) {
            Log.w("Azerty : ", "Good !");
            CardPresenter cardPresenter = new CardPresenter();

            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
            VideoProvider.getsVideoList();

            List<Video> videos = new ArrayList<>();

            // The map keys are ignored: the videos from all entries are flattened into one list,
            // so the category grouping is lost.
            for(Map.Entry<String,List<Video>> videoItem : data.entrySet()) {
                List<Video> videoList = videoItem.getValue();

                for (Video video : videoList)
                    videos.add(video);
            }

            // Ids are compared as integers, not strings, so ids "3", "10" and "7" sort to 3, 7,
            // 10. Integer.parseInt throws NumberFormatException on any non-numeric id.
            Collections.sort(videos, new Comparator<Video>() {
                @Override
                public int compare(Video s1, Video s2) {
                    return Integer.parseInt(s1.getvId()) - Integer.parseInt(s2.getvId());
                }
            });

            // Reversing the ascending order gives newest first, so the example becomes 10, 7, 3.
            Collections.reverse(videos);

            for (int j = 0; j < videos.size(); j++) {
                listRowAdapter.add(videos.get(j));
            }

            // The single row is created without a HeaderItem.
            mRowsAdapter.add(new ListRow(listRowAdapter));

            setAdapter(mRowsAdapter);

        } else {
            Log.w("Azerty : ", "Bad ...");
        }
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, List<Video>>> loader) {
        // Empties the rows when the loader's data is released.
        mRowsAdapter.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast throws if the host does not implement the interface, and the rethrown
            // exception names the host activity.
            mCallback = (OnSecondHalfTvSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSecondHalfTvSelectedListener");
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            if (item instanceof Video) {
                Video video = (Video) item;
                // A video whose URL is the empty string, in any case, is ignored, so clicking its
                // card does nothing.
                if (video.getvVideoUrl().equalsIgnoreCase("")) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PlaybackTvActivity.class);
                intent.putExtra(PlaybackTvActivity.EXTRA_VIDEO, video);
                startActivity(intent);
            } else if (item instanceof String) {
                Toast.makeText(getActivity(), ((String) item), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {

            // Leanback can report a null item when the selection is cleared, and those events are
            // not forwarded.
            if (item != null) {
                mCallback.onObjectSelected(item);
                Log.d(TAG, "row " + row + " item " + item.toString());
            }
        }
    }

    /**
     * Implemented by the host activity to receive each item the user selects in this fragment.
     */
    public interface OnSecondHalfTvSelectedListener {
        void onObjectSelected(Object item);
    }
}
