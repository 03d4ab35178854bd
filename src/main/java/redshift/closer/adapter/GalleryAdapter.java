/*
 * Shows an article's pictures as a vertical list with an ad block between each pair of consecutive
 * pictures. refresh() flattens the article's enclosures into GalleryItem entries that alternate
 * picture, ad, picture, so an even position always holds a picture and an odd one always holds an
 * ad. getItemViewType relies on that parity to choose the holder, and onBindViewHolder passes each
 * holder the entry at its position. Picture holders show the caption, title, an "n of total"
 * counter and the image. Ad holders pass keywords built from the stored article and the preceding
 * picture's number to the ad view.
 */
package redshift.closer.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.managers.ad.banner.SquareView;
import redshift.closer.objects.Article;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SQUARE = 1;
    private final List<GalleryItem> mItems;
    private final Context mContext;
    /**
     * Total number of enclosures, used as the denominator of every picture's counter; set in
     * refresh() before any bind needs it.
     */
    private int mMaxPicturesCount = 0;
    /**
     * Article of the last refresh(), kept so ad holders can read its id, marque and tags when
     * bound.
     */
    private Article mArticle;

    public GalleryAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * Example with 3 enclosures: the loop adds P1, A1, P2, A2, P3, A3 (numbers start at 1), and
     * the trailing A3 is then removed, leaving 5 entries with pictures at positions 0, 2 and 4.
     */
    public void refresh(Article article) {
        mArticle = article;
        mItems.clear();
        mMaxPicturesCount = article.mEnclosures.size();
        int count = 0;
        for (Article.Enclosure item : article.mEnclosures) {
            count++;
            mItems.add(new GalleryItem(item, count));
            mItems.add(new GalleryItem(count));
        }
        // Dropping the last entry stops the list from ending with an ad; with no enclosures the
        // list is empty, last is -1 and nothing is removed.
        final int last = mItems.size() - 1;
        if (last >= 0) {
            mItems.remove(last);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Parity matches the order refresh() builds, so even positions map to picture entries that
        // carry an enclosure and odd ones to ad entries that do not.
        return position % 2 == 0 ? TYPE_ITEM : TYPE_SQUARE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == TYPE_ITEM) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_image, parent, false);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new ImageHolder(v);
        } else if (type == TYPE_SQUARE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_square_ad, parent, false);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return new SquareHolder(v);
        }
        return null; //Unsupported view type
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        final GalleryItem item = mItems.get(position);

        if (vh instanceof ImageHolder) {
            ((ImageHolder) vh).display(item);
        } else if (vh instanceof SquareHolder) {
            ((SquareHolder) vh).display(mArticle, item.mNumber);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        private final PhotoView photoView;
        private final TextView legendView;
        private final TextView numberView;
        private final TextView titleView;

        public ImageHolder(View rootView) {
            super(rootView);
            photoView = rootView.findViewById(R.id.item_picture);
            legendView = rootView.findViewById(R.id.item_legend);
            numberView = rootView.findViewById(R.id.item_number);
            titleView = rootView.findViewById(R.id.item_title);
        }

        /**
         * Caption links are made clickable on every bind, and setting the auto-link mask before
         * setText lets the caption be scanned for web, email, phone and map links.
         */
        protected void display(GalleryItem item) {
            legendView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            legendView.setMovementMethod(LinkMovementMethod.getInstance());
            legendView.setText(Html.fromHtml(item.mEnclosure.getCaption()));
            titleView.setText(Html.fromHtml(item.mEnclosure.title));
            // Formats the counterSlash resource with the picture's number and the total, e.g. 2
            // and 5 for the second of five pictures.
            numberView.setText(String.format(mContext.getString(R.string.counterSlash), item.mNumber, mMaxPicturesCount));
            // The image is fitted inside the view and skips Glide's memory cache; on a load error
            // it shows the tablet or phone placeholder, depending on Constant.IS_TABLET.
            Glide.with(mContext)
                    .load(item.mEnclosure.getUrl())
                    .apply(RequestOptions.fitCenterTransform())
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.errorOf(Constant.IS_TABLET ? R.drawable.tablet_img_default : R.drawable.img_default))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(photoView);
        }

    }

    static class SquareHolder extends RecyclerView.ViewHolder {
        private final SquareView mSquare;

        public SquareHolder(View rootView) {
            super(rootView);
            mSquare = rootView.findViewById(R.id.item_square);
        }

        /**
         * A new keyword map is built on every bind, so a recycled ad view gets the values for its
         * current slot.
         */
        protected void display(Article article, int number) {
            mSquare.setKeywords(buildKeywords(article, number));
            mSquare.start();
        }

        private Map<String, String> buildKeywords(Article article, int number) {
            final Map<String, String> dfpKeywords = new ArrayMap<>();
            dfpKeywords.put("node_id", article.id);
            dfpKeywords.put("format", "article");
            dfpKeywords.put("env", "prod");
            dfpKeywords.put("site", "closermag");
            dfpKeywords.put("marque", article.marque);
            // Splitting "a, b" gives rubrique1=a and rubrique2=b; by String.split, an empty tags
            // string still yields one empty entry, rubrique1="".
            String[] tabTags = article.tags.split(", ");
            int j = 1;
            for (String s : tabTags) {
                dfpKeywords.put("rubrique" + j, s);
                j++;
            }
            // Offsets the number of the picture before the ad by 100, so the ad after picture 2
            // gets pos "102".
            dfpKeywords.put("pos", String.valueOf(100 + number));
            return dfpKeywords;
        }
    }

    /**
     * One list entry; ad entries are built with the number-only constructor, so their mEnclosure
     * stays null and only picture holders read it.
     */
    static class GalleryItem {
        private int mNumber;
        private Article.Enclosure mEnclosure;

        public GalleryItem(int number) {
            mNumber = number;
        }

        public GalleryItem(Article.Enclosure enclosure, int number) {
            mEnclosure = enclosure;
            mNumber = number;
        }
    }

}
