/*
 * Feeds a RecyclerView with a news list whose row kinds are picked mostly by position. The first
 * article gets a large top row, and fixed slots hold a native ad, a magazine promo and a tag
 * strip. Slot 19, and every fifth row after 24, shows either a photo strip or a scoop row.
 * refresh() fills or extends mItems and puts empty Article placeholders into the ad, magazine and
 * tag slots; getItemViewType maps each position to a type, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it. Article rows and photo strips share
 * one click listener that reads the tapped Article from a view tag and opens the article screen
 * with the listed articles. Images load through Glide, and the top-style rows wait for layout so
 * the crop can match the view's measured size.
 */
package redshift.closer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

import redshift.closer.R;
import redshift.closer.activities.BaseArticleActivity;
import redshift.closer.dialogs.DialogSearch;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.ad.nativeAd.NativeAdView;
import redshift.closer.objects.Article;
import redshift.closer.objects.Tag;
import redshift.closer.tools.MyLog;
import redshift.closer.tools.Utils;

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static String LOG_TAG = ArticleListAdapter.class.getSimpleName();

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder;
     * TYPE_LOADING is used for null entries in mItems, not for any fixed position.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_MAG = 2;
    private static final int TYPE_NATIVE = 3;
    private static final int TYPE_GALLERY = 4;
    private static final int TYPE_SCOOP = 5;
    private static final int TYPE_TAGS = 6;
    private static final int TYPE_LOADING = 10;

    /**
     * Fixed adapter positions, counted after placeholders are inserted, for the native ad,
     * magazine and tag rows and for the first gallery-or-scoop slot.
     */
    private static final int INDEX_NATIVE = 4;
    private static final int INDEX_MAG = 9;
    private static final int INDEX_TAGS = 24;
    private static final int INDEX_GALLERY_SCOOP = 19;

    /**
     * Used to inflate rows, start Glide requests and format strings; TagsHolder also casts it to
     * Activity, so a tag tap works only when the adapter was built with an Activity.
     */
    private Context mContext; // activity context
    /**
     * Rows in display order, including the empty Article placeholders that refresh() inserts at
     * INDEX_NATIVE, INDEX_MAG and INDEX_TAGS.
     */
    private List<Article> mItems; // list of articles to display

    public ArticleListAdapter(Context context) {
        super();
        mContext = context;
        mItems = new ArrayList<>();
    }

    // public methods

    public void forceRefreshNative() {

        // The loop amounts to notifying position INDEX_NATIVE alone, and only when the list has
        // more than four rows; onBindViewHolder leaves a NativeHolder untouched, since its ad view
        // is started in the constructor.
        for (int i = 0; i < mItems.size(); i++) {
            if (i == INDEX_NATIVE) {
                notifyItemChanged(i);
            }
        }
    }

    public void refresh(List<Article> list, boolean more) {
        MyLog.d("refresh list: " + list.size() + " getMore: " + more);
        // An empty list returns early in both modes, so the current rows stay as they are.
        if (list.isEmpty()) {
            return;
        }
        if (!more) {
            // replace the whole list and insert placeholder rows
            mItems.clear();
            mItems.addAll(list);
            // Each check uses the size left by the previous insert. Example: 10 articles become 11
            // rows after the ad placeholder, 11 >= 9 adds the magazine row for 12, and 12 < 24
            // skips the tags row; 30 articles end as 33 rows. With exactly 4 articles the ad
            // placeholder lands at the end.
            if (mItems.size() >= INDEX_NATIVE) {
                mItems.add(INDEX_NATIVE, new Article());
            }
            if (mItems.size() >= INDEX_MAG) {
                mItems.add(INDEX_MAG, new Article());
            }
            if (mItems.size() >= INDEX_TAGS) {
                mItems.add(INDEX_TAGS, new Article());
            }
            notifyDataSetChanged();
            return;
        }
        // append more items, up to 150 in total
        int currentSize = getItemCount();
        // The 150 cap counts placeholder rows too. Example: 140 rows and 20 new articles give
        // toAdd = 10 and a final size of 150. Appended articles get no placeholders, and row types
        // follow position alone, so an appended article that ends up on a fixed slot is shown with
        // that slot's row type.
        int toAdd = Math.min(150 - mItems.size(), list.size());
        for (int i = 0; i < toAdd; i++) {
            mItems.add(list.get(i));
        }
        notifyDataSetChanged();
        notifyItemRangeInserted(currentSize, toAdd);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(LOG_TAG, "");
        // Checked first so a null entry becomes a loading row before any later branch reads the
        // article.
        if (mItems.get(position) == null) {
            return TYPE_LOADING;
        } else {
            // Position 0 is tested before the placeholder slots, so the first row always gets the
            // large layout; the slots at 4, 9 and 24 get their type whatever Article sits there.
            if (position == 0) {
                // first big image
                return TYPE_FIRST;
            } else if (position == INDEX_NATIVE) {
                // first native advertising
                return TYPE_NATIVE;
            } else if (position == INDEX_MAG) {
                // native mag
                return TYPE_MAG;
            } else if (position == INDEX_GALLERY_SCOOP) {
                // first gallery
                Article article = mItems.get(position);
                // An article counts as a gallery when it is not a video and is either flagged as a
                // gallery or has more than one enclosure; otherwise the same slot shows a scoop
                // row.
                if (!article.isVideo() && (article.isGallery() || article.mEnclosures.size() > 1)) {
                    return TYPE_GALLERY;
                } else {
                    return TYPE_SCOOP;
                }
            } else if (position == INDEX_TAGS) {
                // native tags
                return TYPE_TAGS;
            } else if ((position) > INDEX_TAGS && (position - INDEX_TAGS) > 4 && ((position - INDEX_TAGS) % 5 == 0)) {
                // 1 gallery each 5 news
                Article article = mItems.get(position);
                if (!article.isVideo() && (article.isGallery() || article.mEnclosures.size() > 1)) {
                    return TYPE_GALLERY;
                } else {
                    return TYPE_SCOOP;
                }
            } else {
                return TYPE_ITEM;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type inflates its own layout with full-width, wrap-content params, except the
        // loading row, which is fixed at 100dp high. FIRST, ITEM and SCOOP rows all use ItemHolder
        // and differ only in layout.
        if (viewType == TYPE_FIRST) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.line_first, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new ItemHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.line_item, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new ItemHolder(view);
        } else if (viewType == TYPE_MAG) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.line_mag, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new MagHolder(view);
        } else if (viewType == TYPE_GALLERY) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.line_gallery, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new GalleryHolder(view);
        } else if (viewType == TYPE_SCOOP) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.line_scoop, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new ItemHolder(view);
        } else if (viewType == TYPE_TAGS) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.line_tags, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new TagsHolder(view);
        } else if (viewType == TYPE_NATIVE) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.line_native, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new NativeHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.line_loading, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dpToPx(100)));
            return new LoadingViewHolder(view);
        }
        // Reached only for a view type not listed above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class rather than view type, so FIRST, ITEM and SCOOP rows all go
        // through displayItemHolder.
        if (holder instanceof ItemHolder) {
            displayItemHolder((ItemHolder) holder, position);
        } else if (holder instanceof GalleryHolder) {
            ((GalleryHolder) holder).display(mItems.get(position));
        } else if (holder instanceof MagHolder) {
            // The cover URL comes from Utils, and with disk caching off, each bind requests it
            // without reusing Glide's disk cache.
            MagHolder itemMag = (MagHolder) holder;
            // load image asynchronously
            Glide.
                    with(mContext)
                    .load(Utils.getUrlCoverMag())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(itemMag.mMag);
        } else if (holder instanceof TagsHolder) {

        } else if (holder instanceof NativeHolder) {

        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    // private methods

    // article listener when tapped
    private View.OnClickListener onArticleItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // get activity of view
            Activity activity;
            // A row's context may be a ContextWrapper instead of the Activity. Only one wrapper
            // level is unwrapped, so the cast fails when the base context is not itself an
            // Activity.
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                ContextWrapper wrapper = (ContextWrapper) context;
                activity = (Activity) wrapper.getBaseContext();
            }
            // launch article activity
            Article article = (Article) v.getTag(R.id.key_article);
            // The article screen gets every row with a non-null guid in adapter order, plus the
            // tapped article's guid so it can open on that article.
            ArrayList<Article> articles = new ArrayList<>();
            // create list of displayed article
            for (int i = 0; i < getItemCount(); i++) {
                Article iter = mItems.get(i);
                if (iter.getGuid() != null) {
                    articles.add(iter);
                }
            }
            BaseArticleActivity.display(activity, articles, article.getGuid());
        }
    };

    /**
     * Fills an ItemHolder for one position: texts, the click tag, the media badge, then the
     * picture, with the top-style path waiting until the picture view has a size.
     */
    private void displayItemHolder(final ItemHolder itemHolder, int index) {
        // get line item
        final Article article = mItems.get(index);
        // fill views
        itemHolder.mTitle.setText(article.title);
        // mSectionTime and mIcon are null-checked because findViewById returns null when a row
        // layout sharing ItemHolder lacks that id.
        if (itemHolder.mSectionTime != null) {
            itemHolder.mSectionTime.setText(String.format(mContext.getString(R.string.section_time), article.section, article.getFormattedTime()));
        }
        // onArticleItemClick reads this tag to know which article was tapped, so it must be
        // refreshed on every bind of a recycled holder.
        itemHolder.mTouch.setTag(R.id.key_article, article);
        // add decoration of gallery or video
        if (itemHolder.mIcon != null) {
            // Hidden first because holders are recycled; otherwise a badge from the previous
            // article would stay on a plain article.
            itemHolder.mIcon.setVisibility(View.INVISIBLE);
            if (article.isVideo()) {
                itemHolder.mIcon.setVisibility(View.VISIBLE);
                itemHolder.mIcon.setBackgroundResource(R.drawable.picto_play);
                itemHolder.mIcon.setText("");
            } else if (article.isGallery()) {
                itemHolder.mIcon.setVisibility(View.VISIBLE);
                // Example: a gallery with 6 enclosures shows the large gallery picto with "6" at
                // position 0, and the small picto with "6" anywhere else.
                itemHolder.mIcon.setBackgroundResource(index == 0 ? R.drawable.picto_gallery : R.drawable.picto_gallery_small);
                itemHolder.mIcon.setText(String.valueOf(article.mEnclosures.size()));
            } else if (article.mEnclosures.size() > 1) {
                itemHolder.mIcon.setVisibility(View.VISIBLE);
                itemHolder.mIcon.setBackgroundResource(index == 0 ? R.drawable.picto_gallery : R.drawable.picto_gallery_small);
                itemHolder.mIcon.setText(String.valueOf(article.mEnclosures.size()));
            }
        }
        // reset progress bar
        itemHolder.mProgress.setVisibility(View.VISIBLE);
        // The progress view was just made visible again; the Glide listeners below are what hide
        // it.
        if (itemHolder.isTop) {
            // A width of 0 means the view has not been laid out yet, and loadImage needs real
            // width and height for its crop, so loading waits for the next global layout pass.
            if (itemHolder.mPicture.getWidth() == 0) {
                // add listener to load image when view is ready (for top image)
                itemHolder.mPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed in its first callback so each registration triggers loadImage
                        // only once.
                        itemHolder.mPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // load image
                        loadImage(itemHolder, article);
                    }
                });
            } else {
                // view ready, load image directly
                loadImage(itemHolder, article);
            }
        } else {
            // Loads the first enclosure center-cropped at the size Glide measures; in this path
            // only a failed load hides the progress view.
            Glide
                    .with(mContext)
                    .load(article.getEnclosureUrlByIndex(0))
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.errorOf(R.drawable.img_default))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // reset progress bar
                            if (itemHolder.mProgress != null) {
                                itemHolder.mProgress.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide carry on and apply the error drawable to
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded drawable with the
                            // cross-fade as usual.
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemHolder.mPicture);
        }
    }

    /**
     * Picks the first enclosure URL, falling back to the article's own image URL when there are no
     * enclosures.
     */
    private void loadImage(final ItemHolder itemHolder, Article article) {
        // first get resized enclosure large url
        String url;
        if (!article.mEnclosures.isEmpty()) {
            url = article.getEnclosureUrlByIndex(0);
        } else {
            url = article.getImageUrl();
        }
        // check if url is ok, load default if not
        if (TextUtils.isEmpty(url)) {
            itemHolder.mPicture.setImageResource(R.drawable.img_default);
            Log.d(LOG_TAG, "loadImage - enclosures is Empty : " + article.title);
            return;
        }

        // Top rows crop to the view's exact width and height keeping the top edge of the image;
        // other rows are resized to the view's size, then center-cropped. Both hide the progress
        // view on success and on failure.
        if (itemHolder.isTop) {
            // create request
            Glide
                    .with(mContext)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CropTransformation(itemHolder.mPicture.getWidth(), itemHolder.mPicture.getHeight(), CropTransformation.CropType.TOP)))
                    .apply(RequestOptions.errorOf(R.drawable.img_default))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // reset progress bar
                            if (itemHolder.mProgress != null) {
                                itemHolder.mProgress.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // reset progress bar
                            if (itemHolder.mProgress != null) {
                                itemHolder.mProgress.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemHolder.mPicture);
        } else {
            // create request
            Glide
                    .with(mContext)
                    .load(url)
                    .apply(RequestOptions.overrideOf(itemHolder.mPicture.getWidth(), itemHolder.mPicture.getHeight()))
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.errorOf(R.drawable.img_default))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // reset progress bar
                            if (itemHolder.mProgress != null) {
                                itemHolder.mProgress.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // reset progress bar
                            if (itemHolder.mProgress != null) {
                                itemHolder.mProgress.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemHolder.mPicture);
        }
    }

    @SuppressWarnings("WeakerAccess")
    class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Nothing in this adapter sets this to false, so every bound ItemHolder takes the
         * layout-wait and loadImage path.
         */
        public boolean isTop = true;
        public View rootView;
        public TextView mSectionTime;
        public TextView mTitle;
        public TextView mIcon;
        public View mProgress;
        public ImageView mPicture;
        public View mTouch;

        public ItemHolder(View view) {
            super(view);
            rootView = view;
            mPicture = view.findViewById(R.id.item_picture);
            mProgress = view.findViewById(R.id.item_progress);
            mIcon = view.findViewById(R.id.item_icon);
            mSectionTime = view.findViewById(R.id.item_section_time);
            mTitle = view.findViewById(R.id.item_title);
            mTouch = view.findViewById(R.id.item_touch);
            // One listener instance is shared by all rows; which article opens depends on the tag
            // set at bind time.
            mTouch.setOnClickListener(onArticleItemClick);
            // Before Lollipop, the touch overlay is stretched to the row's measured height after
            // the first layout; the listener removes itself, so this runs once per holder and not
            // on later rebinds.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // before Lollipop, give the touch view the real height of the row
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // set real height
                                ViewGroup.LayoutParams params = mTouch.getLayoutParams();
                                params.height = rootView.getHeight();
                                mTouch.setLayoutParams(params);
                            }
                        });
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    class GalleryHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView mSectionTime;
        public TextView mTitle;
        public LinearLayout mPictures;
        public TextView mNbPhotos;
        public View mTouch;

        public GalleryHolder(View view) {
            super(view);
            rootView = view;
            mPictures = view.findViewById(R.id.item_gallery);
            // Both the photo strip and the touch overlay open the article; display() tags both
            // views with it.
            mPictures.setOnClickListener(onArticleItemClick);
            mSectionTime = view.findViewById(R.id.item_section_time);
            mTitle = view.findViewById(R.id.item_title);
            mNbPhotos = view.findViewById(R.id.item_nb_photos);
            mTouch = view.findViewById(R.id.item_touch);
            mTouch.setOnClickListener(onArticleItemClick);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // before Lollipop, give the touch view the real height of the row
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                // set real height
                                ViewGroup.LayoutParams params = mTouch.getLayoutParams();
                                params.height = rootView.getHeight();
                                mTouch.setLayoutParams(params);
                            }
                        });
            }
        }

        public void display(Article article) {
            mSectionTime.setText(String.format(mContext.getString(R.string.section_time), article.section, article.getFormattedTime()));
            mTitle.setText(article.title);
            mTouch.setTag(R.id.key_article, article);
            // Old thumbnails are cleared because a recycled holder still holds the previous
            // article's strip.
            mPictures.removeAllViews();
            mPictures.setTag(R.id.key_article, article);
            int i = 0;
            int size = article.mEnclosures.size();
            mNbPhotos.setText(String.format(mContext.getString(R.string.nb_photos), String.valueOf(size)));
            // One 100dp square thumbnail per enclosure, with a 10dp spacer between neighbours and
            // none after the last. Example: 3 enclosures give thumb, space, thumb, space, thumb,
            // five children.
            for (Article.Enclosure enclosure : article.mEnclosures) {
                View thumb = View.inflate(mContext, R.layout.gallery_thumb, null);
                mPictures.addView(thumb, new LinearLayout.LayoutParams(Utils.dpToPx(100), Utils.dpToPx(100)));
                ImageView img = thumb.findViewById(R.id.thumb_image);
                Glide
                        .with(mContext)
                        .load(enclosure.getUrl())
                        .apply(RequestOptions.centerCropTransform())
                        .apply(RequestOptions.errorOf(R.drawable.img_default))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(img);
                if (i < size - 1) {
                    mPictures.addView(new Space(mContext), new LinearLayout.LayoutParams(Utils.dpToPx(10), LinearLayout.LayoutParams.MATCH_PARENT));
                }
                i++;
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    class TagsHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout mPictures;

        public TagsHolder(View view) {
            super(view);
            rootView = view;
            mPictures = view.findViewById(R.id.item_tags);
            // Tags are built once at construction from DataManager's list at that moment;
            // onBindViewHolder does nothing for this holder, so a reused tag row keeps the tags it
            // was created with.
            display();
        }

        public void display() {
            mPictures.removeAllViews();
            int size = DataManager.get().mTags.size();
            int px = mContext.getResources().getDimensionPixelOffset(R.dimen.tag_round_size);
            int space = mContext.getResources().getDimensionPixelOffset(R.dimen.tag_space);
            int i = 0;
            // Layout: a tag_space spacer before the first tag, then each tag tag_round_size wide
            // followed by a 10dp spacer, and a 20dp spacer after the last. Example: two tags give
            // spacer, tag, 10dp, tag, 20dp; an empty list adds nothing.
            for (Tag tag : DataManager.get().mTags) {
                // inflate
                View itemTag = View.inflate(mContext, R.layout.gallery_tag, null);
                if (i == 0) {
                    mPictures.addView(new Space(mContext), new LinearLayout.LayoutParams(space, LinearLayout.LayoutParams.MATCH_PARENT));
                }
                mPictures.addView(itemTag, new LinearLayout.LayoutParams(px, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Each image is decoded at px by px, then circle-cropped to fit the round tag
                // slot.
                Glide.with(mContext)
                        .load(tag.image)
                        .apply(RequestOptions.overrideOf(px, px))
                        .apply(RequestOptions.circleCropTransform())
                        .into((ImageView) itemTag.findViewById(R.id.tag_image));
                TextView text = itemTag.findViewById(R.id.tag_title);
                text.setText(tag.name);
                // The tag name is stored on the view so the click handler can read it back from
                // the tapped view.
                itemTag.setTag(tag.name);
                itemTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Casts the adapter context to Activity to show the search dialog for the
                        // tapped tag name.
                        DialogSearch.display((Activity) mContext, v.getTag().toString());
                    }
                });
                if (i < size - 1) {
                    mPictures.addView(new Space(mContext), new LinearLayout.LayoutParams(Utils.dpToPx(10), LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    mPictures.addView(new Space(mContext), new LinearLayout.LayoutParams(Utils.dpToPx(20), LinearLayout.LayoutParams.MATCH_PARENT));
                }
                i++;
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    class MagHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView mMag;
        public TextView mTitle;
        public TextView mMagGet;

        public MagHolder(View view) {
            super(view);
            rootView = view;
            mMag = view.findViewById(R.id.item_picture);
            mTitle = view.findViewById(R.id.item_discover);
            mMagGet = view.findViewById(R.id.item_mag_get);
            // apply fonts to the parts delimited by "#"
            String discoverNewMag = mContext.getString(R.string.discover_new_mag);
            int indexLeft = discoverNewMag.indexOf("#");
            int indexRight = discoverNewMag.indexOf("#", indexLeft + 1);
            SpannableStringBuilder word = new SpannableStringBuilder();
            word.append(discoverNewMag.replaceAll("#", " "));
            // Two separate bold span objects are needed because setting the same span object again
            // on a Spannable moves it instead of adding a second range.
            final CalligraphyTypefaceSpan boldStart = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/Merriweather-Bold.ttf"));
            final CalligraphyTypefaceSpan boldEnd = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/Merriweather-Bold.ttf"));
            CalligraphyTypefaceSpan regular = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/Merriweather-Regular.ttf"));
            word.setSpan(boldStart, 0, indexLeft, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            word.setSpan(regular, indexLeft + 1, indexRight, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            word.setSpan(boldEnd, indexRight + 1, discoverNewMag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitle.setText(word, TextView.BufferType.SPANNABLE);
            // listeners
            mMagGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openMag(mContext);
                }
            });
            mMag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.openMag(mContext);
                }
            });
        }
    }

    @SuppressWarnings("WeakerAccess")
    class NativeHolder extends RecyclerView.ViewHolder {
        private NativeAdView nativeView;

        public NativeHolder(View view) {
            super(view);
            nativeView = view.findViewById(R.id.item_native);
            // The ad view is started once when the holder is created, not on each bind.
            nativeView.start();
        }
    }

    @SuppressWarnings("WeakerAccess")
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set to indeterminate on every bind of a loading row.
         */
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
