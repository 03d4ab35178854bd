/*
 * Fills a ListView menu with MenuEntry rows, reusing recycled row views through a ViewHolder
 * stored in each view's tag. The row at mSelectedPosition shows a bold font, a left arrow icon and
 * 4dp padding; all other rows use the regular font with no icon. Rows read mSelectedPosition only
 * when they are rebound, so after it changes the list has to be redrawn.
 */
package redshift.closer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.List;

import redshift.closer.R;
import redshift.closer.objects.MenuEntry;
import redshift.closer.tools.Utils;

public class MenuAdapter extends ArrayAdapter<MenuEntry> {

    public static final String LOG_TAG = MenuAdapter.class.getSimpleName();
    public LayoutInflater mInflater;
    public Typeface mFontRegular;
    public Typeface mFontBold;
    public int mSelectedPosition = 0;

    public MenuAdapter(Context context, List<MenuEntry> items) {
        // The layout resource is 0 because getView() inflates menu_line itself and never uses
        // ArrayAdapter's default view.
        super(context, 0, items);
        mInflater = LayoutInflater.from(context);
        mFontRegular = TypefaceUtils.load(context.getAssets(), "fonts/Merriweather-Regular.ttf");
        mFontBold = TypefaceUtils.load(context.getAssets(), "fonts/Merriweather-Bold.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder holder;

        // A new row gets its holder stored as the tag; a recycled row gets it back from the tag
        // without another findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.menu_line, parent, false);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
            holder.title = view.findViewById(R.id.item_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final MenuEntry entry = getItem(position);
        // A null entry leaves the row as it is, which for a recycled view means it keeps its
        // previous text.
        if (entry == null) {
            return view;
        }
        holder.title.setText(entry.name);
        // Font, padding and icon are all set in both the selected and unselected cases, so a
        // recycled row never keeps the selected style by mistake.
        holder.title.setTypeface(mSelectedPosition == position ? mFontBold : mFontRegular);
        holder.title.setCompoundDrawablePadding(mSelectedPosition == position ? Utils.dpToPx(4) : 0);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(mSelectedPosition == position ? R.drawable.arrow_menu : 0, 0, 0, 0);

        return view;
    }

    class ViewHolder {
        TextView title;
    }

}
