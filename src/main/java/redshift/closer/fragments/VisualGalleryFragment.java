/*
 * Shows an article's pictures either as one cropped image, when there is at most one enclosure, or
 * as a ViewPager of GalleryDetailFragment pages with a "current/total" counter. The pager adapter
 * keeps weak references to the pages it creates, keyed by position. onRefreshPage uses them to
 * tell the previous page it is hidden and the new one it is shown. The host activity must
 * implement OnGalleryListener, whose picture-click callback is passed to each page.
 */
package redshift.closer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.CropTransformation;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.objects.Article;

public class VisualGalleryFragment extends BaseFragment
{
	/*-----------------------------------------------------------------------------------*\
	 * 						INTERFACE
	\*-----------------------------------------------------------------------------------*/
	public interface OnGalleryListener
	{
		/**
		 * Called by the host-facing pages when a picture is tapped.
		 */
		void onPictureClicked();
	}

	/*-----------------------------------------------------------------------------------*\
	 * 						VARIABLES
	\*-----------------------------------------------------------------------------------*/	
	public static final String LOG_TAG = VisualGalleryFragment.class.getSimpleName();

    private OnGalleryListener mListener;

	// UI
    private GalleryPagerAdapter mGalleryAdapter;
	/**
	 * Shows "position+1" and the enclosure count through the counterSlash format; it is hidden in
	 * single-picture mode.
	 */
	private TextView mCounterView;
	private ViewPager mPager;

    private ImageView mOnePicture;

	// Variables
	private int mCurrentPosition = 0; // Toujours afficher la premiere image au depart

	/*-----------------------------------------------------------------------------------*\
	 * 						LIFE
	\*-----------------------------------------------------------------------------------*/	
	public static VisualGalleryFragment newInstance(Article article)
	{
		VisualGalleryFragment fragment = new VisualGalleryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        // Unlike the tablet gallery fragments, this factory also stores ARG_FIRST_PAGE as true.
        args.putBoolean(ARG_FIRST_PAGE, true);
        fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        View blend = view.findViewById(R.id.gallery_blend_bottom);
		mCounterView = view.findViewById(R.id.gallery_number);

        // Gallery
		mPager = view.findViewById(R.id.gallery_pager);

        // Single picture
        mOnePicture = view.findViewById(R.id.gallery_one_picture);

		// Zero or one enclosure uses the single ImageView, with the blend and counter hidden. That
		// image comes from getImageUrl, not from the enclosure list.
		if(mArticle.mEnclosures.size() <= 1)
        {
            blend.setVisibility(View.INVISIBLE);
            mCounterView.setVisibility(View.INVISIBLE);
            mPager.setVisibility(View.GONE);
            mOnePicture.setVisibility(View.VISIBLE);
            setOnePicture();
        }
		else
		{
            mPager.setVisibility(View.VISIBLE);
            mOnePicture.setVisibility(View.GONE);
            setPager();
		}

		return view;
	}

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Fails fast with a RuntimeException if the host does not implement OnGalleryListener.
        if (!(activity instanceof OnGalleryListener))
            throw new RuntimeException(activity.toString() + " must implement OnGalleryListener");

