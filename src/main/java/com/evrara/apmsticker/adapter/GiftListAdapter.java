/*
 * Fills list rows with APMGift items for an AdapterView. getView reuses a recycled row when its
 * tag holds a GiftHolder; otherwise it inflates the layout, caches the child views in a new holder
 * and styles them once from the theme values in StickerManager. Each call then binds the gift's
 * label as HTML, its formatted price and its image, which MediaImageLoader loads into the logo
 * with the progress bar and empty placeholder views.
 */
package com.evrara.apmsticker.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmservices.utils.MediaImageLoader;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

import java.util.List;

public class GiftListAdapter extends ArrayAdapter<APMGift> {

	/**
	 * Layout inflated for each new row; the same id given to the ArrayAdapter constructor.
	 */
	private final int layoutResId;

	public GiftListAdapter(Context context, int layoutResourceId, List<APMGift> gifts) {
		super(context, layoutResourceId, gifts);
		this.layoutResId = layoutResourceId;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		GiftHolder holder;

		// First let's verify the convertView is not null
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof GiftHolder) {
			// Reused rows keep the styling applied at inflation, so only the data binding below
			// runs again.
			holder = (GiftHolder) convertView.getTag();
		} else {
			// This a new view we inflate the new layout
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the row root's layout_* attributes from the XML are not applied.
			convertView = inflater.inflate(layoutResId, null);
			// Now we can fill the layout with the right values
			holder = new GiftHolder();
			holder.label = convertView.findViewById(R.id.TextViewGiftLabel);
			holder.logo = convertView.findViewById(R.id.ImageViewGiftLogo);
			holder.value = convertView.findViewById(R.id.TextViewGiftValue);
			holder.arrow = convertView.findViewById(R.id.ImageViewRightArrow);
			holder.progress = convertView.findViewById(R.id.ProgressBar);
			holder.emptyLogo = convertView.findViewById(R.id.LogoEmpty);

			// Styling happens only here, once per inflated row, since recycled rows already carry
			// it.
			BadgeThemeStore.styleMediumText(holder.label);
			BadgeThemeStore.styleSmallText(holder.value);
			holder.arrow.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
			// mutate() gives this ProgressBar its own drawable state, so the color filter does not
			// spread to other views sharing the same drawable.
			holder.progress.getIndeterminateDrawable().mutate().setColorFilter(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), PorterDuff.Mode.SRC_IN);
			holder.emptyLogo.setTextColor(ApmUtils.withAlpha(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"), 79));
			convertView.setTag(holder);
		}

		// get the gift object from the List of gift
		APMGift gift = this.getItem(position);

		// A null item leaves the row as it was, so a recycled row still shows whatever it was last
		// bound to.
		if (gift == null) return convertView;

		// Now we have the holder object get the view of it
		if (holder.label != null) {
			if (gift.getLabel() != null){
				// Html.fromHtml renders markup in the label instead of showing the tags.
				holder.label.setText(Html.fromHtml(gift.getLabel()));
			}
			else {
				// Clearing is needed because a recycled row would otherwise keep the previous
				// gift's label.
				holder.label.setText("");
			}
		}

		if (holder.value != null) {
			// The value and the money string from getProg() fill the APMPrice format resource; a
			// null value clears the text so a reused row shows no stale price.
			holder.value.setText((gift.getValue() != null ? String.format(getContext().getString(R.string.APMPrice), gift.getValue() + "",  APMServicesPublic.sharedInstance().getProg().getMoney()) : ""));
		}

		// Load the gift logo, with the progress bar and the empty placeholder
		if (holder.logo != null) {
			// progress and emptyLogo are used without null checks, so the layout must contain both
			// views, and parent must be an AdapterView for the cast.
			MediaImageLoader.loadGiftImage(gift, holder.logo, holder.logo.getId(), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), holder.progress, holder.progress.getId(), holder.emptyLogo, holder.emptyLogo.getId(), (AdapterView<?>) parent, position);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class GiftHolder {
		public TextView label;
		public ImageView logo;
		public ProgressBar progress;
		public TextView value;
		public TextView arrow;
		public TextView emptyLogo;
	}
}
