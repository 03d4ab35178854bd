/*
 * Lists the user's burn history fetched from the services user API, with an empty-state text shown
 * instead when there are none or the request fails. The fetched list is kept in m_listBurn so a
 * recreated view can rebuild its adapter from it without fetching again. A tapped burn goes to the
 * listener if one is set, else to the gift screen.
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
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserHistoryBurnsListener;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.adapter.BurnAdapter;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

/**
 * @hide
 */

public class APMBurnsFragment extends APMFragment implements AdapterView.OnItemClickListener {

	public interface APMBurnsFragmentListener {

		void burnClicked(APMBurn burn);
	}

	private ListView burnsList;
	private TextView noBurnsText;
	private BurnAdapter adapter;
	private APMBurnsFragmentListener listener;

	/**
	 * Last fetched list; updateList builds or refreshes the adapter from it, and it survives view
	 * recreation.
	 */
	public APMBurns m_listBurn;

	public void setListener(APMBurnsFragmentListener listener) {
		this.listener = listener;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.apm_f_burns, container, false);

		burnsList = v.findViewById(R.id.ListViewBurns);

		noBurnsText = v.findViewById(R.id.TextViewNoBurn);
		BadgeThemeStore.styleHighText(noBurnsText);
		BadgeThemeStore.styleListView(v.getContext(), burnsList, true);
		burnsList.setOnItemClickListener(this);
		// Dropped so updateList makes a new adapter bound to the new ListView instead of notifying
		// one attached to the old view.
		adapter = null;

		updateList();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Fetches only on the first resume; later view creations show the kept list through
		// updateList in onCreateView.
		if (firstResume == true) {
			loadBurns();
		}

		updateTitle(getResources().getString(R.string.APMLastGifts2));
	}

	/**
	 * Does nothing when the list is null or empty; the first call with data creates and attaches
	 * the adapter, later calls only notify it of changes.
	 */
	private void updateList() {

		if (this.m_listBurn != null && this.m_listBurn.size() > 0) {

			if (this.adapter == null) {

				this.adapter = new BurnAdapter(getActivity().getApplicationContext(), R.layout.apm_c_burn, this.m_listBurn);

				this.burnsList.setAdapter(this.adapter);
			} else {
				this.adapter.notifyDataSetChanged();
			}

		}

	}

	private void loadBurns() {

		this.showProgress();
		APMServicesUser.userHistoryBurns(new APMUserHistoryBurnsListener() {

			@Override
			public void failure(APMException e) {

				// Results are ignored once the fragment is detached or hidden, so no view or
				// dialog is touched for a screen that is gone.
				if (isActivityAttached() && isVisible()) {
					hideProgress();

					// Error code 2 signs the user out instead of showing the error dialog.
					if (e.errorCode == 2) {
						StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
					} else {

						BaseDialog.showError(getActivity(), e);
						APMAnimationsUtils.animateShowWithAlpha(noBurnsText, true, 500L, null);
						APMAnimationsUtils.animateHideWithAlpha(burnsList, true, 500L, null);
					}

				}
			}

			@Override
			public void userHistoryBurnsSuccess(APMBurns listBurn) {

				if (isActivityAttached() && isVisible()) {
					hideProgress();

					m_listBurn = listBurn;

					if (m_listBurn.size() > 0) {
						// The list is made invisible first so the alpha animation shows it fading
						// in from hidden.
						burnsList.setVisibility(View.INVISIBLE);
						updateList();
						APMAnimationsUtils.animateShowWithAlpha(burnsList, true, 500L, null);
						APMAnimationsUtils.animateHideWithAlpha(noBurnsText, true, 500L, null);
					} else {
						APMAnimationsUtils.animateShowWithAlpha(noBurnsText, true, 500L, null);
						APMAnimationsUtils.animateHideWithAlpha(burnsList, true, 500L, null);
					}

				}

			}

		});

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {
		if (parent.getId() == this.burnsList.getId()) {
			// Clicks reach here only from the list, which has an adapter once updateList ran with
			// data.
			APMBurn burn = this.adapter.getItem(position);
			if (burn != null) {
				if (listener != null) {
					listener.burnClicked(burn);
				} else {
					// Default navigation opens the gift screen for this burn with the first
					// argument null, keeping the current header visibility.
					FragmentTransitions.showGiftFragment(getContainerFragment(), null, burn, this.headerVisible);
				}
			}
		}
	}


    @Override
    public boolean onBackPressed() {

        return false;
    }
}
