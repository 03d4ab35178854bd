/*
 * Opens an expanded badge panel: a large copy of the on-screen badge grows out of it, then a
 * content area fades in over the same bounds and hosts a child container fragment that moves
 * between account pages. onCreateView builds and styles the header and attaches the container
 * fragment, then starts the opening animation; closing runs hideWithAnimation (fade the content,
 * collapse the badge) before dismiss. createBadgeBig must run before the view is created for the
 * grow animation to play; otherwise the content only fades in. The page field picks which fragment
 * showCurrentPage shows once the animation ends. Back stack changes and user updates refresh the
 * balance, account and logout views, and the optional APMOnBadgeBigListener is told of opening,
 * opened, closing and closed.
 */
package com.evrara.apmsticker.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.APMContainerFragment;
import com.evrara.apmsticker.fragment.APMFragment;
import com.evrara.apmsticker.fragment.APMManageGenerosityFragment;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.APMOnBadgeBigListener;
import com.evrara.apmsticker.sdk.StickerManager;
import com.evrara.apmsticker.views.apm.APMBadge;
import com.evrara.apmsticker.views.apm.APMBadgeBig;

@SuppressWarnings({"IfCanBeSwitch"})
public class BadgeBigDialog extends BaseDialog2 implements FragmentManager.OnBackStackChangedListener, View.OnLongClickListener {

    // Created in onCreateView, so it is null before the view exists; showCurrentPage, the refresh
    // methods and the back key handler all navigate or read through it.
    public APMContainerFragment containerFragment;

    // Called from onDismiss before the base class handles the dismissal.
    public interface DismissListener {
        void OnDismiss();
    }

    private DismissListener dismissListener;

    // Full-screen view placed behind the content in the window's root; its taps close the dialog.
    private View outsideView;
    private View contentView;
    private ImageView logoImage;
    private TextView closeView;
    private View accountView;
    private TextView accountText;
    private TextView balanceText;
    private TextView balanceSecondText;
    private TextView logoutText;
    private ImageView headerLine;
    private RelativeLayout fragmentContainer;

    // Both are set only by createBadgeBig; if either is null, showBadgeAnimation skips the grow
    // animation and only fades the content in.
    private APMBadgeBig badgeBig;
    private FrameLayout.LayoutParams badgeLayoutParams;
    // Selects the fragment in showCurrentPage: 1 is the register page, 2 to 10 need a connected
    // user, and any other value shows nothing.
    private int page = 1;

    // Every delayed step (expand, fragment switch, collapse) is posted here, so they run in order
    // on the thread that built the dialog.
    private final Handler handler = new Handler();

    // The setting is a string: "0" clears the logo, "-1" uses the host app's icon, and any other
    // value is parsed as a drawable resource id, so it must be numeric.
    private void applyBadgeLogo(Context context) {
        String icon = (String) StickerManager.sharedInstanceBadgeManagerPrivate().get("BADGE_BIG_LOGO");
        if (icon.equals("0")) {
            logoImage.setImageBitmap(null);
            return;
        } else if (!icon.equals("-1")) {
            logoImage.setImageResource(Integer.parseInt(icon));
            return;
        }
        try {
            logoImage.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Dismisses only after the collapse animation ends, so the panel does not vanish halfway
    // through closing.
    private void hideAndDismiss() {
        hideWithAnimation(new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                dismiss();
            }
        });
    }

