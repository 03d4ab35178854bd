/*
 * Profile editing form that fills first name, last name, email, phone, town, birthday and gender
 * from the user held by APMServicesPublic and sends the edited values through
 * APMServicesUser.userSave. The server copy is refreshed when the view is created with firstResume
 * set, and the form is filled again on every resume. Gender is chosen with two tappable labels and
 * birthday with a date picker. Both go, like the save button, through the single onClick. After a
 * successful save the listener is told if one is set; otherwise a toast is shown and the container
 * goes back one screen.
 */
package com.evrara.apmsticker.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserRefreshListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

import java.util.Calendar;

public class APMEditAccountFragment extends APMFragment {

    private TextView mmeLabel;
	private TextView mLabel;
	private EditText firstNameField;
	private EditText lastNameField;
	private TextView emailField;
	private EditText phoneField;
	private EditText cityField;
	private TextView birthdayField;
	private TextView birthdayHint;
	private TextView saveButton;
	private ScrollView scrollView;

    /**
     * Selected gender: -1 until applyGenderStyle runs; save sends it only when it is 1 or 2.
     */
    private int gender = -1;
    /**
     * Optional; when set, a successful save calls it instead of showing a toast and going back.
     */
    private APMEditAccountFragmentListener listener;

    public interface APMEditAccountFragmentListener {
        public abstract void updateUserOk();
    }

