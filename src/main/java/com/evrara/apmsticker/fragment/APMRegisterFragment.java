/*
 * Registration screen: collects a first name, email and password, tracks a terms-acceptance
 * toggle, and submits a user creation request through APMServicesUser. Values passed to
 * setFirstname and setEmail before the view is built prefill the fields. Without a stored email,
 * the email field falls back to the device account name. onClick handles four kinds of tap: the
 * check toggles acceptance, the terms text and "more" link open the terms, save validates and
 * creates the user, and connect hands off to the listener, the Appsmiles token action or the login
 * fragment.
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
import com.evrara.apmservices.sdk.user.APMUserCreateListener;
import com.evrara.apmservices.utils.APMServicesApplicationAppsmiles;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;
import com.evrara.apmsticker.utils.Logger2;

/**
 * Registration fragment; clicks and touches on its controls are routed to itself through
 * APMFragment's listener roles.
 */
public class APMRegisterFragment extends APMFragment {

    /**
     * Host hooks that replace the default terms page and the default connect flow.
     */
    public interface APMRegisterFragmentListener {
        void onClickCGU();
        void connectClicked();
    }

    private ScrollView scrollView;
    private TextView welcomeText;
    private View moreLayout;
    private TextView moreArrowLeft;
    private TextView moreText;
    private TextView moreArrowRight;
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private EditText firstnameField;
    private EditText emailField;
    private EditText passwordField;
    private TextView cguCheck;
    private TextView cguText;
    private TextView saveButton;
    private View connectLayout;
    
    /**
     * Held until onCreateView copies them into the fields. Setting them after the view exists does
     * not change what is displayed.
     */
    private String firstnameValue;
    private String emailValue;

    /**
     * The terms state lives only in this field. onResume and toggleCguAccepted redraw the check
     * from it, and validateForm requires it to be true.
     */
    private boolean cguAccepted = false;
    
