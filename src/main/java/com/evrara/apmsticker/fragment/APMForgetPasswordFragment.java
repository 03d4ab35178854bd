/*
 * Lets the user request a password reset by email. The field is prefilled from setEmail, or else
 * from the device account name. Tapping send runs validateEmail, which needs network and a
 * well-formed address. APMServicesUser.userResetPassword then either hands the server's message to
 * the listener or pops the screen and shows that message.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserResetPasswordListener;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.sdk.BadgeThemeStore;

public class APMForgetPasswordFragment extends APMFragment {
	private APMForgetPasswordFragmentListener listener;
	/**
	 * Optional prefill; it must be set before the view is created, because it is read only in
	 * onCreateView.
	 */
	private String email;
	
	private ScrollView scrollView;
	private EditText emailEdit;
	private TextView sendButton;
	
	/*
	 * -- private
	 */
	
	private boolean validateEmail() {
		// Stays the generic message when there is no network; it is replaced only when the address
		// format is wrong.
		String errorMessage = getActivity().getResources().getString(R.string.APMErrorMessage);
		String emailString = emailEdit.getText().toString();
		if (ApmUtils.isNetworkAvailable()) {
			if (ApmUtils.isValidEmail(emailString)) {
				return true;
			} else {
				errorMessage = getActivity().getResources().getString(R.string.APMWrongEmail);
			}
		}
		// Reached for every failure, so false always comes with a dialog.
		BaseDialog.showMessage(getActivity(), null, errorMessage, true);
		return false;
	}
	
	/*
	 * -- public
	 */
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setListener(APMForgetPasswordFragmentListener listener) {
		this.listener = listener;
	}

	/*
	 * -- Life cycle
	 */

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == sendButton.getId()) {
			if (validateEmail()) {
				// The field is read again here; validateEmail does not return the address.
				String emailString = emailEdit.getText().toString();
				showProgress();
				APMServicesUser.userResetPassword(emailString, new APMUserResetPasswordListener() {
					@Override
					public void userResetPasswordSuccess(String resetPasswordMsg) {
						hideProgress();
						// With no listener, the screen pops itself and shows the server's message,
						// unless it has been left meanwhile (detached or no longer shown).
						if (listener != null) {
							listener.sendPasswordOk(resetPasswordMsg);
						} else if (isActivityAttached() && isVisible()) {
							getContainerFragment().onBackPressed();
							BaseDialog.showMessage(getActivity(), null, resetPasswordMsg, true);
						}
					}
					@Override
					public void failure(APMException ex) {
						hideProgress();
						// Unlike the success path, the error is shown without checking that the
						// screen is still attached.
						BaseDialog.showError(getActivity(), ex);
					}
				});
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apm_f_forget_password, container, false);
		
		scrollView = view.findViewById(R.id.ScrollView);
		emailEdit = view.findViewById(R.id.EditTextEmail);
		sendButton = view.findViewById(R.id.TextViewSend);
		
		// -- theme
		BadgeThemeStore.styleBadgeView(view.getContext(), scrollView);
		BadgeThemeStore.styleInputText(view.getContext(), emailEdit);
		BadgeThemeStore.styleButtonText(sendButton);
		
		sendButton.setOnClickListener(this);
		sendButton.setOnTouchListener(this);
		
		// An empty prefill counts as absent and falls back to the account name; if both are empty
		// the field stays blank.
		if (email != null && !email.equals("")) {
			emailEdit.setText(email);
		} else {
			String accountEmail = ApmUtils.getAccountName(getActivity());
			if (accountEmail != null && !accountEmail.equals("")) {
				emailEdit.setText(accountEmail);
			}
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after the base class has bound the title view, so the title can be set here.
		super.onViewCreated(view, savedInstanceState);
		updateTitle(getResources().getString(R.string.APMForgetPassword));
	}
	
	/*
	 * -- Listener
	 */
	
	public interface APMForgetPasswordFragmentListener {
		public void sendPasswordOk(String msg);
	}
}
