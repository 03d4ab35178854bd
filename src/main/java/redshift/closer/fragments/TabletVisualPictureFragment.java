/*
 * Shows the article's first enclosure (index 0) in a single ImageView, loaded with Glide with a
 * cross-fade and tablet_img_default on error. A tap is forwarded to the host activity's
 * GalleryInterface.onPictureClicked. The host is checked and captured in onAttach and released in
 * onDetach. The show and hide hooks do nothing.
 */
package redshift.closer.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import redshift.closer.R;
import redshift.closer.objects.Article;
import redshift.closer.views.GalleryInterface;

public class TabletVisualPictureFragment  extends BaseFragment 
{
	/*-----------------------------------------------------------------------------------*\
	 * 						VARIABLES
	\*-----------------------------------------------------------------------------------*/	
	public static final String LOG_TAG = TabletVisualPictureFragment.class.getSimpleName();

    private GalleryInterface mListener;

	/*-----------------------------------------------------------------------------------*\
	 * 						LIFE
	\*-----------------------------------------------------------------------------------*/	
	public static TabletVisualPictureFragment newInstance(Article article)
	{
		TabletVisualPictureFragment fragment = new TabletVisualPictureFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view =  inflater.inflate(R.layout.fragment_picture, container, false);

        ImageView pictureView = view.findViewById(R.id.article_picture);
        pictureView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener is null after detach, so a late tap is ignored.
                if(mListener != null)
                    mListener.onPictureClicked();
            }
        });

        // mActivity is the context for the load, so the request is tied to the host activity.
        Glide.with(mActivity)
                .load(mArticle.getEnclosureUrlByIndex(0))
                .apply(RequestOptions.errorOf(R.drawable.tablet_img_default))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(pictureView);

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
        // Cleared so a tap after detach does nothing.
        mListener = null;
    }
	
	@Override
	public void onFragmentHide(boolean fromPause) {}

	@Override
	public void onFragmentShown(boolean fromResume) {}
}
