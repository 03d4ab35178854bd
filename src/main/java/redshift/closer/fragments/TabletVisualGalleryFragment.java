/*
 * Shows an article's enclosures in a horizontal RecyclerView driven by HorizontalListAdapter.
 * Every scroll delta of the list is forwarded to the adapter. The host activity must implement
 * GalleryInterface: it is captured in onAttach, handed to the adapter in onCreateView, and cleared
 * in onDetach. The show and hide hooks do nothing.
 */
package redshift.closer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import redshift.closer.R;
import redshift.closer.adapter.HorizontalListAdapter;
import redshift.closer.objects.Article;
import redshift.closer.views.GalleryInterface;

public class TabletVisualGalleryFragment extends BaseFragment
{
    /*-----------------------------------------------------------------------------------*\
	 * 						VARIABLES
	\*-----------------------------------------------------------------------------------*/
	public static final String LOG_TAG = TabletVisualGalleryFragment.class.getSimpleName();

    private GalleryInterface mListener;

    // UI
    private HorizontalListAdapter mHorizontalListAdapter;

	/*-----------------------------------------------------------------------------------*\
	 * 						LIFE
	\*-----------------------------------------------------------------------------------*/	
	public static TabletVisualGalleryFragment newInstance(Article article)
	{
		TabletVisualGalleryFragment fragment = new TabletVisualGalleryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_gallery, container, false);

		// Horizontal view
		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
		RecyclerView horizontalList = view.findViewById(R.id.article_horizontalList);
		horizontalList.setLayoutManager(horizontalLayoutManager);
		horizontalList.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, final int dx, final int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// The delta is passed on after the current scroll callback returns, on the list's
				// message queue, rather than inside it.
				recyclerView.post(new Runnable() // Delay management
				{
					@Override
					public void run()
					{
						mHorizontalListAdapter.onScroll(dx);
					}
				});
			}
		});

		// onAttach runs before onCreateView, so mListener is already set when the adapter is
		// built.
		mHorizontalListAdapter = new HorizontalListAdapter(mActivity, mListener);
		horizontalList.setAdapter(mHorizontalListAdapter);
		// The adapter is filled with the article's enclosure list in one call.
		mHorizontalListAdapter.refresh(mArticle.mEnclosures);

		return view;
	}

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails fast with a RuntimeException if the host does not implement GalleryInterface.
        if (!(activity instanceof GalleryInterface))
            throw new RuntimeException(activity.toString() + " must implement OnGalleryListener");

        mListener = (GalleryInterface) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment does not keep the detached activity.
        mListener = null;
    }

	@Override
	public void onFragmentHide(boolean fromPause){}

	@Override
	public void onFragmentShown(boolean fromResume){}
}
