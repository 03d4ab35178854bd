/*
 * Edits one generosity setting: the user picks a value and a frequency from lists served by
 * APMServicesPublic, types a ceiling, then saves or removes through APMServicesGenerosity. The
 * generosity passed to setGenerosity seeds the value and frequency in onCreate, so it must be set
 * before the fragment is created. The views are bound and filled in onCreateView. onClick routes
 * each tap to a picker, to the save path (validateForm then generositySave) or to the remove path
 * (confirmation then generosityRemove). Server results go to the listener if one is set; otherwise
 * the screen pops itself from its container and shows a message.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apmservices.model.APMFrequency;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.generosity.APMGenerosityRemoveListener;
import com.evrara.apmservices.sdk.generosity.APMGenerositySaveListener;
import com.evrara.apmservices.sdk.generosity.APMServicesGenerosity;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.adapter.FrequencyAdapter;
import com.evrara.apmsticker.adapter.TextListAdapter;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.dialog.ListDialog;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

public class APMEditGenerosityFragment extends APMFragment {
	private APMEditGenerosityFragmentListener listener;
	/**
	 * Replaced by the server's copy after a save or removal succeeds, so later messages use the
	 * returned action name.
	 */
	private APMGenerosity generosity;
	/**
	 * The chosen value is kept as text and turned into an int only when saving; null means none
	 * has been chosen.
	 */
	private String generosityValue;
	/**
	 * Holds the frequency's own position as reported by APMFrequency.getPosition(), not the row
	 * index in the picker; null means none has been chosen.
	 */
	private Integer frequencyPosition;
	
	private ScrollView scrollView;
	public TextView m_textViewGenerosityConnected;
	public ImageView m_imageViewLine;
	public TextView m_textViewGenerosityAction;
	private TextView valueText;
	private TextView frequencyText;
	private EditText ceilingEdit;
	private TextView saveButton;
	private TextView removeButton;
	
	/*
	 * -- private
	 */

	private void showGenerosity() {
		// Does nothing without a generosity, so the widgets keep their layout defaults.
		if (generosity != null) {
			if (m_textViewGenerosityAction != null) {
				if (generosity.getTagLabel() != null) {
					m_textViewGenerosityAction.setText(generosity.getTagLabel());
				} else {
					m_textViewGenerosityAction.setText("");
				}
			}
			if (ceilingEdit != null) {
				// A missing ceiling is shown as 10000, so an untouched form still passes the
				// ceiling check.
				ceilingEdit.setText(generosity.getGenerosityCeiling() != null ? generosity.getGenerosityCeiling() + "" : "10000");
			}
			if (m_textViewGenerosityConnected != null) {
				if (generosity.isActived()) {
					m_textViewGenerosityConnected.setVisibility(View.VISIBLE);
				} else {
					m_textViewGenerosityConnected.setVisibility(View.GONE);
				}
			}
			// Removal is offered only for an active generosity.
			if (generosity.isActived()) {
				removeButton.setVisibility(View.VISIBLE);
			} else {
				removeButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Checks in order: network, value, frequency, ceiling. It stops at the first failure and shows
	 * exactly one dialog for any false result; without network the generic error message is shown.
	 */
	private boolean validateForm() {
		String errorMessage = getResources().getString(R.string.APMErrorMessage);
		int ceiling = 0;
		if (ApmUtils.isNetworkAvailable()) {
			if (generosityValue == null) {
				errorMessage = getResources().getString(R.string.APMPleaseSelectGenerosity);
			} else {
				if (frequencyPosition == null) {
					errorMessage = getResources().getString(R.string.APMPleaseSelectFrequency);
				} else {
					String ceilingString = ceilingEdit.getText().toString();
					try {
						ceiling = Integer.parseInt(ceilingString);
						// The ceiling must be 1 to Integer.MAX_VALUE - 1. For example, "0" and
						// "2147483647" fail this test, and "abc" or "3000000000" fail parsing;
						// every case gets the same message.
						if (ceiling > 0 && ceiling < Integer.MAX_VALUE) {
							return true;
						} else {
							errorMessage = getResources().getString(R.string.APMPleaseSelectCeil);
						}
					} catch (Exception e) {
						errorMessage = getResources().getString(R.string.APMPleaseSelectCeil);
					}
				}
			}
		}
		BaseDialog.showMessage(getActivity(), null, errorMessage, true);
		return false;
	}
	
	private void updateFrequencyLabel() {
		// Leaves the label as it is while the frequency list has not been loaded.
		if (APMServicesPublic.sharedInstance().getFrequencies() != null) {
			if (frequencyPosition == null) {
				frequencyText.setText(getResources().getString(R.string.APMFrequency));
			} else {
				// Looks the frequency up by its stored position; an unknown position falls back to
				// the placeholder label.
				APMFrequency frequency = APMServicesPublic.sharedInstance().getFrequencies().getFromPosition(frequencyPosition);
				if (frequency != null && frequency.getLabel() != null) {
					frequencyText.setText(frequency.getLabel());
				} else {
					frequencyText.setText(getResources().getString(R.string.APMFrequency));
				}
			}
		}
	}
	
	private void updateValueLabel() {
		if (generosityValue != null) {
			valueText.setText(generosityValue);
		} else {
			valueText.setText(getResources().getString(R.string.APMGenerosity));
		}
	}
	
	/*
	 * -- public
	 */

	public void setGenerosity(APMGenerosity generosity) {
		this.generosity = generosity;
	}
	
	public void setListener(APMEditGenerosityFragmentListener listener) {
		this.listener = listener;
	}
	
	public void showFrequencies() {
		// With a null or empty frequency list no picker opens and the tap does nothing.
		if (APMServicesPublic.sharedInstance().getFrequencies() != null && APMServicesPublic.sharedInstance().getFrequencies().size() > 0) {
			final FrequencyAdapter adapter = new FrequencyAdapter(getActivity().getApplicationContext(), R.layout.apm_c_frequency, APMServicesPublic.sharedInstance().getFrequencies());
			BaseDialog.showList(getActivity(), getResources().getString(R.string.APMSelectFrequency), adapter, new ListDialog.ItemListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					APMFrequency item = adapter.getItem(position);
					if (item != null) {
						// Stores the item's own position rather than the row index, matching how
						// updateFrequencyLabel looks it up.
						frequencyPosition = item.getPosition();
						updateFrequencyLabel();
					}
				}
			}, true);
		}
	}
	
	public void showValues() {
		if (APMServicesPublic.sharedInstance().getValues() != null && APMServicesPublic.sharedInstance().getValues().size() > 0) {
			final TextListAdapter adapter = new TextListAdapter(getActivity().getApplicationContext(), R.layout.apm_c_value, APMServicesPublic.sharedInstance().getValues());
			BaseDialog.showList(getActivity(), getResources().getString(R.string.APMSelectValue), adapter, new ListDialog.ItemListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String item = adapter.getItem(position);
					if (item != null) {
						generosityValue = item;
						updateValueLabel();
					}
				}
			}, true);
		}
	}
	
	/*
	 * -- Life cycle
	 */
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Tells the controls apart by view id; any other view, such as the header back button, goes to
	 * the base class.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == valueText.getId()) {
			showValues();
		} else if (v.getId() == frequencyText.getId()) {
			showFrequencies();
		} else if (v.getId() == saveButton.getId()) {
			ApmUtils.hideKeyboard(getActivity(), ceilingEdit);
			// validateForm has already checked the ceiling and frequency, so the parse below
			// succeeds and frequencyPosition is non-null when it is unboxed.
			if (validateForm()) {
				int ceiling = -1;
				try {
					ceiling = Integer.parseInt(ceilingEdit.getText().toString());
				} catch (Exception e) {
					e.printStackTrace(); 
				}
				
				showProgress();
				// A picked value that is not numeric text would make this parse throw before the
				// request is sent.
				APMServicesGenerosity.generositySave(generosity, Integer.parseInt(generosityValue), frequencyPosition, ceiling, new APMGenerositySaveListener() {
					@Override
					public void generositySaveSuccess(APMGenerosity generosity) {
						// Results that arrive after the screen is detached or hidden are dropped,
						// including the progress reset and the field update.
						if (isActivityAttached() && isVisible()) {
							hideProgress();
							APMEditGenerosityFragment.this.generosity = generosity;
							if (listener != null) {
								listener.generositySaved(APMEditGenerosityFragment.this.generosity);
							} else {
								getContainerFragment().onBackPressed();
								BaseDialog.showMessage(getActivity(), APMEditGenerosityFragment.this.generosity.getActionName(), getResources().getString(R.string.APMGenerositySaved), true);
							}
						}
					}
					@Override
					public void failure(APMException ex) {
						if (isActivityAttached() && isVisible()) {
							hideProgress();
							// An errorCode of 2 logs the user out instead of showing the error.
							if (ex.errorCode == 2) {
								StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
							} else {
								BaseDialog.showError(getActivity(), ex);
							}
						}
					}
				});
			}
		} else if (v.getId() == removeButton.getId()) {
			ApmUtils.hideKeyboard(getActivity(), ceilingEdit);
			// Without network the confirmation never appears and only the generic error is shown.
			if (ApmUtils.isNetworkAvailable()) {
				BaseDialog.showDialog(getActivity(), null, getResources().getString(R.string.APMDeleteGenerosity), getResources().getString(R.string.APMYes), getResources().getString(R.string.APMNo), new MessageDialog.ButtonListener() {
					// The left (Yes) button performs the removal; the right (No) button just
					// closes the dialog.
					@Override
					public void onLeftButtonClick(BaseDialog dialog) {
						showProgress();
						APMServicesGenerosity.generosityRemove(generosity, new APMGenerosityRemoveListener() {
							@Override
							public void generosityRemoveSuccess(APMGenerosity generosity) {
								if (isActivityAttached() && isVisible()) {
									hideProgress();
									APMEditGenerosityFragment.this.generosity = generosity;
									if (listener != null) {
										listener.generosityRemoved(APMEditGenerosityFragment.this.generosity);
									} else {
										getContainerFragment().onBackPressed();
										BaseDialog.showMessage(getActivity(), APMEditGenerosityFragment.this.generosity.getActionName(), getResources().getString(R.string.APMGenerosityRemoved), true);
									}
								}
							}
							@Override
							public void failure(APMException ex) {
								if (isActivityAttached() && isVisible()) {
									hideProgress();
									// Same handling as for save: errorCode 2 logs out, anything
									// else is shown.
									if (ex.errorCode == 2) {
										StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
									} else {
										BaseDialog.showError(getActivity(), ex);
									}
								}
							}
						});
					}
					@Override
					public void onRightButtonClick(BaseDialog dialog) {}
				}, null, true);
			} else {
				BaseDialog.showMessage(getActivity(), null, getResources().getString(R.string.APMErrorMessage), true);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copies the generosity's current value and frequency into the form state so that the
		// labels and validateForm start from them.
		if (generosity != null) {
			if (generosity.getGenerosityValue() != null) {
				generosityValue = generosity.getGenerosityValue() + "";
			}
			if (generosity.getGenerosityFrequence() != null) {
				frequencyPosition = generosity.getGenerosityFrequence();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binding must come before showGenerosity and the label updates at the end, which write
		// into these views.
		View view = inflater.inflate(R.layout.apm_f_edit_generosity, container, false);
		
		scrollView = view.findViewById(R.id.ScrollView);
		m_textViewGenerosityConnected = view.findViewById(R.id.ImageViewGenerosityConnected);
		m_imageViewLine = view.findViewById(R.id.ImageViewLine);
		m_textViewGenerosityAction = view.findViewById(R.id.TextViewGenerosityAction);
		valueText = view.findViewById(R.id.TextViewValue);
		frequencyText = view.findViewById(R.id.TextViewFrequency);
		ceilingEdit = view.findViewById(R.id.EditTextCeiling);
		saveButton = view.findViewById(R.id.TextViewSave);
		removeButton = view.findViewById(R.id.TextViewRemove);
		
		// -- theme
		m_textViewGenerosityConnected.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_WIN_BACKGROUND"));
		BadgeThemeStore.styleBadgeView(view.getContext(), scrollView);
		BadgeThemeStore.styleInputText(view.getContext(), valueText);
		BadgeThemeStore.styleInputText(view.getContext(), frequencyText);
		BadgeThemeStore.styleInputText(view.getContext(), ceilingEdit);
		BadgeThemeStore.styleHighText(m_textViewGenerosityAction);
		m_imageViewLine.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
		BadgeThemeStore.styleButtonText(saveButton);
		BadgeThemeStore.styleButtonText(removeButton);
		
		valueText.setOnClickListener(this);
		frequencyText.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);
		
		// The base onTouch fades the control on press and still lets the click through.
		valueText.setOnTouchListener(this);
		frequencyText.setOnTouchListener(this);
		saveButton.setOnTouchListener(this);
		removeButton.setOnTouchListener(this);
		
		showGenerosity();
		updateValueLabel();
		updateFrequencyLabel();
		return view;
	}
	
	/**
	 * super.onViewCreated binds the shared title view, so updateTitle only takes effect after it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateTitle(getResources().getString(R.string.APMSetAction));
	}
	
	/*
	 * -- Listener
	 */
	
	public interface APMEditGenerosityFragmentListener {
		public void generositySaved(APMGenerosity generosity);
		public void generosityRemoved(APMGenerosity generosity);
	}
}
