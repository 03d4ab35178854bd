package com.evrara.apmsticker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrara.apmsticker.R;
import com.evrara.apmsticker.sdk.BadgeThemeStore;

import java.util.List;

/**
 * Adapter showing plain strings in a single themed TextView per row.
 */
public class TextListAdapter extends ArrayAdapter<String> {

	private final int layoutResId;

	public TextListAdapter(Context context, int layoutResourceId, List<String> texts) {
		super(context, layoutResourceId, texts);
		this.layoutResId = layoutResourceId;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		TextHolder holder;

		// First let's verify the convertView is not null
		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof TextHolder) {
			// A recycled row is reused only when its tag is a TextHolder.
			holder = (TextHolder) convertView.getTag();
		} else {
			// This a new view we inflate the new layout
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResId, null);
			// Now we can fill the layout with the right values
			holder = new TextHolder();
			holder.text = convertView.findViewById(R.id.TextViewValueLabel);
			// Styling is applied once at inflation; recycled rows keep it.
			BadgeThemeStore.styleHighText(holder.text);
			convertView.setTag(holder);
		}

		String text = getItem(position);

		// A null item leaves the row as it was, possibly still showing an earlier string.
		if (text == null) return convertView;

		// Now we have the holder object get the view of it
		if (holder.text != null) {
			holder.text.setText(text);
		}

		return convertView;
	}

	class TextHolder {
		public TextView text;
	}
}
