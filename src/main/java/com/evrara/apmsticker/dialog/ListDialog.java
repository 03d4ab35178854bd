/*
 * Popup listing an adapter's rows under an optional title. The constructor only stores the title,
 * adapter, listener and cancel flag. onCreate later inflates apm_d_list, styles the title, list
 * and separator line from the theme, and binds the adapter. Tapping a row reports it to the
 * listener and closes the dialog.
 */
package com.evrara.apmsticker.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apmsticker.R;
import com.evrara.apmsticker.configuration.APMTheme;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

public class ListDialog extends BaseDialog implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	
	public interface ItemListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);
	}

	private TextView titleView;
	private ListView listView;
	private ImageView lineView;
	private ArrayAdapter adapter;
	private String title;
	private ItemListener listener;

	public ListDialog(Activity activity, int theme, String title, ArrayAdapter adapter, ItemListener listener, boolean canceled) {
		super(activity, theme);
		setContent(title, adapter, listener, canceled);
	}

	/**
	 * The fields are read in onCreate, so a call made after the dialog was first created does not
	 * reach views that are already built.
	 */
	public void setContent(String title, ArrayAdapter adapter, ItemListener listener, boolean canceled) {
		this.listener = listener;

		this.title = title;
		this.adapter = adapter;

		setCancelable(canceled);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apm_d_list);

		titleView = findViewById(R.id.TextViewTitle);
		listView = findViewById(R.id.ListViewItems);
		lineView = findViewById(R.id.ImageViewLine);
		
		BadgeThemeStore.applyTextStyle(titleView, 
				APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, 
				APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HEADER, 
				APMTheme.APM_THEME_BADGE_BIG_FONT_HEADER);
		
		BadgeThemeStore.styleListView(getContext(), listView, true);

		lineView.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR));

		// A null or empty title hides the title view entirely.
		if ((title != null) && (title.equals("") == false)) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		else {
			titleView.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener, a tap neither reports nor dismisses, and the dialog stays open until
		// it is canceled or dismissed another way.
		if (listener != null) {
			listener.onItemSelected(parent, view, position, id);
			this.dismiss();
		}
	}
}