        mListener = (OnGalleryListener) activity;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared on detach; pages created later get a null listener.
        mListener = null;
    }

	@Override
	public void onFragmentHide(boolean fromPause) {}

	@Override
	public void onFragmentShown(boolean fromResume) {}

	/*-----------------------------------------------------------------------------------*\
	 * 						CALLBACK
	\*-----------------------------------------------------------------------------------*/	
	private void onRefreshPage(int position)
    {
    	// Hide the last one
        GalleryDetailFragment lastFragment = (GalleryDetailFragment)mGalleryAdapter.getItem(mCurrentPosition);
        // The lookup gives null when that page was never created, was destroyed, or was collected,
        // so the hide is skipped.
        if(lastFragment != null)
            lastFragment.onFragmentHide(false); // For the visual player

        // For example, moving to position 2 of 5 enclosures passes "3" and "5" to the counter
        // format.
        mCurrentPosition = position;
        mCounterView.setText(String.format(getString(R.string.counterSlash), String.valueOf(mCurrentPosition+1), String.valueOf(mArticle.mEnclosures.size())));

        // Set the new one
        GalleryDetailFragment newFragment = (GalleryDetailFragment)mGalleryAdapter.getItem(mCurrentPosition);
        // The newly selected page is told it is shown, with the same null check.
        if(newFragment != null)
            newFragment.onFragmentShown(false); // For the visual player
    }

	/*-----------------------------------------------------------------------------------*\
	 * 						PICTURES
	\*-----------------------------------------------------------------------------------*/	
	private void setPager()
	{
		// Set Pager
		this.mGalleryAdapter = new GalleryPagerAdapter();
        this.mPager.setAdapter(this.mGalleryAdapter);
        // Starts on mCurrentPosition. The listener added next only fires on later page changes.
        this.mPager.setCurrentItem(mCurrentPosition);

        this.mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				onRefreshPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state){}

			@Override
			public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels){}
        });

        // Called directly so the counter is filled for the start page. When position and
        // mCurrentPosition are equal, the same page is hidden and then shown.
        onRefreshPage(mCurrentPosition);
    }

    private void setOnePicture()
    {
        // Cropped to screen width by detail_pager_height and keeping the top. The error image
        // depends on Constant.IS_TABLET.
        Glide.with(mActivity)
                .load(mArticle.getImageUrl())
                .apply(RequestOptions.bitmapTransform(new CropTransformation(Constant.SCREEN_WIDTH, getResources().getDimensionPixelOffset(R.dimen.detail_pager_height), CropTransformation.CropType.TOP)))
                .apply(RequestOptions.errorOf(Constant.IS_TABLET ? R.drawable.tablet_img_default : R.drawable.img_default))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mOnePicture);
    }

	class GalleryPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Weak references by position, so this map never keeps a page alive on its own. Entries
         * are removed in destroyItem.
         */
        private SparseArray<WeakReference<GalleryDetailFragment>> mPageReferenceMap = new SparseArray<>();
		/**
		 * Cleared after the first instantiateItem call whatever its position. Only a page created
		 * on that first call, and at mCurrentPosition, gets the start flag.
		 */
		private boolean mStartPage = true;

        public GalleryPagerAdapter()
        {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int key)
        {
            // Returns only fragments already registered by instantiateItem; it never creates one.
            return getFragment(key);
        }

        public Fragment getFragment(int key)
        {
            WeakReference<GalleryDetailFragment> weakReference = mPageReferenceMap.get(key);
            if(weakReference != null)
                return weakReference.get();
            else
                return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // Removing the entry makes getFragment return null for a page that is no longer in the
            // pager.
            mPageReferenceMap.remove(position);
        }

        @Override
		public int getCount() 
		{
			// Page count equals the number of enclosures. This adapter is only used when there are
			// two or more.
			return mArticle.mEnclosures.size();
		}

        // Creates the page fragment and keeps a weak reference to it by position
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
            GalleryDetailFragment fragment = GalleryDetailFragment.newInstance(mArticle.mEnclosures.get(position), mStartPage && position == mCurrentPosition);
            fragment.setPictureListener(mListener);
            // This entry must be in the map before the super call, because
            // FragmentStatePagerAdapter asks getItem for a new page and getItem only reads this
            // map.
            mPageReferenceMap.put(position, new WeakReference<>(fragment));

            if(mStartPage)
				mStartPage = false;

			// A page restored from saved state comes back from the super call without getItem;
			// the map and the listener then follow the page actually shown.
			fragment = (GalleryDetailFragment) super.instantiateItem(container, position);
			fragment.setPictureListener(mListener);
			mPageReferenceMap.put(position, new WeakReference<>(fragment));
			return fragment;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager treat every page as removed on a data change and
			// recreate it.
			return POSITION_NONE;
		}
	}
}
