/*
 * Builds the login screen: it inflates and themes the form, prefills the email, and sends the
 * typed credentials through APMServicesUser.userConnect. A connect-button click or an Enter press
 * in the password field both lead to submitLogin. submitLogin validates locally before any request
 * is made. Forgot-password actions go to the listener when one is set, and otherwise open the
 * recovery screen through FragmentTransitions. setEmail only affects the form if it is called
 * before onCreateView runs.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.StickerManager;
import com.evrara.apmsticker.sdk.BadgeThemeStore;

public class APMLoginFragment extends APMFragment implements View.OnKeyListener {

    /**
     * The email argument is the typed text when the call comes from the error dialog, and null
     * when it comes from the forgot-password button.
     */
    public interface APMLoginFragmentListener {
        void forgetPasswordClicked(String email);
    }

    private ScrollView          scrollView;
    private EditText            emailField;
    private EditText            passwordField;
    private TextView            connectButton;
    private View                forgetPasswordButton;
    private TextView            label1;
    private TextView            label2;
    private TextView            label3;
    private TextView            label4;

    /**
     * Read only in onCreateView, so a value set after the view exists does not change the field.
     */
    private String              email;

    /**
     * When null, forgot-password actions open the recovery fragment inside the container fragment
     * instead.
     */
    private APMLoginFragmentListener    listener;

    public void setListener(APMLoginFragmentListener listener) {
        this.listener = listener;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Shared by the connect button and the Enter key, so both paths run the same validation and
     * request.
     */
    private void submitLogin() {
        // The keyboard is hidden before validation, so it closes even when the form is rejected.
        ApmUtils.hideKeyboard(getActivity(), passwordField);
        boolean connect = validateForm();
        if (connect) {
            // The request sends the raw field text; no trimming is applied to either the email or
            // the password.
            APMServicesUser.userConnect(emailField.getText().toString(), passwordField.getText().toString(), new APMUserConnectListener() {
                @Override
                public void userConnectSuccess(APMUser user) {
                    hideProgress();
                }

                @Override
                public void failure(APMException error) {
                    hideProgress();
                    // Error code 1 gets a dialog whose right button leads to password recovery,
                    // while this screen is shown; every other case gets the generic error dialog,
                    // which shows nothing once the screen is detached (no activity).
                    if (error.errorCode == 1 && isVisible()) {
                        MessageDialog.showDialog(getActivity(), null, error.errorMessage, getResources().getString(R.string.APMCancel), getResources().getString(R.string.APMForgetPassword), new MessageDialog.ButtonListener() {

                            @Override
                            public void onLeftButtonClick(final BaseDialog dialog) {
                            }

                            @Override
                            public void onRightButtonClick(final BaseDialog dialog) {
                                if (listener != null) {
                                    listener.forgetPasswordClicked(emailField.getText().toString());
                                }
                                else {
                                    // Passes the current email text and the inherited
                                    // headerVisible flag on to the recovery screen.
                                    FragmentTransitions.showForgetPasswordFragment(getContainerFragment(), emailField.getText().toString(), headerVisible);
                                }
                            }
                        }, null, true);
                    }
                    else {
                        BaseDialog.showError(getActivity(), error);
                    }
                }
            });
        }
    }

    // Checks network, email and password; shows a message and returns false if one of them is not valid.
    private boolean validateForm() {
        boolean valid;
        String emailText = emailField.getText().toString();
        String passwordText = passwordField.getText().toString();

        // The checks run in order (network, email, password), so only the first failing check
        // shows its message.
        if (ApmUtils.isNetworkAvailable()) {
            if (ApmUtils.isValidEmail(emailText)) {
                // Short passwords are rejected: "abc" (3 characters) shows the short-password
                // message, while "abcd" (4) passes.
                if (passwordText == null || passwordText.equals("") || passwordText.length() < 4) {
                    BaseDialog.showMessage(getActivity(), null, getResources().getString(R.string.APMShortPassword), true);
                    valid = false;
                }
                else {
                    valid = true;
                }
            }
            else {
                valid = false;
                BaseDialog.showMessage(getActivity(), null, getResources().getString(R.string.APMWrongEmail), true);
            }
        }
        else {
            valid = false;
            BaseDialog.showMessage(getActivity(), null, getResources().getString(R.string.APMErrorMessage), true);
        }

        return valid;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by view id; any other view is handed to the base class.
        if (view.getId() == connectButton.getId()) {
            submitLogin();
        }
        else if (view.getId() == forgetPasswordButton.getId()) {
            if (listener != null) {
                listener.forgetPasswordClicked(null);
            }
            else {
                // The cast to String selects the String overload for a null argument.
                FragmentTransitions.showForgetPasswordFragment(getContainerFragment(), (String)null, headerVisible);
            }
        }
        else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.apm_f_login, container, false);

        scrollView = v.findViewById(R.id.ScrollView);
        emailField = v.findViewById(R.id.EditTextEmail);
        passwordField = v.findViewById(R.id.EditTextPassword);
        connectButton = v.findViewById(R.id.TextViewConnect);
        forgetPasswordButton = v.findViewById(R.id.LinearLayoutForgetPassword);
        label1 = v.findViewById(R.id.TextView1);
        label2 = v.findViewById(R.id.TextView2);
        label3 = v.findViewById(R.id.TextView3);
        label4 = v.findViewById(R.id.TextView4);

        BadgeThemeStore.styleBadgeView(v.getContext(), scrollView);
        BadgeThemeStore.styleInputText(v.getContext(), emailField);
        BadgeThemeStore.styleInputText(v.getContext(), passwordField);
        BadgeThemeStore.styleHighText(label1);
        BadgeThemeStore.styleTextPair(label2, label3, label4);
        BadgeThemeStore.styleButtonText(connectButton);

        // The typeface comes from the sticker manager's BADGE_BIG_FONT entry; the transformation
        // method set next keeps the characters masked.
        passwordField.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        // Key events from the password field reach onKey, which submits on Enter.
        passwordField.setOnKeyListener(this);

        connectButton.setOnClickListener(this);
        // The fragment is also passed as the touch listener for both buttons, alongside the click
        // handling.
        connectButton.setOnTouchListener(this);
        forgetPasswordButton.setOnClickListener(this);
        forgetPasswordButton.setOnTouchListener(this);

        // Prefill priority: first the value from setEmail, then the device account name, otherwise
        // the field stays empty.
        if (email != null && !email.equals("")) {
            emailField.setText(email);
        }
        else {
            String loginEmail = ApmUtils.getAccountName(getActivity());
            if (loginEmail != null && !loginEmail.equals("")) {
                emailField.setText(loginEmail);
            }
        }
        return v;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == passwordField.getId()) {
            // Only the first ACTION_DOWN of Enter submits; the matching ACTION_UP and auto-repeats
            // are ignored, so one press sends one request.
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                submitLogin();
            }
        }
        // Always returns false, so the field still receives every key, Enter included.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle(getResources().getString(R.string.APMTitleWelcome));
    }
}
