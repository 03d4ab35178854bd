/*
 * Shows the app's side menu: a list backed by an adapter the caller supplies, plus fixed entries
 * for search, magazine, settings and TV. Choosing a list row records its position in
 * mSelectedEntry and calls close(true), so the DialogListener can read the choice; the close icon
 * reports false. The fixed entries dismiss this dialog and open the matching dialog on the same
 * activity. About 200 ms after the view exists, its background is replaced by a blurred bitmap
 * from Utils.
 */
package redshift.closer.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import redshift.closer.R;
import redshift.closer.adapter.MenuAdapter;
import redshift.closer.managers.TagManager;
import redshift.closer.objects.StatEvent;
import redshift.closer.tools.Utils;

public class DialogMenu extends BaseDialog{
    public static final String LOG_TAG = DialogMenu.class.getSimpleName();

    private MenuAdapter mMenuAdapter;
    /**
     * Position of the tapped row, or -1 when none was chosen. It is reset on each view creation
     * and set before close(true) so the listener sees it.
     */
    public int mSelectedEntry = -1;
    private View mMenuView;


    public static DialogMenu display(final Activity activity){
        DialogMenu dialogMenu = new DialogMenu();
        dialogMenu.show(activity.getFragmentManager(), "Menu");
        return dialogMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        TagManager.send(getActivity(), StatEvent.getScreenEvent("menu"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left_menu, container);

        mSelectedEntry = -1;
        ListView listView = view.findViewById(R.id.menu_list);
        // The adapter must be set through setMenuAdapter before the view is created, since it is
        // held only in this field.
        listView.setAdapter(mMenuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedEntry = position;
                close( true );
            }
        });

        mMenuView = view.findViewById(R.id.menu);
        ImageView closeView = mMenuView.findViewById(R.id.menu_close);
        // The close icon is optional in the layout, so it is tinted and wired only when present.
        if (closeView != null) {
            Utils.changeImageColor(closeView, Color.BLACK);

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(false);
                }
            });
        }

        View searchView = mMenuView.findViewById(R.id.menu_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses dismiss, not close, so the listener gets no call here beyond the false
                // reported on detach.
                dismiss();
                DialogSearch.display(mActivity, null);
            }
        });

        View magView = mMenuView.findViewById(R.id.menu_mag);
        magView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DialogMag.display(mActivity);
            }
        });

        View settingsView = mMenuView.findViewById(R.id.menu_settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DialogSettings.display(mActivity);
            }
        });

        View tvView = mMenuView.findViewById(R.id.menu_tv);
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DialogTV.display(mActivity);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

            // Runs on the view's handler 200 ms later and replaces the background on tablets and
            // phones alike.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap blurBitmap = Utils.getBlurView(mActivity, 5);
                    view.setBackground(new BitmapDrawable(mActivity.getResources(), blurBitmap));
                }
            }, 200);

    }

    public void setMenuAdapter(MenuAdapter adapter){
        this.mMenuAdapter = adapter;
    }

}
