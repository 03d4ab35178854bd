/*
 * Shows the list of generosities in one of two modes: the current class (null filter) or global
 * (the filter "global"). Two toggle buttons switch mode, restyle themselves and reload. Each load
 * fades the list out, requests data from APMServicesGenerosity, and then fades in either the list
 * or a no-action message. The globalMode field is the shared state: the buttons set it, and the
 * success callback compares it to discard answers for a mode that is no longer active. On the
 * first resume, the starting mode is chosen by whether the current class id has actions. Tapping
 * an item forwards it to the listener or opens the edit screen.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesCore;
import com.evrara.apmservices.sdk.generosity.APMGenerosityListListener;
import com.evrara.apmservices.sdk.generosity.APMServicesGenerosity;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.adapter.GenerosityAdapter;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

import java.util.HashMap;

public class APMManageGenerosityFragment extends APMFragment implements AdapterView.OnItemClickListener {

    /**
     * Receives the tapped item; when no listener is set, the edit fragment is opened instead.
     */
    public interface APMManageGenerosityFragmentListener {
        void onGenerosityClicked(APMGenerosity generosity);
    }

    private ListView            listView;
    private GenerosityAdapter   adapter;
    private TextView            noActionText;
    /**
     * Null until the first successful load; the value outlives view recreation, so onCreateView
     * can rebuild the adapter from it.
     */
    private APMGenerosities     generosities;
    private TextView            currentScreenButton;
    private TextView            globalButton;
    private ImageView           lineImage;
    /**
     * True means the "global" filter, false means the null filter; setGlobalMode is the only place
     * that keeps it in step with the button colors.
     */
    private boolean             globalMode;

    private APMManageGenerosityFragmentListener listener;

    public void setListener(APMManageGenerosityFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * The filter is null for the current class or "global"; progress is shown right away and is
     * hidden only by a callback that is not dropped.
     */
    private void loadGenerosities(final String filter) {
        showProgress();
        // The request is sent only after the 200 ms fade-out ends, so the old list is gone before
        // any result is shown.
        APMAnimationsUtils.animateHideWithAlpha(listView, true, 200L, new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                APMServicesGenerosity.generosityList(filter, new APMGenerosityListListener() {
                    @Override
                    public void generosityListSuccess(APMGenerosities newGenerosities) {
                        // The answer can arrive after the fragment was detached or hidden, or after
                        // a switch to the other mode (then it is not the active list's answer); it
                        // is then dropped entirely, including hiding the progress indicator.
                        if (isActivityAttached() && isVisible() && globalMode == (filter != null)) {
                            hideProgress();
                            generosities = newGenerosities;
                            if (generosities.size() > 0) {
                                // The list is made invisible before the new adapter is installed,
                                // so the 500 ms fade-in starts from hidden.
                                listView.setVisibility(View.INVISIBLE);
                                // forceUpdate true builds a fresh adapter around the new list
                                // object instead of notifying the old adapter, which holds the
                                // previous list.
                                updateAdapter(true);
                                APMAnimationsUtils.animateShowWithAlpha(listView, true, 500L, null);
                                APMAnimationsUtils.animateHideWithAlpha(noActionText, true, 500L, null);
                            }
                            else {
                                showNoActionsMessage(filter);
                                APMAnimationsUtils.animateShowWithAlpha(noActionText, true, 500L, null);
                                APMAnimationsUtils.animateHideWithAlpha(listView, true, 500L, null);
                            }
                        }
                    }

                    @Override
                    public void failure(APMException error) {
                        // Unlike success, a failure is not checked against the current mode; it is
                        // dropped only when the fragment is detached or hidden.
                        if (isActivityAttached() && isVisible()) {
                            hideProgress();

                            // Error code 2 logs the user out with no dialog; every other code
                            // shows the no-action message, an error dialog and the empty state.
                            if (error.errorCode == 2) {
                                StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
                            }
                            else {
                                showNoActionsMessage(filter);
                                BaseDialog.showError(getActivity(), error);
                                APMAnimationsUtils.animateShowWithAlpha(noActionText, true, 500L, null);
                                APMAnimationsUtils.animateHideWithAlpha(listView, true, 500L, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing when there is no data or the list is empty; otherwise it reuses the existing
     * adapter only when forceUpdate is false and an adapter exists.
     */
    private void updateAdapter(boolean forceUpdate) {
        if (generosities != null && generosities.size() > 0) {
            if (adapter != null && !forceUpdate) {
                adapter.notifyDataSetChanged();
            }
            else {
                // The adapter is built with the application context and the apm_c_generosity row
                // layout.
                adapter = new GenerosityAdapter(getActivity().getApplicationContext(), R.layout.apm_c_generosity, generosities);
                listView.setAdapter(adapter);
            }
        }
    }

    private void showNoActionsMessage(String filter) {
        String message;
        // Only the exact filter "global" selects the global message; null formats the current
        // class id into the APMNoActions template.
        if (filter != null && filter.equals("global")) {
            message = getResources().getString(R.string.APMNoActionsGlobal);
        }
        else {
            message = String.format(getResources().getString(R.string.APMNoActions), APMServicesCore.getInstance().getClassId());
        }
        noActionText.setText(message);
    }

    /**
     * Stores the mode, then swaps two theme colors: the selected button gets
     * BADGE_BIG_BUTTON_BACKGROUND as its background and the other gets BADGE_BIG_POPUP_BACKGROUND,
     * with the text colors inverted.
     */
    private void setGlobalMode(boolean global) {
        globalMode = global;

        if (globalMode) {
            currentScreenButton.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
            currentScreenButton.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_BACKGROUND"));
            globalButton.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_BACKGROUND"));
            globalButton.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        }
        else {
            globalButton.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
            globalButton.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_BACKGROUND"));
            currentScreenButton.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_BACKGROUND"));
            currentScreenButton.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // A tap on the button of the mode already active does nothing, so it never reloads the
        // same list.
        if (currentScreenButton.getId() == view.getId()) {
            if (globalMode) {
                setGlobalMode(false);
                loadGenerosities(null);
            }
        }
        else if (globalButton.getId() == view.getId()) {
            if (!globalMode) {
                setGlobalMode(true);
                loadGenerosities("global");
            }
        }
        else {
            super.onClick(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_manage_generosity, container, false);

        listView = view.findViewById(R.id.ListViewGenerosity);
        noActionText = view.findViewById(R.id.TextViewNoAction);
        currentScreenButton = view.findViewById(R.id.ButtonCurrentScreen);
        globalButton = view.findViewById(R.id.ButtonGlobal);
        lineImage = view.findViewById(R.id.ImageViewLine1);

        currentScreenButton.setOnClickListener(this);
        globalButton.setOnClickListener(this);

        BadgeThemeStore.styleListView(view.getContext(), listView, true);
        BadgeThemeStore.styleHighText(noActionText);
        BadgeThemeStore.styleButtonBackground(currentScreenButton);
        BadgeThemeStore.styleButtonBackground(globalButton);
        lineImage.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));

        listView.setOnItemClickListener(this);
        // Clearing the adapter makes updateAdapter(false) bind a new adapter to this new ListView
        // whenever data was kept from an earlier view.
        adapter = null;
        updateAdapter(false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        int parentId = parent.getId();
        if (parentId == listView.getId()) {
            // Items come from the adapter; a null item is ignored.
            APMGenerosity generosity = adapter.getItem(position);
            if (generosity != null) {
                if (listener != null) {
                    listener.onGenerosityClicked(generosity);
                }
                else {
                    FragmentTransitions.showEditGenerosityFragment(getContainerFragment(), generosity, headerVisible);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The initial load runs only on the first resume; recreated views keep the existing mode
        // and data. For example, a class id with 3 actions starts in current-screen mode with a
        // null filter, while a null or empty map starts in global mode.
        if (firstResume) {
            HashMap actions = APMServicesCore.getInstance().getActionsForClassId(APMServicesCore.getInstance().getClassId());
            String filter = null;

            if (actions != null && actions.size() > 0) {
                globalMode = false;
            }
            else {
                globalMode = true;
                filter = "global";
            }
            loadGenerosities(filter);
        }
        // Runs on every view creation to reapply the button colors for the kept mode.
        setGlobalMode(globalMode);
        updateTitle(getResources().getString(R.string.APMSetAction));
    }
}
