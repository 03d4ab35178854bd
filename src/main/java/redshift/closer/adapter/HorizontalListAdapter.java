/*
 * Shows a horizontal strip that begins with a photo-count header, followed by one image per
 * enclosure. refresh() puts a placeholder enclosure at position 0, so position 0 always binds the
 * counter holder and the rest bind image holders. onScroll() adds up the horizontal scroll and
 * rebinds only the header, which fades the counter as the strip moves. Tapping a picture notifies
 * the GalleryInterface listener.
 */
package redshift.closer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import redshift.closer.R;
import redshift.closer.objects.Article;
import redshift.closer.tools.Utils;
import redshift.closer.views.GalleryInterface;

public class HorizontalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String LOG_TAG = HorizontalListAdapter.class.getSimpleName();
    private static final int TYPE_FIRST = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Running sum of the dx values passed to onScroll(); it only drives the header's fade.
     */
    private int mScrollX = 0;
    private List<Article.Enclosure> mItems;
    private Context mContext;
    private GalleryInterface mListener;

    public HorizontalListAdapter(Context context, GalleryInterface listener) {
        super();
        mContext = context;
        mListener = listener;
        mItems = new ArrayList<>();
    }

    public void refresh(List<Article.Enclosure> items) {
        mItems.clear();
        // An empty enclosure holds position 0 for the counter header; its fields are never read,
        // because position 0 binds a CounterHolder.
        Article.Enclosure header = new Article.Enclosure();
        mItems.add(header);
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The caller has to forward each horizontal scroll delta here. notifyItemChanged(0) rebinds
     * only the header, so its alpha is recomputed from the new total.
     */
    public void onScroll(int dx) {
        mScrollX += dx;
        // Notify the header
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == TYPE_FIRST) {
            final View v = LayoutInflater.from(mContext).inflate(R.layout.fragment_article_gallery_first, parent, false);
            // The header is dpToPx(200) wide, the same distance at which onBindViewHolder hides
            // the counter completely.
            v.setLayoutParams(new AbsListView.LayoutParams(Utils.dpToPx(200), mContext.getResources().getDimensionPixelOffset(R.dimen.detail_pager_height)));
            return new CounterHolder(v);
        } else if (type == TYPE_ITEM) {
            final View v = LayoutInflater.from(mContext).inflate(R.layout.fragment_article_gallery_detail, parent, false);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, mContext.getResources().getDimensionPixelOffset(R.dimen.detail_pager_height)));
            return new ItemHolder(v);
        }
        return null; // Unsupported view type
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof CounterHolder) {
            final CounterHolder holder = (CounterHolder) vh;
            // The header placeholder is left out of the count, so refresh() with 5 enclosures
            // gives a list of 6 and shows 5.
            holder.mCounter.setText(String.format(mContext.getString(R.string.x_photos), String.valueOf(mItems.size() - 1)));
            float alpha = 0f;
            // The counter fades by 0.005 per unit scrolled: 40 gives 0.8 and 100 gives 0.5. At
            // dpToPx(200) or beyond it is fully hidden.
            if (mScrollX < Utils.dpToPx(200)) {
                alpha = 1.0f - ((float) mScrollX * 0.5f) / 100.0f;
            }
            holder.mCounter.setAlpha(alpha);
        } else if (vh instanceof ItemHolder) {
            final ItemHolder holder = (ItemHolder) vh;
            final Article.Enclosure picture = mItems.get(position);
            Glide.with(mContext)
                    .load(picture.url)
                    .apply(RequestOptions.errorOf(R.drawable.tablet_img_default))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.mPicture);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header because refresh() always inserts it first.
        return position == 0 ? TYPE_FIRST : TYPE_ITEM;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView mPicture;

        public ItemHolder(View itemView) {
            super(itemView);
            // The item layout's root view is used directly as the picture, so that root has to be
            // an ImageView.
            mPicture = (ImageView) itemView;
            mPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener may be null, and it receives no position, only the fact that a
                    // picture was tapped.
                    if (mListener != null) {
                        mListener.onPictureClicked();
                    }
                }
            });
        }
    }

    class CounterHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView mCounter;

        public CounterHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            mCounter = itemView.findViewById(R.id.article_hscroll_nb);
        }
    }

}
