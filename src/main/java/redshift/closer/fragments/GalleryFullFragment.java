/*
 * Lists every picture of an article in one vertical scrolling list. newInstance stores the article
 * in the arguments, and the base class reads it into mArticle in onCreate. onCreateView builds a
 * RecyclerView with a linear layout manager and hands the article to a GalleryAdapter. Showing or
 * hiding the page triggers nothing.
 */
package redshift.closer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import redshift.closer.R;
import redshift.closer.adapter.GalleryAdapter;
import redshift.closer.objects.Article;

/**
 * Full-screen gallery: every picture of the article in a vertical list, with an ad square between
 * two pictures.
 */
public class GalleryFullFragment extends BaseFragment {

    public static final String LOG_TAG = GalleryFullFragment.class.getSimpleName();

    public static GalleryFullFragment newInstance(Article article) {
        GalleryFullFragment fragment = new GalleryFullFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_full, container, false);

        RecyclerView list = view.findViewById(R.id.gallery_full_list);
        list.setLayoutManager(new LinearLayoutManager(mActivity));
        GalleryAdapter adapter = new GalleryAdapter(mActivity);
        list.setAdapter(adapter);
        // mArticle is already set here, because onCreate runs before onCreateView, and the adapter
        // is attached to the list before it is filled.
        adapter.refresh(mArticle);

        return view;
    }

    @Override
    public void onFragmentShown(boolean fromResume) {}

    @Override
    public void onFragmentHide(boolean fromPause) {}
}
