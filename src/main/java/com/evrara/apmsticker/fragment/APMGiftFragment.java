/*
 * Shows one gift, or the burn obtained by converting it, with its label, logo, description, price,
 * stock gauge and conditions, and the code, barcode or share actions that match the burn's type.
 * onCreateView binds and themes every view from the badge manager, and each onResume calls
 * updateContent, which fills the fixed content and then calls updateDisplay for the parts that
 * depend on the burn. The setters must run before the screen resumes, because nothing else
 * refreshes the views when gift, burn or fromHistory change. Tapping the convert button with no
 * burn opens a confirmation, then asks the server to check availability, stores the returned burn
 * and redraws with animation. When a listener is set it receives the user-update and burn-screen
 * events; otherwise these go to the container fragment.
 */
package com.evrara.apmsticker.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.gift.APMGiftCheckAvailabilityListener;
import com.evrara.apmservices.sdk.gift.APMServicesGift;
import com.evrara.apmservices.sdk.statistic.APMServicesStatistic;
import com.evrara.apmservices.utils.ApmUtils;
import com.evrara.apmservices.utils.MediaImageLoader;
import com.evrara.apmservices.utils.ShareIntents;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.animation.ViewAnimations;
import com.evrara.apmsticker.dialog.BaseDialog;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.transition.FragmentTransitions;
import com.evrara.apmsticker.sdk.BadgeThemeStore;
import com.evrara.apmsticker.sdk.StickerManager;

/**
 * 'Gift' fragment
 */
public class APMGiftFragment extends APMFragment {

    /**
     * Lets a host take the two events this screen raises, in place of the container fragment: a
     * successful conversion, and a request to open the burn screen.
     */
    public interface APMGiftFragmentListener {
        void updateUserOk();
        void burnClicked(APMBurn burn);
    }
    
    // Gift and burn to show
    private APMGift gift;
    /**
     * Burn produced by converting the gift. Once it is non-null the screen switches from price and
     * stock to code, barcode and actions; it is set by setBurn or by a successful conversion in
     * convertGift.
     */
    private APMBurn burn;
    /**
     * When true, showActions never makes the share actions visible, so a gift opened from history
     * shows no mail, passbook or SMS buttons.
     */
    private boolean fromHistory;

    /**
     * Optional; when null, the user-update and burn-screen events go through
     * getContainerFragment().
     */
    private APMGiftFragmentListener listener;
    
    private ScrollView scrollView;
    private ViewGroup contentLayout;
    private TextView giftLabel;
    /**
     * infosLayout and codeLayout take the same place: showCodeLayout hides the first and then
     * shows the second.
     */
    private View infosLayout;
    private View codeLayout;
    private TextView convertButton;
    private TextView yourGiftTitle;
    private TextView giftCodeText;
    private TextView copyButton;
    private ImageView giftLogo;
    private ProgressBar logoProgressBar;
    private TextView logoEmpty;
    private TextView giftValueText;
    private TextView quantityText;
    /**
     * stockView is the gauge track whose width scales the fill, barStockView is the fill whose
     * width is animated, and barStockView2 is drawn as an outline.
     */
    private View stockView;
    private View barStockView;
    private View barStockView2;
    private View actionsLayout;
    private View mailButton;
    private View passbookButton;
    private View smsButton;
    private View barcodeLayout;
    private TextView yourBarcodeLabel;
    private ImageView barcodeImage;
    private TextView barcodeCodeText;
    private TextView descriptionText;
    private LinearLayout descriptionLayout;
    private LinearLayout conditionsLayout;
    private LinearLayout conditionsButtonLayout;
    private WebView conditionsWebView;
    /**
     * popupText0 to popupText8 are only themed in onCreateView; this class never sets their text.
     */
    private TextView popupText0;
    private TextView popupText1;
    private TextView popupText2;
    private TextView popupText3;
    private TextView popupText4;
    private TextView popupText5;
    private TextView popupText6;
    private TextView popupText7;
    private TextView popupText8;
    private ImageView dividerLine1;
    private ImageView dividerLine2;
    private ImageView dividerLine3;
    private ImageView dividerLine4;
    private ImageView dividerLine5;