	/**
	 * Highlights the selected gender label (1 or 2) and remembers the choice.
	 */
	private void applyGenderStyle(int genderTag) {
        // Tag 1 gives mmeLabel the border color as fill and the popup background as text color,
        // and gives mLabel the opposite; any other tag swaps the two, so one label always looks
        // selected.
        if (genderTag == 1) {
            ApmUtils.setRoundedBackground(mmeLabel, getResources().getDimensionPixelSize(R.dimen.DIP1), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), 0, 0, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
            mmeLabel.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
            ApmUtils.setRoundedBackground(mLabel, getResources().getDimensionPixelSize(R.dimen.DIP1), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), 0, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), 0, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
            mLabel.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
        } else {
            ApmUtils.setRoundedBackground(mmeLabel, getResources().getDimensionPixelSize(R.dimen.DIP1), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), 0, 0, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
            mmeLabel.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
            ApmUtils.setRoundedBackground(mLabel, getResources().getDimensionPixelSize(R.dimen.DIP1), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), 0, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), 0, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
            mLabel.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        }

		// The raw tag is stored even when it is neither 1 nor 2, and in that case save sends an
		// empty gender.
		gender = genderTag;
	}
	
	private void refreshUser() {
		showProgress();
		APMServicesUser.userRefresh(new APMUserRefreshListener() {
			
			@Override
			public void failure(APMException exception) {
				// Late results are dropped once the fragment is detached or hidden, here and in
				// the save callbacks.
				if (isActivityAttached() == false || isVisible() == false)
					return;
				hideProgress();
				// Error code 2 logs the user out and other errors show a dialog; the save callback
				// splits the same way.
				if (exception.errorCode == 2) {
					StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
				} else {
					BaseDialog.showError(getActivity(), exception);						
				}
			}
			
			@Override
			public void userRefreshSuccess(APMUser user) {
				if (isActivityAttached() == false || isVisible() == false)
					return;
				hideProgress();
				// fillForm reads the user from APMServicesPublic, not the callback's argument.
				fillForm();
			}
		});
	}
	
	private void fillForm() {
		APMUser user = APMServicesPublic.sharedInstance().getUser();
		if (user == null)
			return;
		
		// A user with no gender is shown as 2.
		applyGenderStyle(user.getGender() != null?user.getGender():2);
		// Each null field is set to an empty string so text from an earlier fill does not remain.
		if (user.getFirstName() != null)
			firstNameField.setText(user.getFirstName());
		else
			firstNameField.setText("");
		
		if (user.getLastName() != null)
			lastNameField.setText(user.getLastName());
		else
			lastNameField.setText("");
		
		if (user.getEmail() != null)
			emailField.setText(user.getEmail());
		else
			emailField.setText("");
		
		if (user.getMobileNumber() != null)
			phoneField.setText(user.getMobileNumber());
		else
			phoneField.setText("");
		
		if (user.getTown() != null)
			cityField.setText(user.getTown());
		else
			cityField.setText("");
		
		if (user.getBirthDate() != null)
			birthdayField.setText(user.getBirthDateString());
		else
			birthdayField.setText("");
	}
	
	private boolean validateInput() {
		String firstname = firstNameField.getText().toString();
		
		// A missing network and an empty first name both show the same generic error message and
		// block the save.
		if (ApmUtils.isNetworkAvailable() == false || firstname == null || firstname.equals("")) {
			BaseDialog.showMessage(getActivity(), null, getActivity().getResources().getString(R.string.APMErrorMessage), true);
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id; ids not matched here go to the base class.
		if (v.getId() == mmeLabel.getId()) {
			applyGenderStyle(1);
		} else if (v.getId() == mLabel.getId()) {
			applyGenderStyle(2);
		} else if (v.getId() == saveButton.getId()) {
			if (validateInput()) {
				String firstname = firstNameField.getText().toString();
				String lastname = lastNameField.getText().toString();
				String phone = phoneField.getText().toString();
				// Gender 1 is sent as "1", while -1 or any value other than 1 or 2 becomes an
				// empty string.
				String genderText = (gender == 2 || gender == 1)?("" + gender):"";
				// The birthday is sent as shown in the field, in dd/MM/yyyy form.
				String birthday = birthdayField.getText().toString();
				String city = cityField.getText().toString();
				// email is always null here; emailField is never read back.
				String email = null;
				
				showProgress();
				APMServicesUser.userSave(firstname, lastname, phone, genderText, birthday, city, email, new APMUserSaveListener() {
					
					@Override
					public void failure(APMException exception) {
						if (isActivityAttached() == false || isVisible() == false)
							return;
						hideProgress();
						if (exception.errorCode == 2) {
							StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
						} else {
							BaseDialog.showError(getActivity(), exception);
						}
					}
					
					@Override
					public void userSaveSuccess(APMUser user) {
						if (isActivityAttached() == false || isVisible() == false)
							return;
						hideProgress();
						if (listener != null) {
							listener.updateUserOk();
						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.APMInfosSaved) , Toast.LENGTH_SHORT).show();
							// Without a listener this goes back through the container, which pops
							// this screen unless it is the container's only child.
							getContainerFragment().onBackPressed();
						}
					}
				});
			}
		} else if (v.getId() == birthdayField.getId()) {
			// The picker starts on today's date unless the field already holds a date.
			Calendar cal = Calendar.getInstance();
			int initialYear = cal.get(Calendar.YEAR);
			int initialMonth = cal.get(Calendar.MONTH);
			int initialDay = cal.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog.OnDateSetListener dateSetListener =
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.YEAR, year);
							cal.set(Calendar.MONTH, monthOfYear);
							cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							String date = ApmUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
							birthdayField.setText(date);
						}};				
			String dateTxt = birthdayField.getText().toString();
			
			// A non-empty field is parsed with the same dd/MM/yyyy pattern the picker writes, so
			// reopening the picker shows the chosen date.
			if (dateTxt != null && !dateTxt.equals("")) {
				Calendar ca = Calendar.getInstance();
				ca.setTime(ApmUtils.parseDate(dateTxt, "dd/MM/yyyy"));
				initialYear = ca.get(Calendar.YEAR);
				initialMonth = ca.get(Calendar.MONTH);
				initialDay = ca.get(Calendar.DAY_OF_MONTH);
			}
			
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.APMThemeDefaultDialogSystem, dateSetListener, initialYear, initialMonth, initialDay);
			dialog.show();
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apm_f_edit_account, container, false);
		
		scrollView = view.findViewById(R.id.ScrollView);
        mmeLabel = view.findViewById(R.id.TextViewMme);
		mLabel = view.findViewById(R.id.TextViewM);
		firstNameField = view.findViewById(R.id.EditTextFirstname);
		lastNameField = view.findViewById(R.id.EditTextLastname);
		emailField = view.findViewById(R.id.EditTextEmail);
		phoneField = view.findViewById(R.id.EditTextPhone);
		cityField = view.findViewById(R.id.EditTextCity);
		birthdayField = view.findViewById(R.id.TextViewBirthday);
		birthdayHint = view.findViewById(R.id.TextViewBirthday2);
		saveButton = view.findViewById(R.id.TextViewSave);
		
		mLabel.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        mmeLabel.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        BadgeThemeStore.styleBadgeView(view.getContext(), scrollView);
        BadgeThemeStore.styleButtonText(saveButton);
		BadgeThemeStore.styleInputText(view.getContext(), firstNameField);
		BadgeThemeStore.styleInputText(view.getContext(), lastNameField);
		// The email view gets text styling rather than input styling, since save never reads it.
		BadgeThemeStore.applyTextStyle(emailField, "BADGE_BIG_FORM_TEXT_COLOR", "BADGE_BIG_TEXT_SIZE_HIGH", "BADGE_BIG_FONT");
		BadgeThemeStore.styleInputText(view.getContext(), phoneField);
		BadgeThemeStore.styleInputText(view.getContext(), cityField);
		BadgeThemeStore.styleInputText(view.getContext(), birthdayField);
		BadgeThemeStore.styleHighText(birthdayHint);
		
		// The hint inserts the program's money value from APMServicesPublic into a string
		// resource.
		birthdayHint.setText(String.format(getResources().getString(R.string.APMBirthdayAppsmiles), APMServicesPublic.sharedInstance().getProg().getMoney()));
        mmeLabel.setOnClickListener(this);
		mLabel.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		birthdayField.setOnClickListener(this);
		
		// Only the save button and the birthday field get the touch listener; the gender labels
		// get click handling alone.
		saveButton.setOnTouchListener(this);
		birthdayField.setOnTouchListener(this);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refills from the cached user on every resume, so unsaved edits and the gender selection
		// are replaced.
		fillForm();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
		// The server refresh runs only when firstResume is set.
		if (firstResume) {
			refreshUser();
		}
		
		updateTitle(getResources().getString(R.string.APMMyAccount));
	}

    public void setListener(APMEditAccountFragmentListener editAccountListener) {
        listener = editAccountListener;
    }

}
