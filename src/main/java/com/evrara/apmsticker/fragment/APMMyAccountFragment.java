/*
 * Builds the account screen: a themed scroll view of labels, separator lines and action entries,
 * with a child balance fragment inside it. onCreateView styles the views, routes clicks and
 * touches on every entry to this fragment, and shows or hides each entry from the badge manager's
 * feature flags. All entries are shown when the program is absent or at partner level 1. onClick
 * sends each entry either to the listener given to setListener or, when there is none, to a
 * built-in navigation step; burns and logout follow their own paths.
 */
package com.evrara.apmsticker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.APMServicesApplicationAppsmiles;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.balance.BalanceFragment;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.APMBadgeManager;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;
import com.evrara.apmsticker.utils.Logger2;

/**
 * Account screen fragment. Passing `this` as click and touch listener means APMFragment implements
 * both interfaces, and the touch handling is the inherited one.
 */
public class APMMyAccountFragment extends APMFragment {

    /**
     * Callbacks a host can supply to replace the built-in navigation. onClick calls the matching
     * one instead of the default action, except for burns at partner level 1, which skips the
     * listener. logoutClicked fires only after the user confirms the dialog.
     */
    public interface APMMyAccountFragmentListener {
        void lastEarnsClicked();
        void lastBurnsClicked();
        void convertClicked();
        void editAccountClicked();
        void editPasswordClicked();
        void aboutClicked();
        void logoutClicked();
    }

    private ScrollView scrollView;
    private TextView headerText;
    /**
     * The eleven labels alternate styles in onCreateView: odd-numbered ones get medium text,
     * even-numbered ones get default text. No label text is set in this file.
     */
    private TextView infoLabel1;
    private TextView infoLabel2;
    private TextView infoLabel3;
    private TextView infoLabel4;
    private TextView infoLabel5;
    private TextView infoLabel6;
    private TextView infoLabel7;
    private TextView infoLabel8;
    private TextView infoLabel9;
    private TextView infoLabel10;
    private TextView infoLabel11;
    /**
     * All five separators get the same color as their background, the badge's big default text
     * color.
     */
    private ImageView separatorLine1;
    private ImageView separatorLine2;
    private ImageView separatorLine3;
    private ImageView separatorLine4;
    private ImageView separatorLine5;
    private TextView convertButton;
    /**
     * Typed as plain View because only the id, visibility and listeners are used.
     */
    private View earnsButton;
    private View burnsButton;
    private View editAccountButton;
    private View editPasswordButton;
    private View aboutView;
    private View logoutView;
    private View balanceContainer;

    /**
     * Either found again in the child fragment manager by tag or created once in onCreateView.
     */
    private BalanceFragment balanceFragment;
    
