/*
 * Fills list rows with APMFrequency labels. getView reuses a row whose tag is a
 * FrequencyViewHolder, or else inflates layoutId, styles the label once and tags the row. Each
 * item then sets its label, or empty text when the label is null.
 */
package com.evrara.apmsticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.apmservices.model.APMFrequency;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.sdk.BadgeThemeStore;

import java.util.List;

/**
 * @see ArrayAdapter
 * @see APMFrequency
 */
public class FrequencyAdapter extends ArrayAdapter<APMFrequency> {

	/**
	 * The layout resource given to the constructor, inflated for each new row.
	 */
	private final int layoutId;

	public FrequencyAdapter(Context context, int resource, List<APMFrequency> objects) {
		super(context, resource, objects);
		this.layoutId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final FrequencyViewHolder holder;
		// A row with no holder tag, or a tag of another type, is inflated again rather than
		// reused.
		if (row != null && row.getTag() != null && row.getTag() instanceof FrequencyViewHolder)
			holder = (FrequencyViewHolder) row.getTag();
		else {
			LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(layoutId, null);

			holder = new FrequencyViewHolder();
			holder.label = row.findViewById(R.id.TextViewFrequencyLabel);

			BadgeThemeStore.styleHighText(holder.label);

			row.setTag(holder);
		}
		APMFrequency frequency = getItem(position);
		// A null item returns the row untouched, keeping any earlier text.
		if (frequency == null)
			return row;

		if (holder.label != null) {
			if (frequency.getLabel() != null)
				holder.label.setText(frequency.getLabel());
			else
				holder.label.setText("");
		}

		return row;
	}

	/**
	 * Holds the row's label view; getView null-checks it in case the layout lacks it.
	 */
	class FrequencyViewHolder {
		public TextView label;
	}

}
