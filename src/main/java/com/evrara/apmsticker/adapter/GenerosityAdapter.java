/*
 * Fills list rows with APMGenerosity items. getView reuses a row whose tag is a
 * GenerosityViewHolder, or else inflates layoutId, styles the views and colors the indicator and
 * arrow once. Each item builds its action line from the name and tag label, shows value and
 * frequency only when the item is active, sets the ClassID line and shows or hides the connected
 * indicator. The frequency label comes from the shared frequency list held by APMServicesPublic.
 */
package com.evrara.apmsticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

import java.util.List;

/**
 * @see ArrayAdapter
 * @see APMGenerosity
 */
public class GenerosityAdapter extends ArrayAdapter<APMGenerosity> {

	private final int layoutId;

	public GenerosityAdapter(Context context, int resource, List<APMGenerosity> objects) {
		super(context, resource, objects);
		this.layoutId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final GenerosityViewHolder holder;
		if (row != null && row.getTag() != null && row.getTag() instanceof GenerosityViewHolder)
			holder = (GenerosityViewHolder) row.getTag();
		else {
			LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(layoutId, null);

			holder = new GenerosityViewHolder();

			// connectedIndicator and arrow are colored here without a null check, so the layout
			// must contain both.
			holder.connectedIndicator = row.findViewById(R.id.ImageViewGenerosityConnected);
			holder.action = row.findViewById(R.id.TextViewGenerosityAction);
			holder.valueFrequency = row.findViewById(R.id.TextViewGenerosityValueFrenquency);
			holder.classId = row.findViewById(R.id.TextViewGenerosityClassID);
			holder.arrow = row.findViewById(R.id.ImageViewRightArrow);

			BadgeThemeStore.styleHighText(holder.action);
			BadgeThemeStore.styleSmallText(holder.valueFrequency);
			BadgeThemeStore.styleSmallText(holder.classId);

			holder.connectedIndicator.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate()
					.getInt("BADGE_BIG_WIN_BACKGROUND"));
			holder.arrow.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));

			row.setTag(holder);
		}
		APMGenerosity generosity = getItem(position);
		if (generosity == null)
			return row;

		// The text is "name - tag", for example "Visit - Store". An empty or null tag leaves just
		// the name, and a null name with a tag gives " - Store".
		if (holder.action != null) {
			String action = "";
			if (generosity.getActionName() != null)
				action += generosity.getActionName();
			if (generosity.getTagLabel() != null && !generosity.getTagLabel().equals(""))
				action += " - " + generosity.getTagLabel();

			holder.action.setText(action);
		}

		if (holder.valueFrequency != null) {
			// Inactive items hide this line with GONE, so it takes no space. An active item with
			// neither value nor frequency shows an empty line.
			if (generosity.isActived()) {
				String content = "";
				if (generosity.getGenerosityValue() != null)
					content += String.format(getContext().getString(R.string.APMPrice), "" + generosity.getGenerosityValue(),
							APMServicesPublic.sharedInstance().getProg().getMoney());
				// The frequency is used as a position in the shared list, and its label is
				// appended only when that list exists and is not empty.
				if ((generosity.getGenerosityFrequence() != null && APMServicesPublic.sharedInstance().getFrequencies() != null)
						&& APMServicesPublic.sharedInstance().getFrequencies().size() > 0)
					content += " - " + APMServicesPublic.sharedInstance().getFrequencies()
							.getFromPosition(generosity.getGenerosityFrequence()).getLabel();
				holder.valueFrequency.setText(content);
				holder.valueFrequency.setVisibility(View.VISIBLE);
			} else
				holder.valueFrequency.setVisibility(View.GONE);
		}

		if (holder.classId != null)
			if (generosity.getClassID() != null)
				holder.classId.setText("ClassID : " + generosity.getClassID());
			else
				holder.classId.setText("");

		// INVISIBLE hides the indicator but keeps its space, so rows stay aligned whether or not
		// the item is active.
		if (holder.connectedIndicator != null) {
			if (generosity.isActived()) {
				holder.connectedIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.connectedIndicator.setVisibility(View.INVISIBLE);
			}
		}

		return row;
	}

	/**
	 * Caches the row's child lookups. The arrow is only colored on creation and is never changed
	 * per item.
	 */
	class GenerosityViewHolder {
		/** Indicator shown when the generosity is active */
		public TextView connectedIndicator;
		/** Action Name of generosity */
		public TextView action;
		/** Value and Frequence for generosity */
		public TextView valueFrequency;
		/** ClassID for generosity */
		public TextView classId;
		/** RightArrow for generosity */
		public TextView arrow;

	}

}
