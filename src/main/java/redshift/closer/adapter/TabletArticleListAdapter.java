/*
 * Turns a flat list of articles into the lines of a tablet feed shown by a RecyclerView, where
 * each line is a Block whose mFormat picks both its layout and how many articles it holds. refresh
 * is the entry point: it either clears and rebuilds the lines or appends to them, and
 * fillRepeatLines does the grouping, first topping up a partly filled last line and then adding
 * new lines up to 150 in all. onCreateViewHolder maps each format to one of the inner holders, and
 * onBindViewHolder routes article lines through displayItemHolder, which fills the texts and calls
 * loadImage once the picture view has a size. A click on an article passes every article of every
 * line to BaseArticleActivity.display, and a click on a tag opens a search for its name.
 */
package redshift.closer.adapter;

import android.app.Activity;
import android.content.Context;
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
import redshift.closer.activities.BaseMainActivity;
import redshift.closer.dialogs.TabletDialogSearch;
import redshift.closer.managers.DataManager;
import redshift.closer.managers.ad.nativeAd.NativeAdView;
import redshift.closer.objects.Article;
import redshift.closer.objects.Block;
import redshift.closer.objects.Tag;
import redshift.closer.tools.Utils;

public class TabletArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String LOG_TAG = TabletArticleListAdapter.class.getSimpleName();

    /**
     * Line formats, stored in Block.mFormat and returned unchanged as RecyclerView view types;
     * TYPE_LOADING is returned only for a null block.
     */
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_2_ITEMS = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_GALLERY = 3;
    private static final int TYPE_SCOOP = 4;
    private static final int TYPE_MAG = 5;
    private static final int TYPE_NATIVE = 6;
    private static final int TYPE_TAGS = 7;
    private static final int TYPE_LOADING = 8;

    /**
     * Positions of special lines, counted from the first line added after the TYPE_FIRST block, so
     * INDEX_NATIVE 2 lands on adapter position 3. They apply only when a feed is built from
     * scratch.
     */
    private static final int INDEX_NATIVE = 2;
    private static final int INDEX_MAG = 5;
    private static final int INDEX_GALLERY_SCOOP = 8;
    private static final int INDEX_TAGS = 12;

    private Context mContext;
    /**
     * One entry per displayed line; its size is the item count, and existing blocks are filled in
     * place when later pages arrive.
     */
    private List<Block> mItems;

    public TabletArticleListAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * Shared by every article touch area. The clicked article is read from the key_article tag set
     * in displayItemHolder. The list handed on is every article of every line in display order, so
     * lines without articles, such as magazine and tags lines, add nothing. The view's context
     * must be a BaseMainActivity.
     */
    private View.OnClickListener onArticleItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final BaseMainActivity activity = (BaseMainActivity) view.getContext();
            final Article article = (Article) view.getTag(R.id.key_article);

            ArrayList<Article> articleList = new ArrayList<>();
            for (int i = 0; i < getItemCount(); i++) {
                for (Article newArticle : mItems.get(i).mItems) {
                    articleList.add(newArticle);
                }
            }
            BaseArticleActivity.display(activity, articleList, article.getGuid());
        }
    };

    /**
     * Appends articles to mItems as lines. On an empty list it builds the full pattern: a first
     * line with one article, then alternating 2-item and 1-item lines, with native, magazine,
     * gallery-or-scoop and tags lines at fixed indexes and another gallery-or-scoop line every
     * fifth line after the tags. When lines already exist, it tops up the last line and then only
     * alternates 2-item and 1-item lines. Lines are added until the articles run out or there are
     * 150 lines.
     */
    private void fillRepeatLines(List<Article> articles) {
        if (articles.size() == 0)
            return;

        Log.d(LOG_TAG, "fillReapLines - mItems.size : " + mItems.size());

        // Calcul for first article
        boolean isFirst = false;
        int index = 0;
        int idxLine = 0;
        int idxFormat = 0;

        // Initialize for first article

        if (mItems.isEmpty()) {
            // An empty list means a fresh feed: the first article gets its own TYPE_FIRST line and
            // the special-line pattern is enabled.
            isFirst = true;
            Block block = new Block();
            block.mFormat = TYPE_FIRST;
            block.mItems.add(articles.get(0));
            mItems.add(block);
            index++;
        }

        if (!isFirst) {
            // Calcul last line
            Block lineItem = mItems.get(mItems.size() - 1);

            Log.i(LOG_TAG, "lastBlock: " + lineItem.mItems.get(0).title);
            // Capacity of each format that can be topped up: a 2-item line holds two articles and
            // a 1-item line one. Gallery and scoop lines take their single article when created,
            // so their capacity of 0 never adds more.
            int[] formats = {TYPE_2_ITEMS, TYPE_ITEM, TYPE_GALLERY, TYPE_SCOOP};

            int[] nbItems = {2, 1, 0, 0};

            // idxFormat ends at the position of the last line's format, or at 4 when the format is
            // not in the table, for example a native, magazine or tags line.
            for (int j = 0; j < formats.length; j++) {
                int format = formats[j];
                if (format == lineItem.mFormat)
                    break;
                idxFormat++;
            }

            // Lines of any other format have nothing to complete
            int nbItem = idxFormat < nbItems.length ? nbItems[idxFormat] : 0;

            Log.i(LOG_TAG, "fillReapLines - indexFormat: " + idxFormat + " nbArticles: " + nbItem + " nbItems: " + lineItem.mItems.size());

            // Complete last block if necessary
            if (lineItem.mItems.size() < nbItem) {
                // Example: a 2-item line holding one article takes articles[0] as its second
                // article and is rebound with notifyItemChanged. The insertion range computed in
                // refresh therefore covers only new lines.
                for (int i = lineItem.mItems.size(); i < nbItem; i++) {
                    if (index == articles.size())
                        break;

                    Log.i(LOG_TAG, "add article last Block: " + articles.get(index).title + " previous: " + lineItem.mItems.get(0).title);
                    lineItem.mItems.add(articles.get(index++));
                    notifyItemChanged(mItems.size() - 1);
                }
            }
            idxLine = mItems.size() - 1;
        }

        // Formats for the alternating lines. i counts only these lines, so the alternation always
        // starts with a 2-item line and is not shifted by the special lines between them.
        int[] formats = {TYPE_2_ITEMS, TYPE_ITEM};

        // 0 = 2 items et 1 = 1 item
        int[] nbItems = {2, 1};

        int i = 0;
        // Pour ne pas afficher plus de 150 lignes
        int nbLines = 150 - mItems.size();
        while ((index < articles.size()) && nbLines > 0) {
            int nbItem = 0;

            Block lineItem = new Block();
            if (isFirst) {
                // A native line reserves one article; magazine and tags lines take none and are
                // filled from other data.
                if (idxLine == INDEX_MAG) {
                    lineItem.mFormat = TYPE_MAG;
                } else if (idxLine == INDEX_NATIVE) {
                    lineItem.mFormat = TYPE_NATIVE;
                    nbItem = 1;
                } else if (idxLine == INDEX_GALLERY_SCOOP) {
                    // Gallery or Scoop
                    Article article = articles.get(index++);
                    lineItem.mItems.add(article);
                    if (!article.isVideo() && (article.isGallery() || article.mEnclosures.size() > 1)) {
                        lineItem.mFormat = TYPE_GALLERY;
                    } else {
                        lineItem.mFormat = TYPE_SCOOP;
                    }
                } else if (idxLine == INDEX_TAGS) {
                    lineItem.mFormat = TYPE_TAGS;
                } else {
                    // After the tags line, every fifth line is a gallery or scoop: idxLine 17, 22,
                    // 27 and so on, since 13 to 16 fail the test that the difference is above 4.
                    if (idxLine > INDEX_TAGS && (idxLine - INDEX_TAGS) > 4 && (idxLine - INDEX_TAGS) % 5 == 0) {
                        Article article = articles.get(index++);
                        lineItem.mItems.add(article);
                        if (!article.isVideo() && (article.isGallery() || article.mEnclosures.size() > 1)) {
                            lineItem.mFormat = TYPE_GALLERY;
                        } else {
                            lineItem.mFormat = TYPE_SCOOP;
                        }
                    } else {
                        // Worked example: idxLine 0 gives a 2-item line at position 1 and idxLine
                        // 1 a 1-item line at position 2.
                        int j = i % 2;
                        int format = formats[j];
                        lineItem.mFormat = format;
                        nbItem = nbItems[j];
                        i++;
                    }
                }
            } else {
                // Plus d'autre format dans le flux
                // On peut récupérer nbItems articles pour chaque ligne
                int j = i % 2;
                // Appended pages carry no special lines; the alternation restarts from a 2-item
                // line whatever the last line was.
                int format = formats[j];
                lineItem.mFormat = format;
                nbItem = nbItems[j];
                i++;
            }
            mItems.add(lineItem);
            nbLines--;

            // Takes up to nbItem articles. When the articles run out the line stays short;
            // onBindViewHolder hides its empty slots, and the next page's top-up can fill it.
            for (int j = 0; j < nbItem && index != articles.size(); j++, index++)
                lineItem.mItems.add(articles.get(index));

            idxLine++;
        }
    }

    /**
     * Rebinds every line, not only those on screen; RecyclerView rebinds the ones that are
     * attached.
     */
    public void forceRefreshVisibleLine() {
        Log.d(LOG_TAG, "-------------- forceRefresh visible nb lines: " + mItems.size());
        notifyItemRangeChanged(0, mItems.size());
    }

    /**
     * Rebinds only native lines, each at its own position.
     */
    public void forceRefreshNative() {
        for (int index = 0; index < mItems.size(); index++) {
            Block lineItem = mItems.get(index);
            if (lineItem.mFormat == TYPE_NATIVE)
                notifyItemChanged(index);
        }
    }

    /**
     * Rebuilds the feed when more is false and appends when it is true. Lists that are empty or
     * longer than 150 articles are ignored and the feed stays as it is. In append mode every
     * article of the given list is placed after the existing lines, so the list holds only the new
     * articles.
     */
    public void refresh(List<Article> articles, boolean more) {

        Log.d(LOG_TAG, "refresh list: " + articles.size() + " getMore: " + more);
        // Verif nb Items
        if (!articles.isEmpty() && articles.size() <= 150) {
            if (!more) {
                mItems.clear();
                fillRepeatLines(articles);
                notifyDataSetChanged();
            } else {
                // Captured before filling so the insertion range covers only lines added by this
                // call; for example, 20 lines before and 26 after gives
                // notifyItemRangeInserted(20, 6).
                int currentPosition = getItemCount();
                fillRepeatLines(articles);
                notifyItemRangeInserted(currentPosition, mItems.size() - currentPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null block stands for a loading line; otherwise the block's format is the view type.
        if (mItems.get(position) == null) {
            return TYPE_LOADING;
        }
        return mItems.get(position).mFormat;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView;
        // TYPE_FIRST, TYPE_ITEM, TYPE_GALLERY and TYPE_SCOOP share ItemHolder and differ only in
        // layout, height and whether the photo count view is looked up. TYPE_ITEM and TYPE_GALLERY
        // get a fixed height from a dimension, and the others wrap their content. A view type
        // outside these cases gives null.
        switch (viewType) {
            case TYPE_FIRST:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.tablet_line_first, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemHolder(rootView, false);
            case TYPE_2_ITEMS:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.tablet_line_2_items, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MultipleItemHolder(rootView, 2);
            case TYPE_ITEM:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.tablet_line_item, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.tablet_one_item_height)));
                return new ItemHolder(rootView, false);
            case TYPE_MAG:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.line_mag, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MagHolder(rootView);
            case TYPE_NATIVE:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.line_native, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new NativeHolder(rootView);
            case TYPE_GALLERY:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.tablet_line_gallery, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelOffset(R.dimen.tablet_one_item_height)));
                return new ItemHolder(rootView, true);
            case TYPE_SCOOP:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.line_scoop, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemHolder(rootView, false);
            case TYPE_TAGS:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.line_tags, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new TagsHolder(rootView);
            case TYPE_LOADING:
                rootView = LayoutInflater.from(mContext).inflate(R.layout.line_loading, parent, false);
                rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(100)));
                return new LoadingViewHolder(rootView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ItemHolder lines show only their first article.
        if (holder instanceof ItemHolder) {
            ItemHolder itemViewHolder = (ItemHolder) holder;
            Block lineItem = mItems.get(position);
            displayItemHolder(itemViewHolder, lineItem.mItems.get(0), position);

        } else if (holder instanceof MultipleItemHolder) {
            MultipleItemHolder multipleItemViewHolder = (MultipleItemHolder) holder;
            Block lineItem = mItems.get(position);
            // Slots past the line's article count become INVISIBLE rather than GONE, so a short
            // 2-item line keeps its layout. Filled slots are set visible again because holders are
            // recycled.
            for (int i = 0; i < multipleItemViewHolder.items.length; i++) {
                if (i >= lineItem.mItems.size()) {
                    multipleItemViewHolder.items[i].rootView.setVisibility(View.INVISIBLE);
                } else {
                    multipleItemViewHolder.items[i].rootView.setVisibility(View.VISIBLE);
                    Article article = lineItem.mItems.get(i);
                    if (article != null)
                        displayItemHolder(multipleItemViewHolder.items[i], article, position);
                }
            }
        } else if (holder instanceof MagHolder) {
            MagHolder magViewHolder = (MagHolder) holder;
            // The magazine cover is loaded with no disk cache, so each bind fetches the current
            // cover URL again.
            Glide.with(mContext).asBitmap()
                    .load(Utils.getUrlCoverMag())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(magViewHolder.mMag);
        } else if (holder instanceof NativeHolder) {
            NativeHolder nativeViewHolder = (NativeHolder) holder;
            Block lineItem = mItems.get(position);
            // Native lines show the one article they reserved, in the single article slot of their
            // layout.
            displayItemHolder(nativeViewHolder.mMultipleItems.items[0], lineItem.mItems.get(0), position);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Binds one article into an item slot. Optional views (section time, icon, photo count) are
     * null in layouts that lack them and are skipped. The picture needs a measured size, so
     * loading waits for the next layout pass while the width is still zero.
     */
    private void displayItemHolder(final ItemHolder itemViewHolder, final Article item, final int line) {
        itemViewHolder.mTitle.setText(item.title);

        if (itemViewHolder.mSectionTime != null)
            itemViewHolder.mSectionTime.setText(String.format(mContext.getString(R.string.section_time), item.section, item.getFormattedTime()));

        if (itemViewHolder.mIcon != null) {
            // The icon is hidden first because a recycled holder may have shown another article. A
            // video gets the play icon with no text, and a gallery or any article with more than
            // one picture gets the gallery icon with the picture count.
            itemViewHolder.mIcon.setVisibility(View.INVISIBLE);
            if (item.isVideo()) {
                itemViewHolder.mIcon.setVisibility(View.VISIBLE);
                itemViewHolder.mIcon.setBackgroundResource(R.drawable.picto_play);
                itemViewHolder.mIcon.setText("");
            } else if (item.isGallery()) {
                itemViewHolder.mIcon.setVisibility(View.VISIBLE);
                itemViewHolder.mIcon.setBackgroundResource(R.drawable.picto_gallery);
                itemViewHolder.mIcon.setText(String.valueOf(item.mEnclosures.size()));
            } else if (item.mEnclosures.size() > 1) {
                itemViewHolder.mIcon.setVisibility(View.VISIBLE);
                itemViewHolder.mIcon.setBackgroundResource(R.drawable.picto_gallery);
                itemViewHolder.mIcon.setText(String.valueOf(item.mEnclosures.size()));
            }
        }

        if (itemViewHolder.mNbPhotos != null) {
            itemViewHolder.mNbPhotos.setTag(R.id.key_article, item);
            itemViewHolder.mNbPhotos.setText(String.format(mContext.getString(R.string.nb_photos), String.valueOf(item.mEnclosures.size())));
        }

        // The touch area and the photo count carry the article, so the shared click listener knows
        // what to open.
        itemViewHolder.mTouch.setTag(R.id.key_article, item);
        // The spinner is shown before each load and hidden by the Glide listeners or when there is
        // no picture.
        itemViewHolder.mProgress.setVisibility(View.VISIBLE);

        // Load picture
        if (itemViewHolder.mPicture.getWidth() == 0) {
            // The listener removes itself on its first call, so the load runs once per bind even
            // though layout passes repeat.
            itemViewHolder.mPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    itemViewHolder.mPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    loadImage(itemViewHolder, item, line);
                }
            });
        } else {
            loadImage(itemViewHolder, item, line);
        }
    }

    /**
     * Uses the first enclosure's URL when there are enclosures, else the article's image URL. The
     * picture's current width and height size the crop or the decode.
     */
    private void loadImage(final ItemHolder itemViewHolder, final Article article, final int line) {
        String url;
        if (!article.mEnclosures.isEmpty())
            url = article.getEnclosureUrlByIndex(0);
        else
            url = article.getImageUrl();

        // No Display
        if (TextUtils.isEmpty(url)) {
            // Clearing the request stops an earlier load for a recycled view from replacing the
            // default image.
            Glide.with(mContext).clear(itemViewHolder.mPicture);
            itemViewHolder.mPicture.setImageResource(R.drawable.img_default);
            itemViewHolder.mProgress.setVisibility(View.GONE);
            Log.d(LOG_TAG, "loadImage - enclosures is Empty : " + article.title);
            return;
        }

        // Top lines crop the image to the view's size, keeping its top part.
        if (itemViewHolder.isTop) {
            Glide.with(mContext).load(url)
                    .apply(RequestOptions.bitmapTransform(new CropTransformation(itemViewHolder.mPicture.getWidth(), itemViewHolder.mPicture.getHeight(), CropTransformation.CropType.TOP)))
                    .apply(RequestOptions.errorOf(R.drawable.tablet_img_default))
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still sets the error drawable or
                        // the loaded image itself; they only hide the spinner.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (itemViewHolder.mProgress != null)
                                itemViewHolder.mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (itemViewHolder.mProgress != null)
                                itemViewHolder.mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemViewHolder.mPicture);
        } else {

            // Other lines decode at the view's size and fill the view with a center crop.
            itemViewHolder.mPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(url)
                    .apply(RequestOptions.overrideOf(itemViewHolder.mPicture.getWidth(), itemViewHolder.mPicture.getHeight()))
                    .apply(RequestOptions.errorOf(R.drawable.tablet_img_default))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (itemViewHolder.mProgress != null)
                                itemViewHolder.mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (itemViewHolder.mProgress != null)
                                itemViewHolder.mProgress.setVisibility(View.GONE);

                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemViewHolder.mPicture);
        }
    }

    /**
     * Views of one article slot, used alone for full-width lines and as each slot of a
     * MultipleItemHolder. isTop defaults to true and selects the top crop in loadImage.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public boolean isTop = true;
        public ImageView mPicture;
        public View mProgress;
        public TextView mIcon;
        public TextView mNbPhotos;
        public TextView mSectionTime;
        public TextView mTitle;
        public View mTouch;

        public ItemHolder(View rootView, boolean gallery) {
            super(rootView);
            this.rootView = rootView;
            mPicture = rootView.findViewById(R.id.item_picture);
            mProgress = rootView.findViewById(R.id.item_progress);
            mIcon = rootView.findViewById(R.id.item_icon);
            mSectionTime = rootView.findViewById(R.id.item_section_time);
            mTitle = rootView.findViewById(R.id.item_title);
            mTouch = rootView.findViewById(R.id.item_touch);

            // Only gallery layouts have a photo count view; elsewhere mNbPhotos stays null and
            // displayItemHolder skips it.
            if (gallery) {
                mNbPhotos = rootView.findViewById(R.id.item_nb_photos);
            }

            mTouch.setOnClickListener(onArticleItemClick);

            // Before Lollipop, the touch overlay is stretched to the row height once, after the
            // first layout pass.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ItemHolder.this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ViewGroup.LayoutParams params = mTouch.getLayoutParams();
                        params.height = rootView.getHeight();
                        mTouch.setLayoutParams(params);
                    }
                });
            }
        }
    }

    /**
     * Wraps a layout whose article slots have the ids item_1 and item_2; nbItems must be 1 or 2
     * because only those two ids exist.
     */
    class MultipleItemHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ItemHolder[] items;

        public MultipleItemHolder(View rootView, int nbItems) {
            super(rootView);
            this.rootView = rootView;

            int[] itemsId = {R.id.item_1, R.id.item_2};
            items = new ItemHolder[nbItems];
            for (int i = 0; i < nbItems; i++) {
                items[i] = new ItemHolder(rootView.findViewById(itemsId[i]), false);
            }
        }
    }

    /**
     * Magazine promotion line; both the cover and the get button open the magazine.
     */
    class MagHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView mMag;
        public TextView mMagGet;
        public TextView mNumber;
        public TextView mTitle;

        public MagHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            mMag = rootView.findViewById(R.id.item_picture);
            mTitle = rootView.findViewById(R.id.item_discover);
            mNumber = rootView.findViewById(R.id.item_number);

            mMagGet = rootView.findViewById(R.id.item_mag_get);
            mMagGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMag();
                }
            });

            mMag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMag();
                }
            });

            // The discover text must contain a '#': the part before it uses the regular font and
            // the part after it the light font. The '#' becomes a space of the same length, so
            // span indexes computed on the raw text still match. Example: 'New#issue' becomes 'New
            // issue', with 0 to 3 regular and 4 to 9 light.
            TextView title = this.rootView.findViewById(R.id.item_discover);
            String textDiscover = mContext.getString(R.string.discover_new_mag);
            int indexIcon = textDiscover.indexOf("#");
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(textDiscover.replaceAll("#", " "));

            CalligraphyTypefaceSpan typefaceRegular = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/Merriweather-Regular.ttf"));
            CalligraphyTypefaceSpan typefaceLight = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/Merriweather-Light.ttf"));

            spannable.setSpan(typefaceRegular, 0, indexIcon, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(typefaceLight, indexIcon + 1, textDiscover.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(spannable, TextView.BufferType.SPANNABLE);

            // The issue number and date are set only if the magazine is already loaded when the
            // holder is created; binding does not update them later.
            if (DataManager.get().mMagazine != null)
                mNumber.setText(String.format(mContext.getString(R.string.numero), DataManager.get().mMagazine.getNumero(), DataManager.get().mMagazine.getPublishedDate()));
        }

        private void openMag() {
            Utils.openMag(mContext);
        }
    }

    /**
     * Native ad line: the ad view starts when the holder is created, and one article slot from the
     * same layout shows the article reserved for this line.
     */
    class NativeHolder extends RecyclerView.ViewHolder {
        public NativeAdView nativeView;
        public MultipleItemHolder mMultipleItems;

        public NativeHolder(View rootView) {
            super(rootView);

            nativeView = rootView.findViewById(R.id.item_native);
            nativeView.start();

            mMultipleItems = new MultipleItemHolder(rootView, 1);
        }
    }

    /**
     * Row of tag bubbles built once, when the holder is created, from the tags loaded at that
     * time; binding does not rebuild it.
     */
    class TagsHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout mPictures;

        public TagsHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;

            mPictures = rootView.findViewById(R.id.item_tags);

            display();
        }

        /**
         * Clears the row and adds one circle-cropped image with its name per tag, each tagRound
         * pixels wide, with 10dp spaces between them. The tag name is stored on the view and used
         * as the search query on click, which needs the context to be an Activity.
         */
        public void display() {
            mPictures.removeAllViews();

            int nbTags = DataManager.get().mTags.size();

            int tagRound = mContext.getResources().getDimensionPixelOffset(R.dimen.tag_round_size);
            int tagSpace = mContext.getResources().getDimensionPixelOffset(R.dimen.tag_space);

            int index = 0;
            for (Tag tag : DataManager.get().mTags) {

                View view = View.inflate(mContext, R.layout.gallery_tag, null);
                mPictures.addView(view, new LinearLayout.LayoutParams(tagRound, ViewGroup.LayoutParams.WRAP_CONTENT));

                Glide.with(mContext)
                        .load(tag.image)
                        .apply(RequestOptions.overrideOf(tagRound, tagRound))
                        .apply(RequestOptions.circleCropTransform())
                        .into((ImageView) view.findViewById(R.id.tag_image));

                TextView textView = view.findViewById(R.id.tag_title);
                textView.setText(tag.name);
                view.setTag(tag.name);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TabletDialogSearch.display((Activity) mContext, view.getTag().toString());
                    }
                });

                // Example: 3 tags give tag, space, tag, space, tag, with no space after the last.
                if (index < nbTags - 1)
                    mPictures.addView(new Space(mContext), new LinearLayout.LayoutParams(Utils.dpToPx(10), ViewGroup.LayoutParams.MATCH_PARENT));

                index++;
            }
        }
    }

    /**
     * Holder for a loading line, used for null blocks; binding only sets its progress bar to
     * indeterminate.
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

}
