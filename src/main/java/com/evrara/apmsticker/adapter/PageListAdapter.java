/*
 * Shows each APMPage as HTML in a WebView row. getView reuses a recycled row when its tag holds a
 * PageHolder, otherwise it inflates the layout, makes the WebView transparent and styles it
 * through BadgeThemeStore. It then loads the page's content into that WebView.
 */
package com.evrara.apmsticker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.evrara.apmservices.model.APMPage;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.sdk.BadgeThemeStore;

public class PageListAdapter extends ArrayAdapter<APMPage> {

	/**
	 * Layout inflated for each new row, taken from the constructor argument.
	 */
	private int layoutResId;

	public PageListAdapter(Context context, int resource, APMPages pages) {
		// APMPages is handed to ArrayAdapter as the item list, so it has to be a List of APMPage.
		super(context, resource, pages);
		this.layoutResId = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PageHolder holder;

		if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof PageHolder) {
			holder = (PageHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(layoutResId, null);

			holder = new PageHolder();

			holder.webView = convertView.findViewById(R.id.WebViewPage);
			// Transparent background lets the row and theme colors show behind the HTML.
			holder.webView.setBackgroundColor(Color.TRANSPARENT);

			BadgeThemeStore.styleBadgeView(getContext(), holder.webView);

			convertView.setTag(holder);
		}

		APMPage page = getItem(position);

		if(holder.webView != null) {
			// Unlike the gift adapter, page is not null-checked. With a null base URL, relative
			// links in the HTML are not resolved against any site.
			holder.webView.loadDataWithBaseURL(null, page.getContent(), "text/html", "utf-8", "");
		}

		return convertView;
	}

	class PageHolder {
		public WebView webView;
	}
}