    /**
     * When null, onClick uses the default navigation. It is read at click time, so it may be set
     * before or after the view exists.
     */
    private APMMyAccountFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.apm_f_my_account, container, false);

        this.scrollView = view.findViewById(R.id.ScrollView);
        this.headerText = view.findViewById(R.id.TextView0);
        this.infoLabel1 = view.findViewById(R.id.TextView1);
        this.infoLabel2 = view.findViewById(R.id.TextView2);
        this.infoLabel3 = view.findViewById(R.id.TextView3);
        this.infoLabel4 = view.findViewById(R.id.TextView4);
        this.infoLabel5 = view.findViewById(R.id.TextView5);
        this.infoLabel6 = view.findViewById(R.id.TextView6);
        this.infoLabel7 = view.findViewById(R.id.TextView7);
        this.infoLabel8 = view.findViewById(R.id.TextView8);
        this.infoLabel9 = view.findViewById(R.id.TextView9);
        this.infoLabel10 = view.findViewById(R.id.TextView10);
        this.infoLabel11 = view.findViewById(R.id.TextView11);

        separatorLine1 = view.findViewById(R.id.ImageViewLine1);
        separatorLine2 = view.findViewById(R.id.ImageViewLine2);
        separatorLine3 = view.findViewById(R.id.ImageViewLine3);
        separatorLine4 = view.findViewById(R.id.ImageViewLine4);
        separatorLine5 = view.findViewById(R.id.ImageViewLine5);

        this.convertButton = view.findViewById(R.id.TextViewConvert);
        
        this.earnsButton = view.findViewById(R.id.TextViewEarns);
        this.burnsButton = view.findViewById(R.id.TextViewBurns);

        this.editAccountButton = view.findViewById(R.id.TextViewEditAccount);
        this.editPasswordButton = view.findViewById(R.id.TextViewEditPassword);
        this.aboutView = view.findViewById(R.id.TextViewAbout);
        this.logoutView = view.findViewById(R.id.TextViewLogout);

        // The scroll view gets the badge styling before its children are styled one by one.
        BadgeThemeStore.styleBadgeView(view.getContext(), this.scrollView);
        
        BadgeThemeStore.styleDefaultText(this.headerText);
        BadgeThemeStore.styleMediumText(this.infoLabel1);
        BadgeThemeStore.styleDefaultText(this.infoLabel2);
        BadgeThemeStore.styleMediumText(this.infoLabel3);
        BadgeThemeStore.styleDefaultText(this.infoLabel4);
        BadgeThemeStore.styleMediumText(this.infoLabel5);
        BadgeThemeStore.styleDefaultText(this.infoLabel6);
        BadgeThemeStore.styleMediumText(this.infoLabel7);
        BadgeThemeStore.styleDefaultText(this.infoLabel8);
        BadgeThemeStore.styleMediumText(this.infoLabel9);
        BadgeThemeStore.styleDefaultText(this.infoLabel10);
        BadgeThemeStore.styleMediumText(this.infoLabel11);

        // Reads the color from the shared badge manager once per separator. Each call uses the
        // same key, so all five lines match.
        this.separatorLine1.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        this.separatorLine2.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        this.separatorLine3.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        this.separatorLine4.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        this.separatorLine5.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));

        BadgeThemeStore.styleButtonText(this.convertButton);

        // Each action takes both listeners. The same pairing is repeated for every entry below, so
        // a new entry needs both calls.
        this.convertButton.setOnClickListener(this);
        this.convertButton.setOnTouchListener(this);

        this.earnsButton.setOnClickListener(this);
        this.earnsButton.setOnTouchListener(this);

        this.burnsButton.setOnClickListener(this);
        this.burnsButton.setOnTouchListener(this);

        this.editAccountButton.setOnClickListener(this);
        this.editAccountButton.setOnTouchListener(this);
        this.editPasswordButton.setOnClickListener(this);
        this.editPasswordButton.setOnTouchListener(this);
        this.aboutView.setOnClickListener(this);
        this.aboutView.setOnTouchListener(this);
        this.logoutView.setOnClickListener(this);
        this.logoutView.setOnTouchListener(this);

        // The program is read once, at view creation. A later change of partner level only affects
        // the visibility of entries once the view is rebuilt.
        APMProg prog = APMServicesPublic.sharedInstance().getProg();
        // Partner level 1 is the INITIAL mode, where every feature is shown
        if (prog != null && prog.getPartnerLevel() != 1) {
            // Each flag maps true to VISIBLE and false to GONE. GONE also frees the entry's space;
            // for example, FEATURE_CONVERT set to false collapses the convert button.
            APMBadgeManager badgeManager = StickerManager.sharedInstanceBadgeManagerPrivate();

            if (badgeManager.getBool("FEATURE_LOGOUT"))
                this.logoutView.setVisibility(View.VISIBLE);
            else
                this.logoutView.setVisibility(View.GONE);
            if (badgeManager.getBool("FEATURE_ABOUT"))
                this.aboutView.setVisibility(View.VISIBLE);
            else
                this.aboutView.setVisibility(View.GONE);
            if (badgeManager.getBool("FEATURE_CONVERT"))
                this.convertButton.setVisibility(View.VISIBLE);
            else
                this.convertButton.setVisibility(View.GONE);
            if (badgeManager.getBool("FEATURE_EDIT_ACCOUNT"))
                this.editAccountButton.setVisibility(View.VISIBLE);
            else
                this.editAccountButton.setVisibility(View.GONE);
            if (badgeManager.getBool("FEATURE_EDIT_PASSWORD"))
                this.editPasswordButton.setVisibility(View.VISIBLE);
            else
                this.editPasswordButton.setVisibility(View.GONE);

            if (badgeManager.getBool("FEATURE_LAST_EARNS"))
                this.earnsButton.setVisibility(View.VISIBLE);
            else
                this.earnsButton.setVisibility(View.GONE);
            // The test is negated here, but the mapping is the same as for the other flags.
            if (!badgeManager.getBool("FEATURE_LAST_BURNS"))
                this.burnsButton.setVisibility(View.GONE);
            else
                this.burnsButton.setVisibility(View.VISIBLE);
        } else {
            // A null program also reaches this branch, so every entry is shown when no program is
            // loaded.
            Logger2.logDebug("All features are visible in INITIAL mode");

            this.logoutView.setVisibility(View.VISIBLE);
            this.aboutView.setVisibility(View.VISIBLE);
            this.convertButton.setVisibility(View.VISIBLE);
            this.editAccountButton.setVisibility(View.VISIBLE);
            this.editPasswordButton.setVisibility(View.VISIBLE);
            this.earnsButton.setVisibility(View.VISIBLE);
            this.burnsButton.setVisibility(View.VISIBLE);
        }

        this.balanceContainer = view.findViewById(R.id.APMBalanceFragment);
        // After a recreation the child fragment manager brings back the BalanceFragment under its
        // tag. Looking it up first keeps a second copy from being added to the container.
        Fragment fragment = this.getChildFragmentManager().findFragmentByTag(BalanceFragment.class.getSimpleName());
        if (fragment != null)
            this.balanceFragment = (BalanceFragment) fragment;
        else {
            this.balanceFragment = new BalanceFragment();
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.add(this.balanceContainer.getId(), this.balanceFragment, BalanceFragment.class.getSimpleName());
            // commit only schedules the transaction, so the balance fragment is attached after
            // onCreateView returns.
            transaction.commit();
        }

        return view;
    }

    /**
     * Only delegates to the superclass; no state is read from savedInstanceState here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set from the APMMyInfos string once the view exists, through the inherited
        // updateTitle.
        this.updateTitle(this.getResources().getString(R.string.APMMyInfos));
    }

    @Override
    public void onClick(View view) {
        // Entries are matched by view id in this chain, so the layout ids must differ. Any id not
        // matched falls through to super.onClick at the end.
        if (view.getId() == this.convertButton.getId()) {
            if (this.listener != null)
                this.listener.convertClicked();
            else
                FragmentTransitions.showGiftsFragment(this.getContainerFragment(), R.anim.apm_translate_right_1, this.headerVisible);
        }
        else if (view.getId() == this.earnsButton.getId()) {
            if (this.listener != null)
                this.listener.lastEarnsClicked();
            else
                FragmentTransitions.showEarnsFragment(this.getContainerFragment(), this.headerVisible);
        }
        else if (view.getId() == this.burnsButton.getId()) {
            // Burns is the one entry that checks the partner level again at click time. At level 1,
            // or with no prog (as in the view setup), it opens the Appsmiles burns action when the
            // app is compatible, and otherwise offers to install it. In both level-1 cases the
            // listener is bypassed.
            if (APMServicesPublic.sharedInstance().getProg() != null && APMServicesPublic.sharedInstance().getProg().getPartnerLevel() != 1) {
                if (this.listener != null)
                    this.listener.lastBurnsClicked();
                else
                    FragmentTransitions.showBurnsFragment(this.getContainerFragment(), this.headerVisible);
            } else {
                // The compatible case launches the external burns action. The transition is
                // overridden right after the launch so the animations apply to that activity
                // switch.
                if (APMServicesApplicationAppsmiles.applicationAppsmilesCompatible(this.getActivity())) {
                    APMServicesApplicationAppsmiles.launchAppsmilesActionBurns(this.getActivity());
                    ApmUtils.overrideTransition(this.getActivity(), R.anim.apm_appairage_in_1, R.anim.apm_appairage_in_2);
                }
                else {
                    // Left button ("Go") starts the download. The right button ("No") has an empty
                    // handler, so it does nothing beyond what the dialog does itself.
                    BaseDialog.showDialog(this.getActivity(), null, this.getActivity().getResources().getString(R.string.APMInstallAppsmilesHistory), this.getActivity().getResources().getString(R.string.APMGo), this.getActivity().getResources().getString(R.string.APMNo), new MessageDialog.ButtonListener() {
                        @Override
                        public void onLeftButtonClick(BaseDialog dialog) {
                            APMServicesApplicationAppsmiles.downloadAppsmiles(APMMyAccountFragment.this.getActivity());
                        }

                        @Override
                        public void onRightButtonClick(BaseDialog dialog) {

                        }
                    }, null, true);
                }
            }
        }
        else if (view.getId() == this.editAccountButton.getId()) {
            if (this.listener != null)
                this.listener.editAccountClicked();
            else
                FragmentTransitions.showEditAccountFragment(this.getContainerFragment(), this.headerVisible);
        }
        else if (view.getId() == this.editPasswordButton.getId()) {
            if (this.listener != null)
                this.listener.editPasswordClicked();
            else
                FragmentTransitions.showChangePasswordFragment(this.getContainerFragment(), this.headerVisible);
        }
        else if (view.getId() == this.aboutView.getId()) {
            if (this.listener != null)
                this.listener.aboutClicked();
            else
                this.getPageAndPushAboutFragment(1);
        }
        else if (view.getId() == this.logoutView.getId()) {
            // Logout is confirmed first. Only the left ("Yes") button acts; the right one is a
            // no-op.
            MessageDialog.showDialog(this.getActivity(), null, this.getResources().getString(R.string.APMLogout3), this.getResources().getString(R.string.APMYes), this.getResources().getString(R.string.APMNo), new MessageDialog.ButtonListener() {
                @Override
                public void onLeftButtonClick(BaseDialog dialog) {
                    if (APMMyAccountFragment.this.listener != null)
                        APMMyAccountFragment.this.listener.logoutClicked();
                    else
                        StickerManager.sharedInstancePrivate(APMMyAccountFragment.this.getActivity()).userLogout(null);
                }

                @Override
                public void onRightButtonClick(BaseDialog dialog) {

                }
            }, null, true);
        }
        else
            super.onClick(view);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false; this fragment does no back handling of its own.
        return false;
    }

    public void setListener(APMMyAccountFragmentListener listener) {
        this.listener = listener;
    }

}
