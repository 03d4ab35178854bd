/*
 * Fills list rows with APMBurn items. getView reuses convertView when its tag is a BurnViewHolder.
 * Otherwise it inflates layoutId, looks up the child views, applies theme text styles and
 * badge-manager colors once, and tags the row with the holder. Each item then sets the HTML label,
 * the price with the program's money string, the date and the logo through MediaImageLoader, and
 * switches clickability and the arrow by type. Missing fields are cleared so a recycled row shows
 * nothing from its previous item.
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

import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmservices.utils.MediaImageLoader;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

import java.util.List;

/**
 * @see ArrayAdapter
 * @see APMBurn
 */
public class BurnAdapter extends ArrayAdapter<APMBurn> {

	/**
	 * The layout resource given to the constructor, inflated for each new row.
	 */
	private final int layoutId;

	public BurnAdapter(Context context, int resource, List<APMBurn> objects) {
		super(context, resource, objects);
		this.layoutId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final BurnViewHolder holder;
		// A row with no holder tag, or a tag of another type, is inflated again rather than
		// reused.
		if (row != null && row.getTag() != null && row.getTag() instanceof BurnViewHolder)
			holder = (BurnViewHolder) row.getTag();
		else {
			LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(layoutId, null);
			holder = new BurnViewHolder();
			holder.label = row.findViewById(R.id.TextViewGiftLabel);
			holder.logo = row.findViewById(R.id.ImageViewGiftLogo);
			holder.value = row.findViewById(R.id.TextViewGiftValue);
			holder.date = row.findViewById(R.id.TextViewGiftDate);
			holder.arrow = row.findViewById(R.id.ImageViewRightArrow);
			holder.progress = row.findViewById(R.id.ProgressBar);
			holder.emptyLogo = row.findViewById(R.id.LogoEmpty);

			BadgeThemeStore.styleMediumText(holder.label);
			BadgeThemeStore.styleSmallText(holder.value);
			BadgeThemeStore.styleSmallText(holder.date);

			holder.emptyLogo.setTextColor(ApmUtils.withAlpha(StickerManager.sharedInstanceBadgeManagerPrivate()
					.getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"), 79));
			// mutate() gives this progress bar its own drawable state, so the color filter does
			// not tint other progress bars that share the same drawable.
			holder.progress.getIndeterminateDrawable().mutate()
					.setColorFilter(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), PorterDuff.Mode.SRC_IN);
			holder.arrow.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt(
					"BADGE_BIG_DEFAULT_TEXT_COLOR"));
			row.setTag(holder);
		}
		// A null item returns the row untouched, so a reused row keeps its earlier content.
		APMBurn burn = getItem(position);
		if (burn == null)
			return row;
		if (holder.label != null) {
			if (burn.getLabel() != null) {
				holder.label.setText(Html.fromHtml(burn.getLabel()));
			} else
				holder.label.setText("");
		}

		if (holder.value != null) {
			// R.string.APMPrice receives the value as a string and the program's money string as
			// its two arguments.
			if (burn.getValue() != null)
				holder.value.setText(String.format(getContext().getString(R.string.APMPrice), "" + burn.getValue(),
						APMServicesPublic.sharedInstance().getProg().getMoney()));
			else
				holder.value.setText("");
		}

		if (holder.logo != null) {
			// Only logo is null-checked, but progress and emptyLogo are dereferenced here too, so
			// the layout must contain them.
			MediaImageLoader.loadBurnImage(burn, holder.logo, holder.logo.getId(),
					StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), holder.progress,
					holder.progress.getId(), holder.emptyLogo, holder.emptyLogo.getId(), (AdapterView<?>) parent, position);
		}

		if (holder.date != null) {
			if (burn.getBurnDate() != null) {
				holder.date.setText(burn.getBurnDateString());
			} else
				holder.date.setText("");
		}

		// getType() must be non-null. Type 5 makes the row clickable and hides the arrow; every
		// other type makes the row not clickable and shows the arrow.
		if (burn.getType().intValue() == 5) {
			row.setClickable(true);
			holder.arrow.setVisibility(View.INVISIBLE);
		} else {
			row.setClickable(false);
			holder.arrow.setVisibility(View.VISIBLE);
		}

		return row;
	}

	/**
	 * Caches the row's child lookups so they are done once per inflated row. getView null-checks
	 * most of these fields, because a layout may leave out some of the views.
	 */
	class BurnViewHolder {
		/** Label for Burn */
		public TextView label;
		/** Price for Burn */
		public TextView value;
		/** Date for Burn */
		public TextView date;

		/** Logo for Burn */
		public ImageView logo;
		/**
		 * Empty place holder when logo is not present
		 * */
		public TextView emptyLogo;
		/**
		 * Progress when loading logo
		 * */
		public ProgressBar progress;

		/** RightArrow for Burn */
		public TextView arrow;
	}

}