    private void showBadgeAnimation() {
        if (badgeBig != null && badgeLayoutParams != null) {
            // Added at index 0 behind the dialog content, and only when not already attached,
            // because adding a view that has a parent throws.
            if (badgeBig.getParent() == null)
                ((ViewGroup) getDialog().getWindow().getDecorView().getRootView()).addView(badgeBig, 0, badgeLayoutParams);
            // After 300 ms the small badge is hidden so that only the large copy is seen while it
            // expands.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    APMBadge badge = StickerManager.sharedInstancePrivate().getExistingBadge();
                    if (badge != null)
                        badge.setHidden();
                    badgeBig.expand(new APMAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            // The activity can finish during the animation; touching views and the
                            // status bar height then would act on a dead window.
                            Activity activity = getActivity();
                            if (activity == null || activity.isFinishing())
                                return;
                            // The content takes the expanded badge's final bounds. The badge's top
                            // margin came from screen coordinates, so the status bar height is
                            // subtracted: for a top margin of 300 and a 72 px status bar, the
                            // content top is 228.
                            FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) badgeBig.getLayoutParams();
                            containerLayoutParams.width = layoutParams.width;
                            containerLayoutParams.height = layoutParams.height;
                            containerLayoutParams.leftMargin = layoutParams.leftMargin;
                            containerLayoutParams.topMargin = layoutParams.topMargin - ApmUtils.getStatusBarHeight(getActivity());
                            containerLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                            // Matches the badge's inner padding at the end of expansion so the
                            // content sits inside the badge's frame.
                            contentView.setPadding(badgeBig.getPaddingLeftAtEnd(), badgeBig.getPaddingTopAtEnd(),
                                    badgeBig.getPaddingRightAtEnd(), badgeBig.getPaddingBottomAtEnd());
                            contentView.requestLayout();
                            APMAnimationsUtils.animateShowWithAlpha(contentView, true, 400, new APMAnimationListener(){
                                @Override
                                public void onAnimationEnd() {
                                    // The page is shown only while the host activity is visible;
                                    // otherwise the panel stays open with no fragment in it.
                                    if (StickerManager.sharedInstancePrivate().getActivityVisible())
                                        showCurrentPage();
                                }
                            });
                        }
                    });
                }
            }, 300);
        } else
            APMAnimationsUtils.animateShowWithAlpha(contentView, true, 400, new APMAnimationListener(){
                // Without a badge copy the content just fades in, and the page is shown after that
                // 400 ms fade.
                @Override
                public void onAnimationEnd() {
                    if (StickerManager.sharedInstancePrivate().getActivityVisible())
                        showCurrentPage();
                }
            });
    }

    // Runs on back stack changes, on user updates from the container fragment, and once at the end
    // of onCreateView.
    private void refreshViews() {
        updateBalance();
        updateAccountVisibility();
        updateLogoutVisibility();
    }

    // Leaves visibility unchanged until a fragment is showing; after that the account button shows
    // only for a connected user who is not admin of the current prog.
    private void updateAccountVisibility() {
        if (containerFragment.getCurrentFragment() == null)
            return;
        APMUser user = APMServicesPublic.sharedInstance().getUser();
        APMProg prog = APMServicesPublic.sharedInstance().getProg();
        if (user != null && user.isConnected() && !user.isAdmin(prog))
            accountView.setVisibility(View.VISIBLE);
        else
            accountView.setVisibility(View.GONE);
    }

    // The logout button shows only if the FEATURE_LOGOUT flag is on, the current fragment is the
    // manage-generosity page and the user is admin of the prog; every other case hides it.
    private void updateLogoutVisibility() {
        if (logoutText == null)
            return;
        APMFragment currentFragment = containerFragment.getCurrentFragment();
        if (StickerManager.sharedInstanceBadgeManagerPrivate().getBool("FEATURE_LOGOUT") && currentFragment != null &&
                currentFragment instanceof APMManageGenerosityFragment) {
            APMUser user = APMServicesPublic.sharedInstance().getUser();
            APMProg prog = APMServicesPublic.sharedInstance().getProg();
            if (user != null && user.isAdmin(prog)) {
                logoutText.setVisibility(View.VISIBLE);
                return;
            }
        }
        logoutText.setVisibility(View.GONE);
    }

    // Tells the listener the panel is open, then posts the fragment switch so it runs after the
    // current animation callback returns.
    public void showCurrentPage() {
        final APMOnBadgeBigListener badgeBigListener = StickerManager.sharedInstanceBadgeManagerPrivate().getOnBadgeBigListener();
        if (badgeBigListener != null)
            badgeBigListener.onBadgeBigOpened();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pages 4 and 8 both open the account page, with a fade-in or with no animation
                // (-1). Page 2 also forces the account button visible. Pages 2 to 10 silently show
                // nothing when no user is connected.
                if (page == 1)
                    FragmentTransitions.showRegisterFragment(containerFragment, StickerManager.sharedInstancePrivate(getActivity()).getUserEmail(), StickerManager.sharedInstancePrivate(getActivity()).getUserFirstname(), true);
                else if (page == 2 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected()) {
                    FragmentTransitions.showHomeMsgFragment(containerFragment, true);
                    accountView.setVisibility(View.VISIBLE);
                } else if (page == 3 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected()) {
                    FragmentTransitions.showManageGenerosityFragment(containerFragment, true);
                } else if (page == 4 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected()) {
                    FragmentTransitions.showMyAccountFragment(containerFragment, R.anim.apm_fade_in, true);
                } else if (page == 5 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected()) {
                    FragmentTransitions.showEditAccountFragment(containerFragment, true);
                } else if (page == 6 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected()) {
                    FragmentTransitions.showEarnsFragment(containerFragment, true);
                } else if (page == 7 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected())
                    FragmentTransitions.showBurnsFragment(containerFragment, true);
                else if (page == 8 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected())
                    FragmentTransitions.showMyAccountFragment(containerFragment, -1, true);
                else if (page == 9 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected())
                    FragmentTransitions.showGiftsFragment(containerFragment, R.anim.apm_fade_in, true);
                else if (page == 10 && APMServicesPublic.sharedInstance().getUser() != null && APMServicesPublic.sharedInstance().getUser().isConnected())
                    FragmentTransitions.showChangePasswordFragment(containerFragment, true);
            }
        }, 1);
    }

    // Only takes effect if set before showCurrentPage runs at the end of the opening animation.
    public void setPage(int page) {
        this.page = page;
    }

    // Tells the listener the panel is closing, fades the content out over 400 ms, and after 300 ms
    // collapses the badge copy, calling the listener when the collapse ends. Without a badge copy
    // the listener is called right at 300 ms. A null listener is allowed.
    public void hideWithAnimation(final APMAnimationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final APMOnBadgeBigListener badgeBigListener = StickerManager.sharedInstanceBadgeManagerPrivate().getOnBadgeBigListener();
                if (badgeBigListener != null)
                    badgeBigListener.onBadgeBigClosing();
                APMAnimationsUtils.animateHideWithAlpha(contentView, true, 400, null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (badgeBig != null) {
                            badgeBig.collapse(new APMAnimationListener() {
                                @Override
                                public void onAnimationEnd() {
                                    if (listener != null)
                                        listener.onAnimationEnd();
                                }
                            });
                        } else if (listener != null)
                            listener.onAnimationEnd();
                    }
                }, 300);
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    // Places the large badge at the small badge's screen position and size so it grows from that
    // spot: a 120 × 120 badge at (900, 1500) gets margins 900, 1500, -120, -120.
    public void createBadgeBig(APMBadge badge) {
        LayoutInflater layoutInflater = (LayoutInflater) badge.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        badgeBig = (APMBadgeBig) layoutInflater.inflate(R.layout.apm_l_badge_big, null);
        int[] location = new int[2];
        badge.getLocationOnScreen(location);
        badgeLayoutParams = new FrameLayout.LayoutParams(badge.getWidth(), badge.getHeight());
        badgeLayoutParams.gravity = Gravity.LEFT | Gravity.TOP | Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL;
        badgeLayoutParams.setMargins(location[0], location[1], -badge.getWidth(), -badge.getHeight());
    }

    // Shows the raw balance number; nothing changes while there is no user.
    protected void updateBalance() {
        if (balanceText != null && APMServicesPublic.sharedInstance().getUser() != null)
            balanceText.setText("" + APMServicesPublic.sharedInstance().getUser().getUserBalance());
    }

    // Registered on the container fragment, so the header follows each page change.
    @Override
    public void onBackStackChanged() {
        refreshViews();
    }

    // Close and outside taps close with animation; the account button opens the account page with
    // a slide, if a user exists; logout asks for confirmation, and only the left (yes) button logs
    // out. Taps on the content view reach the empty base handler, so they are consumed and do not
    // close the dialog.
    @Override
    public void onClick(View view) {
        if (view.getId() == closeView.getId() || (outsideView != null && view.getId() == outsideView.getId()))
            hideAndDismiss();
        else if (view.getId() == accountView.getId()) {
            if (APMServicesPublic.sharedInstance().getUser() != null)
                FragmentTransitions.showMyAccountFragment(containerFragment, R.anim.apm_translate_right_1, true);
        } else if (logoutText != null && view.getId() == logoutText.getId()) {
            MessageDialog.showDialog(getActivity(), null, getResources().getString(R.string.APMLogout3), getResources().getString(R.string.APMYes),
                    getResources().getString(R.string.APMNo), new MessageDialog.ButtonListener() {
                @Override
                public void onLeftButtonClick(BaseDialog dialog) {
                    StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
                }

                @Override
                public void onRightButtonClick(BaseDialog dialog) {
                }
            }, null, true);
        } else
            super.onClick(view);
    }

    // Replaces the base theme with the fade theme. If the sticker manager holds no dialog
    // reference, the dialog dismisses itself at once and the opening callback is skipped.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.APMThemeFadeDialog);
        if (StickerManager.sharedInstancePrivate().m_dialog == null) {
            dismiss();
            return;
        }
        final APMOnBadgeBigListener badgeBigListener = StickerManager.sharedInstanceBadgeManagerPrivate().getOnBadgeBigListener();
        if (badgeBigListener != null)
            badgeBigListener.onBadgeBigOpening();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.apm_d_sdk_connection, container, false);
        // Full-screen view behind the content that closes the dialog when tapped
        outsideView = new View(v.getContext());
        outsideView.setOnClickListener(this);
        // The outside view fills the whole window; the content is drawn on top of it, so only taps
        // around the content reach it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) getDialog().getWindow().getDecorView().getRootView()).addView(outsideView, 0, layoutParams);
        contentView = v.findViewById(R.id.LinearLayoutContent);
        // Giving the content a click listener keeps its taps from falling through to the outside
        // view.
        contentView.setOnClickListener(this);
        logoImage = v.findViewById(R.id.APMImageViewHeaderLogoPartner);
        // A long press on the logo shows version information.
        logoImage.setOnLongClickListener(this);
        closeView = v.findViewById(R.id.ImageViewClose);
        accountView = v.findViewById(R.id.RelativeLayoutAccount);
        accountText = v.findViewById(R.id.ImageViewAccount);
        // Colours, font and rounded background all come from the badge manager's BADGE_BIG
        // settings.
        accountText.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        balanceText = v.findViewById(R.id.TextViewBalance);
        balanceText.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        balanceText.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        ApmUtils.setUniformRoundedBackground(v.findViewById(R.id.LinearLayoutBalance), getResources().getDimensionPixelSize(R.dimen.DIP1),
                StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"),
                StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_RADIUS_CORNER")/2,
                StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        balanceSecondText = v.findViewById(R.id.TextViewBalance2);
        balanceSecondText.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        balanceSecondText.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        // Shows the prog's currency label beside the balance.
        balanceSecondText.setText(APMServicesPublic.sharedInstance().getProg().getMoney());
        logoutText = v.findViewById(R.id.ImageViewLogout);
        logoutText.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
        headerLine = v.findViewById(R.id.APMImageViewHeaderLine);
        headerLine.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
        fragmentContainer = v.findViewById(R.id.RelativeLayoutFragment);

        if (closeView != null) {
            closeView.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"));
            closeView.setOnClickListener(this);
            // The base touch listener gives a fade press effect on touch down.
            closeView.setOnTouchListener(this);
        }
        if (accountView != null) {
            accountView.setOnClickListener(this);
            accountView.setOnTouchListener(this);
        }
        if (logoutText != null) {
            logoutText.setOnClickListener(this);
            logoutText.setOnTouchListener(this);
        }

        // The container fragment is created further down, but pages are shown only from animation
        // callbacks that run later, so it exists by then.
        showBadgeAnimation();
        applyBadgeLogo(v.getContext());
        
        containerFragment = new APMContainerFragment();
        // No initial fragment: the first page comes from showCurrentPage once the opening
        // animation ends.
        containerFragment.setInitialFragment(null);
        containerFragment.setContainerListener(new APMContainerFragment.APMContainerFragmentListener() {
            @Override public void closeRequest() {
                hideAndDismiss();
            }
            @Override public void userUpdated() {
                refreshViews();
            }
        });
        containerFragment.setOnBackChangeListener(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added through the child fragment manager so the container's lifetime follows this
        // dialog.
        fragmentTransaction.add(fragmentContainer.getId(), containerFragment);
        fragmentTransaction.commit();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the key release of a single press, so one press moves back one
                // step.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    if (containerFragment != null) {
                        // The container pops its own page when it can; otherwise the dialog closes
                        // with animation. Returning true stops the default cancel, which would
                        // skip the animation.
                        if (!containerFragment.onBackPressed())
                            hideAndDismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        // No fragment is showing yet, so the account visibility is left as inflated until the
        // first back stack change.
        refreshViews();

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clears the manager's dialog reference, so a later onCreate without a new reference
        // dismisses at once.
        StickerManager.sharedInstancePrivate(getActivity()).m_dialog = null;
        final APMOnBadgeBigListener badgeBigListener = StickerManager.sharedInstanceBadgeManagerPrivate().getOnBadgeBigListener();
        if (badgeBigListener != null)
            badgeBigListener.onBadgeBigClosed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The external listener runs before the base class finishes the dismissal.
        if (dismissListener != null)
            dismissListener.OnDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public boolean onLongClick(View v) {
        if (logoImage != null && v.getId() == logoImage.getId()) {
            try {
                // Builds the host app's version name and code followed by fixed library version
                // strings, with " sandbox" appended in sandbox mode; any exception is logged and
                // the press is still consumed.
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                if (packageInfo != null) {
                    String text = "Partner version : ";
                    if (packageInfo.versionName != null)
                        text += packageInfo.versionName;
                    if (packageInfo.versionCode != -1)
                        text += "(" + packageInfo.versionCode + ")";
                    text += "\n";
                    text += "APMSticker : ";
                    text += "1.2.6";
                    text += "(" + "129" + ")";
                    text += "\n";
                    text += "APMServices : ";
                    text += "1.2.7";
                    text += "(" + "129" + ")";
                    text += " / ";
                    text += "2.0";
                    if (ApmUtils.isSandbox())
                        text += " sandbox";
                    MessageDialog.showMessage(getActivity(), "", text, true);
                }
            } catch (Exception e) {e.printStackTrace();}

            return true;
        }
        // Long presses on other views are not consumed.
        return false;
    }
}
