/*
 * Lets the user change the password through three masked fields and a save button. A tap on save
 * first runs local checks, then sends the old, new and confirm values to the services user API
 * while a progress indicator shows. Callbacks act only while the fragment is still attached and
 * visible. On success a set listener is told, otherwise the container goes back and a confirmation
 * dialog appears.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserSavePasswordListener;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

/**
 * @hide
 */

public class APMChangePasswordFragment extends APMFragment {

	/**
	 * When set, replaces the default going back and confirmation message after a successful save.
	 */
	public interface APMChangePasswordFragmentListener {

		void changePasswordOk();
	}

	private ScrollView scrollView;
	private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
	private TextView saveButton;

	private APMChangePasswordFragmentListener listener;

	public void setListener(APMChangePasswordFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.apm_f_change_password, container, false);

		scrollView = v.findViewById(R.id.ScrollView);
		oldPasswordInput = v.findViewById(R.id.EditTextOldPassword);
		newPasswordInput = v.findViewById(R.id.EditTextPassword1);
		confirmPasswordInput = v.findViewById(R.id.EditTextPassword2);
		saveButton = v.findViewById(R.id.TextViewSave);

		BadgeThemeStore.styleBadgeView(v.getContext(),scrollView);
		BadgeThemeStore.styleInputText(v.getContext(),oldPasswordInput);
		BadgeThemeStore.styleInputText(v.getContext(),newPasswordInput);
		BadgeThemeStore.styleInputText(v.getContext(),confirmPasswordInput);
		BadgeThemeStore.styleButtonText(saveButton);

		// Each field gets the theme's BADGE_BIG_FONT typeface and a PasswordTransformationMethod,
		// which masks the typed characters on screen.
		oldPasswordInput.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
		oldPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
		newPasswordInput.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
		newPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
		confirmPasswordInput.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
		confirmPasswordInput.setTransformationMethod(new PasswordTransformationMethod());

		saveButton.setOnClickListener(this);
		saveButton.setOnTouchListener(this);


		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		updateTitle(getResources().getString(R.string.APMMyPassword));
	}

	/**
	 * Checks in order: network available, both new fields non-empty, both at least 4 characters,
	 * both equal. E.g. "abc" and "abc" get the short-password message, while "abcd" and "abce" get
	 * the wrong-password message. The old password is not checked here. Every failing branch sets
	 * a message, shows it in a dialog and returns false.
	 */
	private boolean validatePasswords() {

		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		String errorTitle = null;
		String errorMessage = null;
		if (ApmUtils.isNetworkAvailable()) {
			if ((newPassword == null || newPassword.equals("")) || (confirmPassword == null || confirmPassword.equals(""))) {
				errorTitle = null;
				errorMessage = getActivity().getResources().getString(R.string.APMWrongPwd);
			} else if (newPassword.length() < 4 || confirmPassword.length() < 4) {
				errorTitle = null;
				errorMessage = getActivity().getResources().getString(R.string.APMShortPassword);
			} else if (!newPassword.equals(confirmPassword)) {
				errorTitle = null;
				errorMessage = getActivity().getResources().getString(R.string.APMWrongPwd);
			} else {
				return true;
			}
		} else {
			errorTitle = null;
			errorMessage = getActivity().getResources().getString(R.string.APMErrorMessage);
		}

		if (errorMessage != null || errorTitle != null) {
			BaseDialog.showMessage(getActivity(), errorTitle, errorMessage, true);
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == this.saveButton.getId()) {
			if (validatePasswords()) {

				// All three values go to the server, including the confirmation already compared
				// above.
				String oldPassword = oldPasswordInput.getText().toString();
				String newPassword = newPasswordInput.getText().toString();
				String confirmPassword = confirmPasswordInput.getText().toString();

				this.showProgress();
				APMServicesUser.userSavePassword(oldPassword, newPassword, confirmPassword, new APMUserSavePasswordListener() {

					@Override
					public void failure(APMException e) {

						if (isActivityAttached() && isVisible()) {
							hideProgress();

							// Error code 2 signs the user out instead of showing the error.
							if (e.errorCode == 2) {
								StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
							} else {
								BaseDialog.showError(getActivity(), e);
							}
						}

					}

					@Override
					public void userSavePasswordSuccess(APMUser user) {

						if (isActivityAttached() && isVisible()) {
							hideProgress();

							// Without a listener the container's back handling runs first, then
							// the saved-password message is shown on the activity.
							if (listener != null) {
								listener.changePasswordOk();
							} else {
								getContainerFragment().onBackPressed();
								BaseDialog.showMessage(getActivity(), null, getResources()
										.getString(R.string.APMPasswordSaved), true);
							}

						}

					}

				});

			}
		} else {
			super.onClick(v);
		}
	}



    @Override
    public boolean onBackPressed() {

        return false;
    }
}