    /**
     * Update screen with current gift or burn attributes
     *
     * @param animate animation or just set values
     */
    private void updateDisplay(boolean animate) {
        // The description goes first because it depends on both gift and burn: once a burn exists,
        // the gift's confirm message takes priority over its content.
        updateDescription();

        // With a burn the price is hidden; without one it is shown, or blanked when the gift or
        // its value is missing.
        if (giftValueText != null) {
            if (burn != null) {
                APMAnimationsUtils.animateHideWithAlpha(giftValueText, animate, 300, View.GONE, null);
            } else {
                giftValueText.setVisibility(View.VISIBLE);
                if (gift != null && gift.getValue() != null) {
                    // The value and the program's money label fill the two slots of APMPrice2, and
                    // the result is parsed as HTML; for example, value 150 fills the first slot as
                    // "150".
                    giftValueText.setText(Html.fromHtml(String.format(getResources().getString(R.string.APMPrice2), "" + gift.getValue(), APMServicesPublic.sharedInstance().getProg().getMoney())));
                } else {
                    giftValueText.setText("");
                }
            }
        }

        // Each burn with a type hides the stock gauge and refreshes the label. Type 1 shows
        // actions and the code; 2 shows barcode and actions with a "Show" button; 3 only relabels
        // the button "Use"; 4 shows actions with "Use"; 5 relabels it "Bravo". Any other type
        // changes nothing more.
        if (burn != null && burn.getType() != null) {
            updateLabel();
            APMAnimationsUtils.animateHideWithAlpha(stockView, animate, 300, View.GONE, null);

            // getType() is an Integer compared with int literals, so it is unboxed and compared by
            // value.
            if (burn.getType() == 1) {
                showActions(animate);
                showCodeLayout(animate);
            } else if (burn.getType() == 2) {
                showBarcode(animate);
                showActions(animate);
                convertButton.setText(getResources().getString(R.string.APMShow));
            } else if (burn.getType() == 3) {
                convertButton.setText(getResources().getString(R.string.APMUse));
            } else if (burn.getType() == 4) {
                showActions(animate);
                convertButton.setText(getResources().getString(R.string.APMUse));
            } else if (burn.getType() == 5) {
                convertButton.setText(getResources().getString(R.string.APMBravo));
            }
        }
    }

