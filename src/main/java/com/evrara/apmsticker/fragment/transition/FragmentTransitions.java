/*
 * Static helpers that open each screen inside an APMContainerFragment: every method builds a new
 * child fragment, applies showHeader and any data setters before the fragment is handed over, then
 * passes it to the container with four animation resources in the order enter, exit, pop-enter,
 * pop-exit. Most screens replace the current child with the slide set (translate_right_1/right_2
 * going forward, translate_left_1/left_2 on pop). The register, home message and manage-generosity
 * screens instead clear every child first and use the fade set. No state is kept between calls.
 */
package com.evrara.apmsticker.fragment.transition;

import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.fragment.APMAboutFragment;
import com.evrara.apmsticker.fragment.APMBurnFragment;
import com.evrara.apmsticker.fragment.APMBurnsFragment;
import com.evrara.apmsticker.fragment.APMChangePasswordFragment;
import com.evrara.apmsticker.fragment.APMContainerFragment;
import com.evrara.apmsticker.fragment.APMEarnsFragment;
import com.evrara.apmsticker.fragment.APMEditAccountFragment;
import com.evrara.apmsticker.fragment.APMEditGenerosityFragment;
import com.evrara.apmsticker.fragment.APMForgetPasswordFragment;
import com.evrara.apmsticker.fragment.APMGiftFragment;
import com.evrara.apmsticker.fragment.APMGiftsFragment;
import com.evrara.apmsticker.fragment.APMHomeMsgFragment;
import com.evrara.apmsticker.fragment.APMLoginFragment;
import com.evrara.apmsticker.fragment.APMManageGenerosityFragment;
import com.evrara.apmsticker.fragment.APMMyAccountFragment;
import com.evrara.apmsticker.fragment.APMRegisterFragment;
import com.evrara.apmsticker.fragment.APMUnsubscribeFragment;

