/*
 * Builds and fills Leanback image cards for Video items: each card shows the title under an image
 * loaded by Glide, and its info area changes when selected. onCreateViewHolder loads gradient
 * drawables and a colour into static fields that all cards share, overwriting them on every call.
 * The overridden setSelected first resets the size and background, then swaps the gradient and
 * hides or restores the title. Binding sets the title and image; unbinding clears the images
 * before the card is reused.
 */
package redshift.closer.closertv.presenter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;

import redshift.closer.R;
import redshift.closer.closertv.model.Video;

public class CardPresenter extends Presenter {

    private static final String TAG = "CardPresenter";

    private static int CARD_WIDTH = 440;
    private static int CARD_HEIGHT = 247;
    private static int sBackground;
    private static Drawable mDefaultCardImage;
    private static Drawable mDefaultCardInfo;
    private static Drawable mSelectedCardInfo;
    private static HashMap<Integer, LayerDrawable> listDrawable;
    private static String contentText;
    private static Resources resources;

    /**
     * The selected flag is unused here. Every call sets the transparent card background and the
     * default gradient on info_field, and updateCardContent handles the selected state.
     */
    private static void updateCardBackgroundColor(ImageCardView view, boolean selected) {
        view.setBackgroundColor(sBackground);
        ViewGroup.LayoutParams params = view.findViewById(R.id.info_field).getLayoutParams();
        // The height is changed on the existing LayoutParams object and applies at the next layout
        // pass, so the sizes logged below still reflect the previous layout.
        params.height = CARD_HEIGHT;

        view.findViewById(R.id.info_field).setBackground(mDefaultCardInfo);
        Log.d("Size After : ","H: "+view.findViewById(R.id.info_field).getHeight() + " et W: "+view.findViewById(R.id.info_field).getWidth());
    }

    /*
     * While the card is selected its text is stored and cleared, and restored when it is
     * deselected; the info area background is swapped accordingly.
     */
    private static void updateCardContent(ImageCardView view,boolean selected) {
        // contentText is one static slot shared by every card, so the right title comes back only
        // if a card is deselected before another card saves its own text.
        if (selected) {
            contentText = view.getContentText().toString();
            view.setContentText("");
            view.findViewById(R.id.info_field).setBackground(mSelectedCardInfo);
        }else{
            view.setContentText(contentText);
            view.findViewById(R.id.info_field).setBackground(mDefaultCardInfo);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        Log.d(TAG, "onCreateViewHolder");
        // These static drawables and the colour are replaced on every call, so all cards use the
        // ones from the most recent view holder creation.
        resources = parent.getResources();

        mDefaultCardInfo = parent.getResources().getDrawable(R.drawable.tv_gradient_black_on);
        mSelectedCardInfo = parent.getResources().getDrawable(R.drawable.tv_gradient_black_off);
        sBackground = parent.getResources().getColor(android.R.color.transparent);
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.tv_gradient_black);
        listDrawable = new HashMap<Integer, LayerDrawable>();

        ImageCardView cardView = new ImageCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                updateCardBackgroundColor(this,selected);
                updateCardContent(this,selected);
                super.setSelected(selected);
            }
        };


        cardView.setCardType(ImageCardView.CARD_TYPE_INFO_UNDER);
        cardView.setInfoAreaBackgroundColor(Color.YELLOW);
        cardView.setFocusable(true);

        TextView contentTextView = cardView.getRootView().findViewById(R.id.content_text);
        contentTextView.setTextColor(Color.WHITE);


        // Places the content text, at wrap-content size, against the bottom of its RelativeLayout
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentTextView.setLayoutParams(params);

        cardView.setFocusableInTouchMode(true);
        updateCardBackgroundColor(cardView, false);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Video video = (Video) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setContentText(video.getvTitle());
        // Fixes the main image at 440 by 247 pixels, which Glide's centre crop then fills; a
        // failed load shows mDefaultCardImage instead.
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);

        Log.d(TAG, "onBindViewHolder");
        Glide.with(viewHolder.view.getContext())
                .load(video.getvCardImageUrl())
                .apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.errorOf(mDefaultCardImage))
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        Log.d(TAG, "onUnbindViewHolder");
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        // Release the card's images
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
