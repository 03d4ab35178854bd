/*
 * Shows one picture of an article as a page of the picture pager. newInstance stores the enclosure
 * and the first-page flag in the arguments, and onCreate reads the enclosure back. onCreateView
 * then loads the enclosure's URL into the image view, cropped to fill it, with a cross-fade and a
 * default image (tablet or phone) if loading fails. A tap goes to whatever listener
 * setPictureListener supplied, and showing or hiding the page does nothing.
 */
package redshift.closer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.objects.Article;

/**
 * One page of the picture pager: a picture of the article; a tap is passed to the listener.
 */
public class GalleryDetailFragment extends BaseFragment {

    public static final String LOG_TAG = GalleryDetailFragment.class.getSimpleName();

    /**
     * newInstance sets no article argument, so the base class's mArticle stays null for this page;
     * the picture comes only from this key.
     */
    private static final String ARG_ENCLOSURE = "enclosure";

    private Article.Enclosure mEnclosure;
    /**
     * Held only in this field and not in the arguments; while it is null, a tap on the picture
     * does nothing.
     */
    private VisualGalleryFragment.OnGalleryListener mPictureListener;

    public static GalleryDetailFragment newInstance(Article.Enclosure enclosure, boolean isStartPage) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ENCLOSURE, enclosure);
        args.putBoolean(ARG_FIRST_PAGE, isStartPage);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPictureListener(VisualGalleryFragment.OnGalleryListener listener) {
        mPictureListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the base onCreate, and it must run before onCreateView, which
        // dereferences mEnclosure.
        mEnclosure = getArguments().getParcelable(ARG_ENCLOSURE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picture, container, false);

        ImageView pictureView = view.findViewById(R.id.article_picture);
        pictureView.setOnClickListener(v -> {
            if (mPictureListener != null) {
                mPictureListener.onPictureClicked();
            }
        });

        // mActivity is set in onAttach, which comes before onCreateView, so the Glide request is
        // bound to the host activity's lifecycle.
        Glide.with(mActivity)
                .load(mEnclosure.getUrl())
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.errorOf(Constant.IS_TABLET ? R.drawable.tablet_img_default : R.drawable.img_default))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(pictureView);

        return view;
    }

    @Override
    public void onFragmentShown(boolean fromResume) {}

    @Override
    public void onFragmentHide(boolean fromPause) {}
}
