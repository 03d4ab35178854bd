/*
 * Shows the user's earnings history in a list, fetched through APMServicesUser.userHistoryEarns
 * when the view is created with firstResume set. The result is kept in m_listEarn. When the view
 * is rebuilt, onCreateView attaches a new adapter to the loaded data without another request. An
 * empty result or an error fades in the no-earnings text instead of the list.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserHistoryEarnsListener;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.adapter.EarnAdapter;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

public class APMEarnsFragment extends APMFragment {

	public APMEarns m_listEarn;
	private ListView earnsList;
	private EarnAdapter earnsAdapter;
	private TextView noEarnsText;
	
	/**
	 * Does nothing for a null or empty list; otherwise creates the adapter the first time and
	 * afterwards only notifies it.
	 */
	private void updateList() {
		if (m_listEarn != null && m_listEarn.size() > 0) {
			if (earnsAdapter == null) {
				earnsAdapter = new EarnAdapter(getActivity().getApplicationContext(), R.layout.apm_c_earn, m_listEarn);
				earnsList.setAdapter(earnsAdapter);
			} else {
				earnsAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void loadEarns() {
		showProgress();
		APMServicesUser.userHistoryEarns(new APMUserHistoryEarnsListener() {
			
			@Override
			public void failure(APMException exception) {
				// Results that arrive after the fragment has left its activity or become hidden
				// are dropped.
				if (isActivityAttached() == false || isVisible() == false)
					return;
				hideProgress();
				
				// Error code 2 logs the user out instead of showing an error.
				if (exception.errorCode == 2) {
					StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
				} else {
					BaseDialog.showError(getActivity(), exception);
					
					APMAnimationsUtils.animateShowWithAlpha(noEarnsText, true, 500, null);
					APMAnimationsUtils.animateHideWithAlpha(earnsList, true, 500, null);
				}
			}
			
			@Override
			public void userHistoryEarnsSuccess(APMEarns listEarn) {
				if (isActivityAttached() == false || isVisible() == false)
					return;
				hideProgress();
				
				m_listEarn = listEarn;
				if (m_listEarn.size() <= 0) {
					APMAnimationsUtils.animateShowWithAlpha(noEarnsText, true, 500, null);
					APMAnimationsUtils.animateHideWithAlpha(earnsList, true, 500, null);
				} else {
					// The list is hidden first so the fade-in starts from an invisible list.
					earnsList.setVisibility(View.INVISIBLE);
					updateList();
					APMAnimationsUtils.animateShowWithAlpha(earnsList, true, 500, null);
					APMAnimationsUtils.animateHideWithAlpha(noEarnsText, true, 500, null);
				}
			}
		});
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning false lets APMContainerFragment pop this screen on back.
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apm_f_earns, container, false);
		
		earnsList = view.findViewById(R.id.ListViewEarns);
		noEarnsText = view.findViewById(R.id.TextViewNoEarn);
		
		BadgeThemeStore.styleHighText(noEarnsText);
		BadgeThemeStore.styleListView(view.getContext(), earnsList, false);
		
		// A new ListView needs its adapter set again, so the old adapter is dropped before
		// updateList.
		earnsAdapter = null;
		updateList();
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
		if (firstResume) {
			loadEarns();
		}
		
		updateTitle(getResources().getString(R.string.APMLastEarns2));
	}
}
