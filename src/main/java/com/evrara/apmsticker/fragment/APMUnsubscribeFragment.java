/*
 * Unsubscribe screen: a comment field and a validate button. A tap on the button shows progress
 * and sends the comment to APMServicesUser.userUnsubscribe. On success it hides progress and
 * either notifies the listener or asks the container fragment to close. On failure it hides
 * progress and shows the error in a dialog.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserUnsubscribeListener;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.sdk.BadgeThemeStore;

public class APMUnsubscribeFragment extends APMFragment {

    /**
     * Lets a host react to a successful unsubscribe instead of the default closeRequest on the
     * container.
     */
    public interface APMUnsubscribeFragmentListener {
        void unsubscribeOk();
    }

    private TextView titleText;
    private EditText commentField;
    private TextView validButton;
    
    private APMUnsubscribeFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.apm_f_unsubscribe, container, false);

        this.titleText = view.findViewById(R.id.TextViewUnsubscribe1);
        this.commentField = view.findViewById(R.id.EditTextComment);
        this.validButton = view.findViewById(R.id.TextViewValid);

        BadgeThemeStore.styleMediumText(this.titleText);
        BadgeThemeStore.styleInputText(view.getContext(), this.commentField);
        BadgeThemeStore.styleButtonText(this.validButton);

        this.validButton.setOnClickListener(this);
        this.validButton.setOnTouchListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.updateTitle(this.getResources().getString(R.string.APMUnsubscribe));
    }

    @Override
    public void onClick(View v) {
        // The null check covers a click arriving before the view is built. That click, or one from
        // any other view, goes to APMFragment.
        if (this.validButton != null && this.validButton.getId() == v.getId()) {
            // The comment is sent as typed; an empty comment is allowed, since nothing is
            // validated here.
            String comment = this.commentField.getText().toString();

            // Progress is shown before the request, and both callbacks hide it, so each outcome
            // clears it.
            this.showProgress();

            APMServicesUser.userUnsubscribe(comment, new APMUserUnsubscribeListener() {
                @Override
                public void userUnsubscribeSuccess() {
                    APMUnsubscribeFragment.this.hideProgress();
                    if (APMUnsubscribeFragment.this.listener != null)
                        APMUnsubscribeFragment.this.listener.unsubscribeOk();
                    else
                        APMUnsubscribeFragment.this.getContainerFragment().closeRequest();
                }

                @Override
                public void failure(APMException e) {
                    APMUnsubscribeFragment.this.hideProgress();
                    BaseDialog.showError(APMUnsubscribeFragment.this.getActivity(), e);
                }
            });
        }
        else
            super.onClick(v);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The listener is read inside the success callback, so setting it at any time before the reply
     * counts.
     */
    public void setListener(APMUnsubscribeFragmentListener listener) {
        this.listener = listener;
    }

}