public class FragmentTransitions {
    /**
     * General animations fragment transitions
     */
    public static void showGiftsFragment(APMContainerFragment containerFragment, int animType, boolean showHeader) {
        APMGiftsFragment fragment = new APMGiftsFragment();
        fragment.showHeader(showHeader);

        // animType chooses only the enter animation; exit and pop animations are always the slide
        // set, and the -1 start value never reaches the container because the else branch returns.
        int animIn = -1;
        if(animType==R.anim.apm_fade_in) {
            animIn = R.anim.apm_fade_in;
        }
        else if(animType==R.anim.apm_translate_right_1) {
            animIn = R.anim.apm_translate_right_1;
        }
        else {
            // Any animType other than the two recognised resources ends the call without showing
            // anything, so passing R.anim.apm_fade_out opens no screen at all.
            return;
        }

        // With animType R.anim.apm_fade_in the list fades in but still leaves, and comes back on
        // pop, with the slide animations.
        containerFragment.replaceChildFragment(fragment, animIn, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showBurnFragment(APMContainerFragment containerFragment, APMBurn burn, boolean showHeader) {
        APMBurnFragment burnFragment = new APMBurnFragment();
        burnFragment.showHeader(showHeader);
        burnFragment.setBurn(burn);
        containerFragment.replaceChildFragment(burnFragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showEditGenerosityFragment(APMContainerFragment containerFragment, APMGenerosity generosity, boolean showHeader) {
        APMEditGenerosityFragment fragment = new APMEditGenerosityFragment();
        fragment.showHeader(showHeader);
        fragment.setGenerosity(generosity);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showGiftFragment(APMContainerFragment containerFragment, APMGift gift, APMBurn burn, boolean showHeader) {
        APMGiftFragment giftFragment = new APMGiftFragment();
        giftFragment.showHeader(showHeader);
        giftFragment.setGift(gift);
        giftFragment.setBurn(burn);
        // The gift is marked as coming from history exactly when a burn is supplied; a null burn
        // gives setBurn(null) and setFromHistory(false).
        giftFragment.setFromHistory(burn!=null);
        containerFragment.replaceChildFragment(giftFragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showAboutFragment(APMContainerFragment containerFragment, APMPages pages, boolean showHeader) {
        APMAboutFragment aboutFragment = new APMAboutFragment();
        aboutFragment.showHeader(showHeader);
        aboutFragment.setPages(pages);
        containerFragment.replaceChildFragment(aboutFragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    /**
     * Account fragment transitions
     */
    public static void showRegisterFragment(APMContainerFragment containerFragment,String email, String firstname, boolean showHeader) {
        APMRegisterFragment fragment = new APMRegisterFragment();
        fragment.showHeader(showHeader);
        fragment.setEmail(email);
        fragment.setFirstname(firstname);

        // This is the only method here that checks the container for null; with null the fragment
        // is built and then dropped, whereas the other methods call straight into the container.
        if(containerFragment!=null) {
            // Clearing before adding leaves the register screen as the only child; the fade set is
            // used for both the clear and the add.
            containerFragment.clearAllChildFragment(R.anim.apm_fade_in, R.anim.apm_fade_out, R.anim.apm_fade_in, R.anim.apm_fade_out);
            containerFragment.addChildFragment(fragment, R.anim.apm_fade_in, R.anim.apm_fade_out, R.anim.apm_fade_in, R.anim.apm_fade_out);
        }
    }

    public static void showForgetPasswordFragment(APMContainerFragment containerFragment, String email, boolean showHeader) {
        APMForgetPasswordFragment fragment = new APMForgetPasswordFragment();
        fragment.showHeader(showHeader);
        fragment.setEmail(email);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showBurnsFragment(APMContainerFragment containerFragment, boolean showHeader) {
        APMBurnsFragment fragment = new APMBurnsFragment();
        fragment.showHeader(showHeader);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showLoginFragment(APMContainerFragment containerFragment, String email, boolean showHeader) {
        APMLoginFragment fragment = new APMLoginFragment();
        fragment.showHeader(showHeader);
        fragment.setEmail(email);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showChangePasswordFragment(APMContainerFragment containerFragment, boolean showHeader) {
        APMChangePasswordFragment fragment = new APMChangePasswordFragment();
        fragment.showHeader(showHeader);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showEarnsFragment(APMContainerFragment containerFragment, boolean showHeader) {
        APMEarnsFragment fragment = new APMEarnsFragment();
        fragment.showHeader(showHeader);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showEditAccountFragment(APMContainerFragment containerFragment, boolean showHeader) {
        APMEditAccountFragment fragment = new APMEditAccountFragment();
        fragment.showHeader(showHeader);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showHomeMsgFragment(APMContainerFragment containerFragment, boolean showHeader) {
        APMHomeMsgFragment fragment = new APMHomeMsgFragment();
        fragment.showHeader(showHeader);
        // Same clear-then-add sequence as the register screen, but without a null check on the
        // container.
        containerFragment.clearAllChildFragment(R.anim.apm_fade_in, R.anim.apm_fade_out, R.anim.apm_fade_in, R.anim.apm_fade_out);
        containerFragment.addChildFragment(fragment, R.anim.apm_fade_in, R.anim.apm_fade_out, R.anim.apm_fade_in, R.anim.apm_fade_out);
    }

    public static void showManageGenerosityFragment(APMContainerFragment containerFragment, boolean showHeader) {
        APMManageGenerosityFragment fragment = new APMManageGenerosityFragment();
        fragment.showHeader(showHeader);
        // Unlike the other two clearing methods, the new child goes in through
        // replaceChildFragment after the clear rather than addChildFragment.
        containerFragment.clearAllChildFragment(R.anim.apm_fade_in, R.anim.apm_fade_out, R.anim.apm_fade_in, R.anim.apm_fade_out);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_fade_in, R.anim.apm_fade_out, R.anim.apm_fade_in, R.anim.apm_fade_out);
    }

    public static void showUnsubscribeFragment(APMContainerFragment containerFragment, boolean showHeader) {
        APMUnsubscribeFragment fragment = new APMUnsubscribeFragment();
        fragment.showHeader(showHeader);
        containerFragment.replaceChildFragment(fragment, R.anim.apm_translate_right_1, R.anim.apm_translate_right_2, R.anim.apm_translate_left_1, R.anim.apm_translate_left_2);
    }

    public static void showMyAccountFragment(APMContainerFragment containerFragment, int animType, boolean showHeader) {
        // A new account screen is built only when backToFragmentByClass returns null; any non-null
        // result ends the method with no further transaction.
        if (containerFragment.backToFragmentByClass(APMMyAccountFragment.class) == null) {
            APMMyAccountFragment fragment = new APMMyAccountFragment();
            fragment.showHeader(showHeader);

            // Unlike showGiftsFragment, an unrecognised animType does not return early: all four
            // values stay -1 and are still passed to replaceChildFragment.
            int animIn = -1;
            int animOut = -1;
            int animInPop = -1;
            int animOutPop = -1;

            // R.anim.apm_fade_in selects the fade set for all four slots, while
            // R.anim.apm_translate_right_1 selects the same slide set the other screens use.
            if (animType == R.anim.apm_fade_in) {
                animIn = R.anim.apm_fade_in;
                animOut = R.anim.apm_fade_out;
                animInPop = R.anim.apm_fade_in;
                animOutPop = R.anim.apm_fade_out;
            }
            else if(animType == R.anim.apm_translate_right_1) {
                animIn = R.anim.apm_translate_right_1;
                animOut = R.anim.apm_translate_right_2;
                animInPop = R.anim.apm_translate_left_1;
                animOutPop = R.anim.apm_translate_left_2;
            }

            containerFragment.replaceChildFragment(fragment, animIn, animOut, animInPop, animOutPop);
        }
    }
}