    /**
     * Update description
     */
    private void updateDescription() {
        // Empty strings count as absent, so an empty confirm message falls back to the content,
        // and an empty content hides the whole block.
        if (burn != null && gift != null && gift.getConfirmMessage() != null && !gift.getConfirmMessage().equals("")) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(Html.fromHtml(gift.getConfirmMessage()));
        } else if (gift != null && gift.getContent() != null && !gift.getContent().equals("")) {
            descriptionLayout.setVisibility(View.VISIBLE);
            descriptionText.setText(Html.fromHtml(gift.getContent()));
        } else {
            descriptionLayout.setVisibility(View.GONE);
            descriptionText.setText("");
        }
    }

    /**
     * Display reference with pin code
     *
     * @param animate animation or just set values
     */
    private void showCodeLayout(final boolean animate) {
        // The code layout is shown only from the hide's end callback, so the two layouts are never
        // faded in and out at once.
        APMAnimationsUtils.animateHideWithAlpha(infosLayout, animate, 300, View.GONE, new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                APMAnimationsUtils.animateShowWithAlpha(codeLayout, animate, 300, null);
            }
        });
        // A null code keeps whatever text the code view already holds.
        if (burn.getCode() != null) {
            giftCodeText.setText(burn.getCode());
        }
    }

    /**
     * Update screen with current gift or burn attributes and continue to update display
     */
    private void updateContent() {
        // Runs on every resume. It refreshes the label, description, logo, stock gauge and
        // conditions, then ends with updateDisplay(false), so the result is set without animation.
        updateLabel();
        updateDescription();

        if (gift != null) {
            // mutate() gives this progress bar its own drawable, so the color filter does not tint
            // other views that share the drawable's state.
            logoProgressBar.getIndeterminateDrawable().mutate().setColorFilter(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), PorterDuff.Mode.SRC_IN);
            // When both are set, the gift's image is loaded rather than the burn's.
            MediaImageLoader.loadGiftImage(gift, giftLogo, giftLogo.getId(), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), logoProgressBar, logoProgressBar.getId(), logoEmpty, logoEmpty.getId(), null, -1);
        } else if (burn != null) {
            logoProgressBar.getIndeterminateDrawable().mutate().setColorFilter(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"), PorterDuff.Mode.SRC_IN);
            MediaImageLoader.loadBurnImage(burn, giftLogo, giftLogo.getId(), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_RADIUS_CORNER"), logoProgressBar, logoProgressBar.getId(), logoEmpty, logoEmpty.getId(), null, -1);
        }

        // The stock gauge is only filled before conversion, and only when both quantity and total
        // are known.
        if (burn == null) {
            if (gift != null && gift.getQuantity() != null && gift.getTotal() != null) {
                // The 400 ms delay lets stockView be laid out first, since its width scales the
                // bar.
                stockView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Fraction still in stock; for example, quantity 200 and total 50 give
                        // (200-50)/200 = 0.75, a three-quarter bar. A total above the quantity
                        // goes negative and is clamped to 0, and a zero quantity with a nonzero
                        // total gives negative infinity, also clamped to 0.
                        float perc = (float)(gift.getQuantity() - gift.getTotal()) / (float)gift.getQuantity();
                        if (perc > 1) {
                            perc = 1;
                        }
                        if (perc < 0) {
                            perc = 0;
                        }
                        // The fill is reset to zero width first, so on each resume it grows from
                        // empty.
                        barStockView.getLayoutParams().width = 0;
                        barStockView.requestLayout();
                        // From Honeycomb on the width is animated over 600 ms; earlier versions
                        // set the final width at once, e.g. 0.75 of a 400 px track gives 300 px.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ViewAnimations.animateWidth(stockView, barStockView, perc, 600, false);
                        } else {
                            barStockView.getLayoutParams().width = (int)(perc * (float)stockView.getWidth());
                        }
                    }
                }, 400);
            }
        }

        // Gift conditions are used before burn conditions, and empty strings count as missing.
        // Both branches end with updateDisplay(false).
        if ((gift == null || gift.getConditions() == null || gift.getConditions().equals("")) && (burn == null || burn.getConditions() == null || burn.getConditions().equals(""))) {
            conditionsLayout.setVisibility(View.GONE);
            updateDisplay(false);
        } else {
            String content = null;
            if (gift != null && gift.getConditions() != null && !gift.getConditions().equals("")) {
                content = gift.getConditions();
            } else if (burn != null && burn.getConditions() != null && !burn.getConditions().equals("")) {
                content = burn.getConditions();
            }

            if (content != null) {
                conditionsLayout.setVisibility(View.VISIBLE);
                // The HTML is loaded as data with no base URL, so relative links in it cannot
                // resolve against any site.
                conditionsWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", "");
            } else {
                conditionsLayout.setVisibility(View.GONE);
            }
            updateDisplay(false);
        }
    }

    /**
     * Display reference with barcode
     *
     * @param animate animation or just set values
     */
    private void showBarcode(boolean animate) {
        // The barcode is drawn at the display width and a third of its height, e.g. 1080 by 360
        // px. The layout is only shown when a bitmap comes back.
        barcodeCodeText.setText(burn.getCode());

        Bitmap barcode = MediaImageLoader.createBarcode(burn.getCode(), getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3);
        if (barcode != null) {
            barcodeLayout.setVisibility(View.VISIBLE);
            barcodeImage.setImageBitmap(barcode);
        }
    }

    /**
     * Present a warning message to user to confirm transform action 
     */
    private void convertGift() {
        // The gift label is HTML, so it is converted to plain text before it goes into the
        // confirmation message.
        String message = String.format(getActivity().getResources().getString(R.string.APMAreYouSureConvert), Html.fromHtml(gift.getLabel()).toString());
        // The left button confirms and starts the conversion; the right button cancels and does
        // nothing.
        MessageDialog.showDialog(getActivity(), null, message, getActivity().getResources().getString(R.string.APMConfirm), getActivity().getResources().getString(R.string.APMCancel), new MessageDialog.ButtonListener() {
            @Override
            public void onLeftButtonClick(BaseDialog popup) {
                // Connectivity is checked before the request; when offline, only an error message
                // is shown.
                if (ApmUtils.isNetworkAvailable()) {
                    // Show loader
                    showProgress();

                    APMServicesGift.giftCheckAvailability(gift, new APMGiftCheckAvailabilityListener() {
                        @Override
                        public void giftCheckAvailabilitySuccess(final APMUser newUser, final APMBurn newBurn) {
                            // The callback can arrive after the screen was left, so the views are
                            // only touched while the fragment is attached and visible; otherwise
                            // the result is dropped.
                            if (isActivityAttached() && isVisible()) {
                                hideProgress();

                                // The user is refreshed before the new burn is stored, because
                                // points or stock may have changed with the conversion.
                                if (listener != null) {
                                    listener.updateUserOk();
                                } else {
                                    getContainerFragment().userUpdated();
                                }

                                // Storing the burn switches the screen into burn mode, and
                                // updateDisplay(true) animates the change from price to code.
                                APMGiftFragment.this.burn = newBurn;

                                 // Update ui
                                updateDisplay(true);
                            }
                        }

                        @Override
                        public void failure(APMException exception) {
                            if (isActivityAttached() && isVisible()) {
                                hideProgress();
                                // Error code 2 logs the user out instead of showing an error
                                // dialog.
                                if (exception.errorCode == 2) {
                                    StickerManager.sharedInstancePrivate(getActivity()).userLogout(null);
                                } else {
                                    BaseDialog.showError(getActivity(), exception);
                                }
                            }
                        }
                    });

                } else {
                    BaseDialog.showMessage(getActivity(), null, getActivity().getResources().getString(R.string.APMErrorMessage), true);
                }
            }
            @Override
            public void onRightButtonClick(BaseDialog popup) { }
        }, null, true);
    }

    /**
     * Display actions available
     *
     * @param animate animation or just set values
     */
    private void showActions(boolean animate) {
        // Visibility is the only change here: a screen opened from history keeps the actions
        // hidden.
        if (!fromHistory) {
            actionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Build HTML label
     */
    private void updateLabel() {
        // The burn's label is used before the gift's.
        String labelStr = null;
        if (burn != null && burn.getLabel() != null) {
            labelStr = burn.getLabel();
        } else if (gift != null && gift.getLabel() != null) {
            labelStr = gift.getLabel();
        }
        giftLabel.setText(Html.fromHtml(labelStr));
    }

    /**
     * Start sharing
     *
     * @param sms true if sms, false else
     */
    private void shareGift(final boolean sms) {
        // All five values must be present. A screen holding only a burn and no gift therefore
        // shares nothing, and neither does one holding a gift that has not been converted.
        if (gift != null && gift.getLabel() != null && gift.getPartnerLabel() != null && burn != null && burn.getCode() != null) {
            // The barcode bitmap is built and written to a file off the UI thread, with the
            // activity taken now, as the screen may be left meanwhile; the share intents are then
            // started back on the UI thread, unless the screen is detached by then.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The subject is only used by the email branch.
                    String subject = String.format(activity.getResources().getString(R.string.APMSubject), gift.getPartnerLabel());

                    // Barcode to share as image 
                    String barcodePath = null;
                    // Only type 2 attaches an image: the barcode bitmap is saved to a file named
                    // after the code plus ".png", and its path is passed to the share intent.
                    if (burn.getType() == 2) {
                        Bitmap barcode = MediaImageLoader.createBarcode(burn.getCode(), activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getWidth() / 3);
                        if (barcode != null) {
                            barcodePath = ApmUtils.saveBitmapAsFile(activity, burn.getCode() + ".png", barcode);
                        }
                    }

                    // Final copy so the UI-thread runnable can read the path.
                    final String sharedBarcodePath = barcodePath;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityAttached()) {
                                return;
                            }
                            if (sms) {
                                // Plain-text body: APMShareMessage filled with a header, the gift
                                // label and the partner label, then a blank line and the code
                                // line. For type 1 with code ABC this gives "<APMYourCode> : ABC"
                                // followed by two line breaks; type 2 says the barcode is
                                // attached, type 4 gives the bare code, and other types add no
                                // code line.
                                String body = String.format(getResources().getString(R.string.APMShareMessage), "Gift Club\r\n\r\n", gift.getLabel(), gift.getPartnerLabel()) + "\r\n";

                                body += "\r\n";
                                if (burn.getType() == 1) {
                                    body += getResources().getString(R.string.APMYourCode) + " : " + burn.getCode();
                                } else if (burn.getType() == 2) {
                                    body += getResources().getString(R.string.APMYourBarcode);
                                } else if (burn.getType() == 4) {
                                    body += burn.getCode();
                                }
                                body += "\r\n";

                                body += "\r\n";
                                // Any failure to start the share is caught and shown as the
                                // generic error message.
                                try {
                                    ShareIntents.shareViaSms(getActivity(), body, sharedBarcodePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MessageDialog.showMessage(getActivity(), null, getActivity().getResources().getString(R.string.APMErrorMessage), true);
                                }
                            } else {
                                // The email uses the same layout as the SMS in HTML, with <br> in
                                // place of CRLF and the type 1 code in bold.
                                String bodyHtml = String.format(getResources().getString(R.string.APMShareMessage), "<h1>Gift Club</h1>", gift.getLabel(), gift.getPartnerLabel()) + "<br>";

                                bodyHtml += "<br>";
                                if (burn.getType() == 1) {
                                    bodyHtml += getResources().getString(R.string.APMYourCode) + " : <b>" + burn.getCode() + "</b>";
                                } else if (burn.getType() == 2) {
                                    bodyHtml += getResources().getString(R.string.APMYourBarcode);
                                } else if (burn.getType() == 4) {
                                    bodyHtml += burn.getCode();
                                }
                                bodyHtml += "<br>";

                                bodyHtml += "<br>";
                                try {
                                    ShareIntents.shareByEmail(getActivity(), subject, bodyHtml, sharedBarcodePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MessageDialog.showMessage(getActivity(), null, getActivity().getResources().getString(R.string.APMErrorMessage), true);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Start sharing in a email
     */
    private void shareByMail() {
        // Email is the non-SMS branch of shareGift.
        shareGift(false);
    }

    /**
     * Passbook button action, does nothing
     */
    private void sharePassbook() {
    }

    /**
     * Start sharing in a sms
     */
    private void shareBySms() {
        // SMS is the sms branch of shareGift.
        shareGift(true);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. With no burn the convert button starts a conversion; with a
        // burn its action depends on the type.
        if (v.getId() == convertButton.getId()) {
            if (burn == null) {
                convertGift();
            } else if (burn.getType() != null) {
                // Types 3 and 4 are used in place and type 2 opens the burn screen; types 1 and 5,
                // and a burn with no type, do nothing on this button.
                if (burn.getType() == 3 || burn.getType() == 4) {
                    burn.use(getActivity());
                } else if (burn.getType() == 2) {
                    if (listener != null) {
                        listener.burnClicked(burn);
                    } else {
                        FragmentTransitions.showBurnFragment(getContainerFragment(), burn, headerVisible);
                    }
                }
            }
        } else if (v.getId() == mailButton.getId()) {
            shareByMail();
        } else if (v.getId() == passbookButton.getId()) {
            sharePassbook();
        } else if (v.getId() == smsButton.getId()) {
            shareBySms();
        } else if (v.getId() == barcodeImage.getId()) {
            if (listener != null) {
                listener.burnClicked(burn);
            } else {
                FragmentTransitions.showBurnFragment(getContainerFragment(), burn, headerVisible);
            }
        } else if (v.getId() == conditionsButtonLayout.getId()) {
            // The conditions header toggles the web view, and tapping the web view itself hides
            // it.
            if (conditionsWebView.getVisibility() != View.VISIBLE) {
                conditionsWebView.setVisibility(View.VISIBLE);
            } else {
                conditionsWebView.setVisibility(View.GONE);
            }
        } else if (v.getId() == conditionsWebView.getId()) {
            conditionsWebView.setVisibility(View.GONE);
        } else if (v.getId() == giftCodeText.getId() || v.getId() == copyButton.getId()) {
            // The gift's code is copied before the burn's; empty codes count as missing.
            if (gift != null && gift.getCode() != null && !gift.getCode().equals("")) {
                ApmUtils.copyToClipboard(getActivity(), gift.getCode());
            } else if (burn != null && burn.getCode() != null && !burn.getCode().equals("")) {
                ApmUtils.copyToClipboard(getActivity(), burn.getCode());
            }
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.APMCopyCodeOk), Toast.LENGTH_SHORT).show();
        } else {
            // Any other view id goes to the base fragment's handler.
            super.onClick(v);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate main layout
        View v = inflater.inflate(R.layout.apm_f_gift, container, false);

        // A display statistic is sent each time the view is created for a gift. The "" +
        // concatenation turns a null id or label into the text "null".
        if (gift != null) {
            APMServicesStatistic.statisticGiftDisplay("" + gift.getGiftID(), "" + gift.getLabel(), null);
        }
        
        scrollView = v.findViewById(R.id.ScrollView);
        contentLayout = v.findViewById(R.id.LayoutContentScrollView);

        giftLabel = v.findViewById(R.id.TextViewGiftLabel);
        // The view is marked selected so a marquee ellipsize, if the layout sets one, can scroll.
        giftLabel.setSelected(true);

        infosLayout = v.findViewById(R.id.LinearLayoutInfosGift);
        codeLayout = v.findViewById(R.id.LinearLayoutCode);
        convertButton = v.findViewById(R.id.TextViewConvert);
        yourGiftTitle = v.findViewById(R.id.TextViewYourGift);
        giftCodeText = v.findViewById(R.id.TextViewGiftCodeValue);
        giftCodeText.setOnClickListener(this);
        giftCodeText.setOnTouchListener(this);
        copyButton = v.findViewById(R.id.TextViewCopy);
        copyButton.setOnTouchListener(this);
        copyButton.setOnClickListener(this);
        giftLogo = v.findViewById(R.id.ImageViewGiftLogo);
        logoProgressBar = v.findViewById(R.id.ProgressBar);
        logoEmpty = v.findViewById(R.id.LogoEmpty);
        giftValueText = v.findViewById(R.id.TextViewGiftValue);
        quantityText = v.findViewById(R.id.TextViewQuantity);
        stockView = v.findViewById(R.id.ViewStock);
        barStockView = v.findViewById(R.id.ViewBarStock);
        barStockView2 = v.findViewById(R.id.ViewBarStock2);
        actionsLayout = v.findViewById(R.id.LinearLayoutGiftActions);
        mailButton = v.findViewById(R.id.LinearLayoutMail);
        passbookButton = v.findViewById(R.id.LinearLayoutPassbook);
        smsButton = v.findViewById(R.id.LinearLayoutSms);
        barcodeLayout = v.findViewById(R.id.LinearLayoutBarcode);
        yourBarcodeLabel = v.findViewById(R.id.TextViewYourBarcode);
        barcodeImage = v.findViewById(R.id.ImageViewBarcode);
        barcodeCodeText = v.findViewById(R.id.TextViewCodeBarcode);
        descriptionText = v.findViewById(R.id.TextViewGiftDescription);
        descriptionLayout = v.findViewById(R.id.LinearLayoutDescription);
        conditionsLayout = v.findViewById(R.id.LinearLayoutConditions);
        conditionsButtonLayout = v.findViewById(R.id.LinearLayoutButtonCondition);
        conditionsWebView = v.findViewById(R.id.WebViewConditions);
        popupText0 = v.findViewById(R.id.TextView0);
        popupText1 = v.findViewById(R.id.TextView1);
        popupText2 = v.findViewById(R.id.TextView2);
        popupText3 = v.findViewById(R.id.TextView3);
        popupText4 = v.findViewById(R.id.TextView4);
        popupText5 = v.findViewById(R.id.TextView5);
        popupText6 = v.findViewById(R.id.TextView6);
        popupText7 = v.findViewById(R.id.TextView7);
        popupText8 = v.findViewById(R.id.TextView8);
        dividerLine1 = v.findViewById(R.id.ImageViewLine1);
        dividerLine2 = v.findViewById(R.id.ImageViewLine2);
        dividerLine3 = v.findViewById(R.id.ImageViewLine3);
        dividerLine4 = v.findViewById(R.id.ImageViewLine4);
        dividerLine5 = v.findViewById(R.id.ImageViewLine5);

        // Styled
        BadgeThemeStore.styleHighText(giftLabel);
        BadgeThemeStore.styleHighText(giftValueText);
        BadgeThemeStore.styleMediumText(descriptionText);

        // Styled
        BadgeThemeStore.applyTextStyle(yourGiftTitle, "BADGE_BIG_DEFAULT_TEXT_COLOR", "BADGE_BIG_TEXT_SIZE_MEDIUM", "BADGE_BIG_FONT_BUTTON");

        BadgeThemeStore.applyTextStyle(giftCodeText, "BADGE_BIG_BUTTON_BACKGROUND", "BADGE_BIG_TEXT_SIZE_BUTTON", "BADGE_BIG_FONT_BUTTON");
        // The code's background is the text color at alpha 255 * 31 / 100 = 79 in integer
        // arithmetic, about 31 percent opacity.
        ApmUtils.setUniformRoundedBackground(giftCodeText, 0, 0, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_RADIUS_CORNER"),
            ApmUtils.withAlpha(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"), 255 * 31 / 100));

        BadgeThemeStore.applyTextStyle(yourBarcodeLabel, "BADGE_BIG_DEFAULT_TEXT_COLOR", "BADGE_BIG_TEXT_SIZE_BUTTON", "BADGE_BIG_FONT_BUTTON");

        logoEmpty.setTextColor(ApmUtils.withAlpha(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"), 255 * 31 / 100));

        // The popup texts take the popup background color as their text color, and the
        // odd-numbered ones below also take the badge font.
        popupText0.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        popupText1.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        popupText1.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        popupText2.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        popupText3.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        popupText3.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        popupText4.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        popupText5.setTextColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"));
        popupText5.setTypeface(StickerManager.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_BIG_FONT"));
        BadgeThemeStore.styleMediumText(popupText6);
        BadgeThemeStore.styleTextPair(popupText7, popupText8, null);

        // All five divider lines use the badge border color.
        dividerLine1.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
        dividerLine2.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
        dividerLine3.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
        dividerLine4.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));
        dividerLine5.setBackgroundColor(StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BORDER_COLOR"));

        BadgeThemeStore.styleBadgeView(v.getContext(), scrollView);
        BadgeThemeStore.styleButtonText(convertButton);
        BadgeThemeStore.styleButtonText(copyButton);
        // Mail, passbook and SMS buttons share one rounded, stroked background built from the
        // badge stroke width, popup color, corner radius and button color.
        ApmUtils.setUniformRoundedBackground(mailButton, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_WIDTH_STROKE"),
                StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_RADIUS_CORNER"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_BACKGROUND"));

        ApmUtils.setUniformRoundedBackground(passbookButton, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_WIDTH_STROKE"),
                StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_RADIUS_CORNER"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_BACKGROUND"));

        ApmUtils.setUniformRoundedBackground(smsButton, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_WIDTH_STROKE"),
                StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_POPUP_BACKGROUND"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_RADIUS_CORNER"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_BACKGROUND"));

        BadgeThemeStore.styleSmallText(quantityText);
        quantityText.setText(getResources().getString(R.string.APMQuantityRemaining));

        // The gauge fill uses half the button corner radius, on the win background color.
        ApmUtils.setUniformRoundedBackground(barStockView, 0, 0, StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_RADIUS_CORNER") / 2,
                StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_WIN_BACKGROUND"));

        // The gauge outline has a stroke one dip wide in the text color and a transparent fill, so
        // the fill shows through it.
        ApmUtils.setUniformRoundedBackground(barStockView2, getResources().getDimensionPixelSize(R.dimen.DIP1),
                StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_DEFAULT_TEXT_COLOR"), StickerManager.sharedInstanceBadgeManagerPrivate().getInt("BADGE_BIG_BUTTON_RADIUS_CORNER") / 2,
                getResources().getColor(android.R.color.transparent));

        // Every tappable view sends clicks to this fragment's onClick and touches to its touch
        // handler.
        convertButton.setOnClickListener(this);
        convertButton.setOnTouchListener(this);
        mailButton.setOnClickListener(this);
        mailButton.setOnTouchListener(this);
        passbookButton.setOnClickListener(this);
        passbookButton.setOnTouchListener(this);
        smsButton.setOnClickListener(this);
        smsButton.setOnTouchListener(this);
        barcodeImage.setOnClickListener(this);
        barcodeImage.setOnTouchListener(this);
        conditionsButtonLayout.setOnClickListener(this);
        conditionsButtonLayout.setOnTouchListener(this);
        // DOM storage is enabled through reflection, and any exception is ignored, so the web view
        // keeps its default setting when the call fails.
        try {
            conditionsWebView.getSettings().getClass().getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE}).invoke(conditionsWebView.getSettings(), new Object[]{
                    Boolean.valueOf(true)
            });
        } catch (Exception e) {
        }
        // A transparent background lets the themed scroll view show behind the conditions.
        conditionsWebView.setBackgroundColor(Color.TRANSPARENT);
        conditionsWebView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The content is refreshed on each resume, before layout transitions are enabled on the
        // content layout.
        updateContent();

        ViewAnimations.enableLayoutTransition(contentLayout);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set once the view exists, from the APMYourGift string.
        updateTitle(getResources().getString(R.string.APMYourGift));
    }
    
    /**
     * Must be called before the fragment resumes; updateContent reads it there, and a later call
     * does not refresh the screen.
     */
    public void setGift(APMGift gift) {
        this.gift = gift;
    }
    
    /**
     * Setting a burn before display opens the screen directly in burn mode, without a conversion.
     */
    public void setBurn(APMBurn burn) {
        this.burn = burn;
    }
    
    /**
     * Read by showActions; true keeps the share actions hidden.
     */
    public void setFromHistory(boolean fromHistory) {
        this.fromHistory = fromHistory;
    }
    
    /**
     * When set, this listener receives the user-update and burn-screen events instead of the
     * container fragment.
     */
    public void setListener(APMGiftFragmentListener listener) {
        this.listener = listener;
    }
}
