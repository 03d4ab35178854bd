/*
 * Plays an article's video inside a fragment. newInstance packs the article and a first-page flag
 * into the arguments, and onCreateView finds the VideoPlayer in the layout. Each time the fragment
 * is shown, setVideoView sets up the player with autoplay and loads the article's video.
 */
package redshift.closer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.webwag.tools.videoplayer.VideoPlayer;

import redshift.closer.R;
import redshift.closer.objects.Article;
import redshift.closer.tools.Utils;

/**
 * VisualVideoFragment allows to show Article's video in fragment.
 */

public class VisualVideoFragment extends BaseFragment {

    public final static String LOG_TAG = VisualVideoFragment.class.getSimpleName();

    private BaseArticleFragment.ArticleDetailListener mListener;
    private VideoPlayer mVideoView;

    public static VisualVideoFragment newInstance(Article article) {
        VisualVideoFragment fragment = new VisualVideoFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        args.putBoolean(ARG_FIRST_PAGE, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        mVideoView = rootView.findViewById(R.id.article_video);
        return rootView;
    }

    @Override
    public void onFragmentShown(boolean fromResume) {
        // This runs on every show, so the player is set up again and the video reloaded each time,
        // not only the first time.
        setVideoView();
    }

    @Override
    public void onFragmentHide(boolean fromPause) {
    }

    public void setArticleDetailListener(BaseArticleFragment.ArticleDetailListener listener) {
        this.mListener = listener;
    }

    /**
     * onCreateView must have run first, or mVideoView is still null; mArticle is inherited from
     * BaseFragment.
     */
    public void setVideoView() {
        mVideoView.setup(getActivity());
        mVideoView.getParameters().setAutoPlay(true);
        Utils.loadVideo(mVideoView, mArticle.getVideo());
    }
}