    private APMRegisterFragmentListener listener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_register, container, false);

        this.scrollView = view.findViewById(R.id.ScrollView);
        this.welcomeText = view.findViewById(R.id.TextViewWelcome);
        this.moreLayout = view.findViewById(R.id.LinearLayoutMore);
        this.moreArrowLeft = view.findViewById(R.id.TextViewMoreArrowLeft);
        this.moreText = view.findViewById(R.id.TextViewMore);
        this.moreArrowRight = view.findViewById(R.id.TextViewMoreArrowRight);
        this.infoText1 = view.findViewById(R.id.TextView1);
        this.infoText2 = view.findViewById(R.id.TextView2);
        this.infoText3 = view.findViewById(R.id.TextView3);
        this.firstnameField = view.findViewById(R.id.EditTextFirstname);
        this.emailField = view.findViewById(R.id.EditTextEmail);
        this.passwordField = view.findViewById(R.id.EditTextPassword);
        this.cguCheck = view.findViewById(R.id.ImageViewCheckCGU);
        this.cguText = view.findViewById(R.id.TextViewCGU);
        this.saveButton = view.findViewById(R.id.TextViewSave);
        this.connectLayout = view.findViewById(R.id.LinearLayoutConnect);

        BadgeThemeStore.styleBadgeView(view.getContext(), this.scrollView);

        BadgeThemeStore.styleHighText(this.welcomeText);
        BadgeThemeStore.styleTextPair(this.moreArrowLeft, this.moreText, this.moreArrowRight);
        BadgeThemeStore.styleTextPair(this.infoText1, this.infoText2, this.infoText3);
        BadgeThemeStore.styleInputText(view.getContext(), this.firstnameField);
        BadgeThemeStore.styleInputText(view.getContext(), this.emailField);
        BadgeThemeStore.styleInputText(view.getContext(), this.passwordField);
        BadgeThemeStore.styleButtonText(this.saveButton);
        BadgeThemeStore.styleSmallText(this.cguText);

        // The check is a TextView whose glyph is set by Logger2.setIconText from cguAccepted. Here
        // it only gets the badge border color.
        this.cguCheck.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
        
        this.passwordField.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        // The typeface is set before masking, and the characters typed into the password field are
        // shown masked.
        this.passwordField.setTransformationMethod(new PasswordTransformationMethod());
        ApmUtils.getAccountName(this.getActivity());
        // An empty string counts as unset, just like null, so the field keeps its layout default.
        if (this.firstnameValue != null && !this.firstnameValue.equals(""))
            this.firstnameField.setText(this.firstnameValue);
        // A stored email wins; the device account name is used only when no email was stored. If
        // both are missing, the field stays as laid out.
        if (this.emailValue != null && !this.emailValue.equals(""))
            this.emailField.setText(this.emailValue);
        else {
            String emailName = ApmUtils.getAccountName(this.getActivity());
            if (emailName != null && !emailName.equals(""))
                this.emailField.setText(emailName);
        }

        this.moreLayout.setOnClickListener(this);
        this.moreLayout.setOnTouchListener(this);

        this.cguCheck.setOnClickListener(this);
        this.cguCheck.setOnTouchListener(this);

        this.cguText.setOnClickListener(this);
        this.cguText.setOnTouchListener(this);

        this.saveButton.setOnClickListener(this);
        this.saveButton.setOnTouchListener(this);

        this.connectLayout.setOnClickListener(this);
        this.connectLayout.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.updateTitle(this.getResources().getString(R.string.APMTitleWelcome));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the check on each resume so it matches cguAccepted after the screen comes back.
        Logger2.setIconText(this.cguCheck, this.cguAccepted);
    }

    /**
     * Flips the state and redraws the check at once, so a tap is visible immediately.
     */
    private void toggleCguAccepted() {
        this.cguAccepted = !this.cguAccepted;
        Logger2.setIconText(this.cguCheck, this.cguAccepted);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == this.cguCheck.getId())
            this.toggleCguAccepted();
        else if (view.getId() == this.cguText.getId() || view.getId() == this.moreLayout.getId()) {
            if (this.listener != null)
                this.listener.onClickCGU();
            else
                this.getPageAndPushAboutFragment(2);
        }
        else if (view.getId() == this.saveButton.getId()) {
            // The keyboard is hidden before validation, whatever the outcome of the form check.
            ApmUtils.hideKeyboard(this.getActivity(), this.passwordField);
            if (this.validateForm()) {
                // Sends the first name, email and password as typed, with the second and fifth
                // arguments null. Failure hides progress and shows the error; success only hides
                // progress and does not navigate from here.
                APMServicesUser.userCreate(this.firstnameField.getText().toString(), null, this.emailField.getText().toString(), this.passwordField.getText().toString(), null, new APMUserCreateListener() {
                    @Override
                    public void failure(APMException e) {
                        APMRegisterFragment.this.hideProgress();
                        BaseDialog.showError(APMRegisterFragment.this.getActivity(), e);
                    }

                    @Override
                    public void userCreateSuccess(APMUser apmUser) {
                        APMRegisterFragment.this.hideProgress();
                    }
                });
            }
        }
        else if (view.getId() == this.connectLayout.getId()) {
            // Connect: the listener wins. Otherwise the Appsmiles token action runs if the app is
            // compatible, and if not, the login fragment opens.
            if (this.listener != null)
                this.listener.connectClicked();
            else {
                if (APMServicesApplicationAppsmiles.applicationAppsmilesCompatible(this.getActivity())) {
                    APMServicesApplicationAppsmiles.launchAppsmilesActionGetToken(this.getActivity());
                    ApmUtils.overrideTransition(this.getActivity(), R.anim.apm_appairage_in_1, R.anim.apm_appairage_in_2);
                }
                else {
                    // The login screen gets the email stored by the sticker manager, not the value
                    // currently in the email field.
                    FragmentTransitions.showLoginFragment(this.getContainerFragment(), StickerManager.sharedInstancePrivate(this.getActivity()).getUserEmail(), this.headerVisible);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Checks run in this order: network, first name, email, password, terms. The first failure
     * shows its message and returns false, so the user sees one error at a time.
     */
    private boolean validateForm() {
        if (!ApmUtils.isNetworkAvailable()) {
            BaseDialog.showMessage(this.getActivity(), null, this.getResources().getString(R.string.APMErrorMessage), true);
            return false;
        }

        String firstName = this.firstnameField.getText().toString();
        // Input is not trimmed, so a first name made only of spaces passes this check.
        if (firstName == null || firstName.equals("")) {
            BaseDialog.showMessage(this.getActivity(), null, this.getResources().getString(R.string.APMWrongFirstName), true);
            return false;
        }
        String email = this.emailField.getText().toString();
        if (!ApmUtils.isValidEmail(email)) {
            BaseDialog.showMessage(this.getActivity(), null, this.getResources().getString(R.string.APMWrongEmail), true);
            return false;
        }
        String password = this.passwordField.getText().toString();
        // The length test alone already rejects the empty case. For example, "abc" (3 chars) gets
        // APMShortPassword, while "abcd" passes.
        if (password == null || password.equals("") || password.length() < 4) {
            BaseDialog.showMessage(this.getActivity(), null, this.getResources().getString(R.string.APMShortPassword), true);
            return false;
        }

        // The terms are checked last, so field errors are reported before the missing acceptance.
        if (!this.cguAccepted) {
            BaseDialog.showMessage(this.getActivity(), null, this.getResources().getString(R.string.APMWrongCGU), true);
            return false;
        }
        
        return true;
    }
    
    public void setFirstname(String firstname) {
        this.firstnameValue = firstname;
    }
    
    public void setEmail(String email) {
        this.emailValue = email;
    }

    public void setListener(APMRegisterFragmentListener listener) {
        this.listener = listener;
    }
    
}
