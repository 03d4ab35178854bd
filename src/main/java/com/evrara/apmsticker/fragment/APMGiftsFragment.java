/*
 * Shows the gifts the current user can get for their balance and lets them open one. onViewCreated
 * calls loadGifts only when firstResume is set. Its success callback keeps the result in gifts,
 * and updateList binds that list to the ListView. onCreateView also calls updateList, so a
 * recreated view shows gifts loaded earlier without fetching again. A tap on a gift goes to the
 * registered listener or opens a gift detail screen; at partner level 1 it goes to the Appsmiles
 * app instead, or offers to download it. Service callbacks do nothing once the fragment is
 * detached or hidden.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.gift.APMGiftListListener;
import com.evrara.apmservices.sdk.gift.APMServicesGift;
import com.evrara.apmservices.utils.APMServicesApplicationAppsmiles;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.adapter.GiftListAdapter;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

public class APMGiftsFragment extends APMFragment implements AdapterView.OnItemClickListener {
    private TextView moreGiftText;
    private TextView noGiftText;
    private ListView giftList;

    private GiftListAdapter adapter;
    /**
     * Last gift list received from the service; it is kept across view recreation so updateList
     * can rebind it without a new request.
     */
    private APMGifts gifts;

    private APMGiftsFragmentListener listener;

    // Binds the loaded gifts to the list
    private void updateList() {
        // Before the first load gifts is null, and an empty result leaves any previous adapter in
        // place; loadGifts decides whether the list or the empty text is shown.
        if (gifts != null) {
            if (gifts.size() > 0) {
                adapter = new GiftListAdapter(getActivity().getApplicationContext(), R.layout.apm_c_gift, gifts);
                giftList.setAdapter(adapter);
            }
        }
    }

    // Loads the gifts available for the user's balance
    private void loadGifts() {
        showProgress();

        // The balance is turned into a String by concatenation, and the first argument is passed
        // as an empty string.
        APMServicesGift.giftList("", APMServicesPublic.sharedInstance().getUser().getUserBalance() + "", new APMGiftListListener() {
            @Override
            public void giftListSuccess(APMGifts loadedGifts) {
                // The response can arrive after the user has left this screen, so views are
                // touched only while the fragment is attached and visible.
                if (isActivityAttached() && isVisible()) {
                    hideProgress();

                    gifts = loadedGifts;
                    if (gifts.size() > 0) {
                        // Hiding the list before binding makes the fade-in start from nothing
                        // instead of flashing the new rows.
                        giftList.setVisibility(View.INVISIBLE);
                        updateList();
                        APMAnimationsUtils.animateShowWithAlpha(giftList, true, 500, null);
                        APMAnimationsUtils.animateHideWithAlpha(noGiftText, true, 500, null);
                    } else {
                        APMAnimationsUtils.animateShowWithAlpha(noGiftText, true, 500, null);
                        APMAnimationsUtils.animateHideWithAlpha(giftList, true, 500, null);
                    }
                }
            }

            @Override
            public void failure(APMException e) {
                if (isActivityAttached() && isVisible()) {
                    hideProgress();

                    // Error code 2 logs the user out through StickerManager instead of showing the
                    // error dialog and empty text.
                    if (e.errorCode == 2)
                        StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
                    else {
                        BaseDialog.showError(getActivity(), e);
                        APMAnimationsUtils.animateShowWithAlpha(noGiftText, true, 500, null);
                        APMAnimationsUtils.animateHideWithAlpha(giftList, true, 500, null);
                    }
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the "more gifts" text is handled here; other clicks go to the base fragment.
        if (v.getId() == moreGiftText.getId()) {
            if (APMServicesApplicationAppsmiles.applicationAppsmilesCompatible(getActivity())) {
                APMServicesApplicationAppsmiles.launchAppsmilesActionGifts(getActivity());
                ApmUtils.overrideTransition(getActivity(), R.anim.apm_appairage_in_1, R.anim.apm_appairage_in_2);

            } else {
                // The left "Go" button starts the Appsmiles download, and the right "No" button
                // only closes the dialog.
                BaseDialog.showDialog(getActivity(),
                        null, getActivity().getResources().getString(R.string.APMInstallAppsmilesGift),
                        getActivity().getResources().getString(R.string.APMGo),
                        getActivity().getResources().getString(R.string.APMNo),
                        new MessageDialog.ButtonListener() {

                            @Override
                            public void onLeftButtonClick(BaseDialog dialog) {
                                APMServicesApplicationAppsmiles.downloadAppsmiles(getActivity());
                            }

                            @Override
                            public void onRightButtonClick(BaseDialog dialog) {
                            }

                        }, null, true);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_gifts, container, false);

        giftList = view.findViewById(R.id.ListViewGift);
        noGiftText = view.findViewById(R.id.TextViewNoGift);
        moreGiftText = view.findViewById(R.id.TextViewMoreGift);

        // Shows the "more gifts" link only when the FEATURE_MORE_GIFT flag is true in the badge
        // configuration; otherwise it takes no space.
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("FEATURE_MORE_GIFT"))
            moreGiftText.setVisibility(View.VISIBLE);
        else
            moreGiftText.setVisibility(View.GONE);

        //Theme
        BadgeThemeStore.styleButtonText(moreGiftText);
        BadgeThemeStore.styleHighText(noGiftText);
        BadgeThemeStore.styleListView(view.getContext(), giftList, true);

        moreGiftText.setOnClickListener(this);
        moreGiftText.setOnTouchListener(this);
        giftList.setOnItemClickListener(this);

        // On first creation gifts is still null, so this does nothing; after a view is rebuilt it
        // restores the list already loaded.
        updateList();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == giftList.getId()) {
            // Items can only be tapped once updateList has set an adapter, so adapter is not null
            // here.
            APMGift gift = adapter.getItem(position);
            if (gift != null) {
                // Users at partner level 1 are sent to the Appsmiles app for the gift instead of
                // the in-app detail screen.
                if (APMServicesPublic.sharedInstance().getProg().getPartnerLevel() != 1) {
                    if (listener != null) {
                        listener.giftClicked(gift);
                    } else {
                        // With no listener, the gift detail is pushed into the container fragment,
                        // keeping the same header visibility.
                        FragmentTransitions.showGiftFragment(getContainerFragment(), gift, null, headerVisible);
                    }
                } else {
                    if (APMServicesApplicationAppsmiles.applicationAppsmilesCompatible(getActivity())) {
                        APMServicesApplicationAppsmiles.launchAppsmilesActionGift(getActivity(), gift.getGiftID());
                        ApmUtils.overrideTransition(getActivity(), R.anim.apm_appairage_in_1, R.anim.apm_appairage_in_2);

                    } else {
                        BaseDialog.showDialog(getActivity(),
                                null, getActivity().getResources().getString(R.string.APMInstallAppsmilesGift),
                                getActivity().getResources().getString(R.string.APMGo),
                                getActivity().getResources().getString(R.string.APMNo),
                                new MessageDialog.ButtonListener() {

                                    @Override
                                    public void onLeftButtonClick(BaseDialog dialog) {
                                        APMServicesApplicationAppsmiles.downloadAppsmiles(getActivity());
                                    }

                                    @Override
                                    public void onRightButtonClick(BaseDialog dialog) {
                                    }

                                }, null, true);
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The request runs only when firstResume is set, so a view recreated later reuses the
        // stored gifts.
        if (firstResume)
            loadGifts();

        updateTitle(getResources().getString(R.string.APMDiscoverGifts));

    }

    /**
     * Once set, gift taps on non-level-1 partners go to this listener instead of the built-in
     * detail screen.
     */
    public void setListener(APMGiftsFragmentListener listener) {
        this.listener = listener;
    }

    public interface APMGiftsFragmentListener {

        public void giftClicked(APMGift gift);
    }
}
