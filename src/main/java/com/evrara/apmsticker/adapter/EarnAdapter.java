/*
 * Fills list rows with APMEarn items, reusing a row whose tag is an EarnViewHolder or else
 * inflating and theming a new one. Each item sets its label and date. A signed value is split into
 * a sign view and a magnitude view, and a rounded background whose opacity follows a positive
 * value is drawn behind them. Unlike BurnAdapter, no view is null-checked, so the layout must
 * contain all five.
 */
package com.evrara.apmsticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

import java.util.List;

/**
 * @see ArrayAdapter
 * @see APMEarn
 */
public class EarnAdapter extends ArrayAdapter<APMEarn> {

	/**
	 * The layout resource given to the constructor, inflated for each new row.
	 */
	private final int layoutId;

	public EarnAdapter(Context context, int resource, List<APMEarn> objects) {
		super(context, resource, objects);
		this.layoutId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final EarnViewHolder holder;
		// A row with no holder tag, or a tag of another type, is inflated again rather than
		// reused.
		if (row != null && row.getTag() != null && row.getTag() instanceof EarnViewHolder)
			holder = (EarnViewHolder) row.getTag();
		else {
			LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(layoutId, null);

			holder = new EarnViewHolder();
			holder.picto = row.findViewById(R.id.LinearLayoutPicto);
			holder.label = row.findViewById(R.id.TextViewLabel);
			holder.firstValue = row.findViewById(R.id.TextViewValue1);
			holder.secondValue = row.findViewById(R.id.TextViewValue2);
			holder.date = row.findViewById(R.id.TextViewDate);

			BadgeThemeStore.styleMediumText(holder.label);
			BadgeThemeStore.styleSmallText(holder.date);

			// Theme colors and fonts are applied only when a row is created; reused rows keep
			// them.
			holder.firstValue.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
			holder.firstValue.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT_BUTTON"));
			holder.secondValue.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt(
					"BADGE_BIG_DEFAULT_TEXT_COLOR"));
			holder.secondValue.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT_BUTTON"));

			row.setTag(holder);
		}
		APMEarn earn = getItem(position);
		if (earn == null)
			return row;
		// A field the earn lacks is cleared, so a recycled row keeps nothing of its previous item.
		if (earn.getLabel() != null)
			holder.label.setText(earn.getLabel());
		else
			holder.label.setText("");
		// Null dates become empty text so a reused row does not show a stale date.
		if (earn.getEarnDate() != null)
			holder.date.setText(earn.getEarnDateString());
		else
			holder.date.setText("");
		// For -3 this shows "-", "3" and a transparent background. For 20 it shows "+", "20" and
		// alpha (0.85*20 + 15) * 255 / 100 = 81.6, truncated to 81. A value of 0 gives alpha 38
		// and a value of 100 gives 255.
		if (earn.getValue() != null) {
			int numberAbsoluteValue = Math.abs(earn.getValue());
			int pictoColor;
			if (earn.getValue() < 0) {
				holder.firstValue.setText("-");
				pictoColor = getContext().getResources().getColor(android.R.color.transparent);
			} else {
				holder.firstValue.setText("+");

				double alpha = (0.85 * earn.getValue() + 15) * 255 / 100;
				pictoColor = ApmUtils.withAlpha(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_WIN_BACKGROUND"),
						(int) alpha);
			}
			// The corner radius comes from the badge manager's BADGE_BIG_RADIUS_CORNER value.
			ApmUtils.setUniformRoundedBackground(holder.picto, 0, 0, StickerManager.sharedInstanceBadgeManagerPrivate()
					.getInt("BADGE_BIG_RADIUS_CORNER"), pictoColor);
			holder.secondValue.setText(numberAbsoluteValue + "");
		} else {
			// A null value clears both text views and removes the background set for an earlier
			// item.
			holder.firstValue.setText("");
			holder.secondValue.setText("");
			holder.picto.setBackground(null);
		}
		return row;
	}

	class EarnViewHolder {
		/** Graphic for Earn */
		public LinearLayout picto;
		/** Label for Earn */
		public TextView label;
		/** Date for Earn */
		public TextView date;
		/**
		 * Sign of the Earn value: minus when negative, otherwise plus.
		 */
		public TextView firstValue;
		/**
		 * Second value for Earn, force positive number in any case.
		 */
		public TextView secondValue;
	}

}
