/*
 * Exercises login and the connected user's account screens through the popup. It covers a refused
 * then accepted login, the forgotten-password flow, and answers that arrive after their screen or
 * host is gone. It also covers the container's back stack and the balance, edit account, change
 * password and logout screens. openLogin goes from the invite badge through the register screen to
 * the login screen. Many tests compare dialog counts taken before an action with the count
 * afterwards, to tell which dialogs that action produced.
 */
package com.evrara.apmsticker.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.APMChangePasswordFragment;
import com.evrara.apmsticker.fragment.APMContainerFragment;
import com.evrara.apmsticker.fragment.APMEditAccountFragment;
import com.evrara.apmsticker.fragment.APMForgetPasswordFragment;
import com.evrara.apmsticker.fragment.APMLoginFragment;
import com.evrara.apmsticker.fragment.APMMyAccountFragment;
import com.evrara.apmsticker.fragment.APMRegisterFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Login (wrong then right password), forgotten password, answers that come after their screen was
 * left, the popup's back stack, and the account screens of a connected user: balance, edit
 * account, change password, logout.
 */
public class LoginAccountTest extends StickerTestSupport {

    /**
     * A visitor's badge tap opens the register screen, and its connect link leads on to the login
     * screen.
     */
    private APMLoginFragment openLogin() {
        awaitBadge(1);
        tapBadge();
        click(awaitScreen(APMRegisterFragment.class), R.id.LinearLayoutConnect);
        return awaitScreen(APMLoginFragment.class);
    }

    @Test
    public void loginWithAWrongThenTheRightPassword() {
        APMLoginFragment login = openLogin();
        type(login, R.id.EditTextEmail, "ann@example.com");
        type(login, R.id.EditTextPassword, "wrong-pass");
        int before = dialogsShown();
        click(login, R.id.TextViewConnect);
        MessageDialog refused = awaitMessage(before);
        assertEquals("Wrong e-mail or password.", message(refused));
        // A refused login must leave no user in the services singleton.
        assertEquals(null, APMServicesPublic.sharedInstance().getUser());
        // the dialog's "Forgotten password" opens that screen with the typed e-mail
        press(refused, R.id.ButtonRight);
        APMForgetPasswordFragment forget = awaitScreen(APMForgetPasswordFragment.class);
        assertEquals("ann@example.com", text(forget, R.id.EditTextEmail));

        // Back from the forgotten-password screen returns to login; both fields are typed again
        // rather than relying on what the screen kept.
        back(forget);
        login = awaitScreen(APMLoginFragment.class);
        type(login, R.id.EditTextEmail, "ann@example.com");
        type(login, R.id.EditTextPassword, "ann-pass");
        click(login, R.id.TextViewConnect);
        // A successful login closes the popup, and the badge moves to code 3, 4 or 5, whichever is
        // queued first.
        awaitBadge(3, 4, 5);
        assertTrue(APMServicesPublic.sharedInstance().getUser().isConnected());
        assertEquals(null, sticker().m_dialog);
    }

    @Test
    public void forgottenPasswordSendsTheResetAndGoesBack() {
        click(openLogin(), R.id.LinearLayoutForgetPassword);
        APMForgetPasswordFragment forget = awaitScreen(APMForgetPasswordFragment.class);
        type(forget, R.id.EditTextEmail, "ann@example.com");
        int before = dialogsShown();
        click(forget, R.id.TextViewSend);
        MessageDialog sent = awaitMessage(before);
        // The e-mail is percent-encoded in the reset request, so @ appears as %40.
        assertTrue(received("user/renewpwd").get(0).contains("ann%40example.com"));
        assertFalse(message(sent).isEmpty());
        // After the reset is sent the popup is expected to return to the login screen.
        awaitScreen(APMLoginFragment.class);
    }

    @Test
    public void answersArrivingAfterTheScreenWasLeftAreDropped() {
        click(openLogin(), R.id.LinearLayoutForgetPassword);
        APMForgetPasswordFragment forget = awaitScreen(APMForgetPasswordFragment.class);
        type(forget, R.id.EditTextEmail, "ann@example.com");
        int before = dialogsShown();
        click(forget, R.id.TextViewSend);
        // Going back right after the send means the reset answer arrives after its screen was
        // left.
        back(forget);
        awaitReceived("user/renewpwd");
        APMLoginFragment login = awaitScreen(APMLoginFragment.class);
        type(login, R.id.EditTextEmail, "ann@example.com");
        type(login, R.id.EditTextPassword, "wrong-pass");
        click(login, R.id.TextViewConnect);
        // the host activity goes (rotation, or the user leaves it) before the refusal comes
        host.pause().stop().destroy();
        awaitReceived("user/checkcredentials");
        // The count taken before the reset was sent is unchanged, so neither the reset's message
        // nor the login refusal produced a dialog.
        assertEquals(before, dialogsShown());
    }

    /**
     * Waits until the server has recorded a request on the path, then settles so that the answer
     * to it is processed too.
     */
    private void awaitReceived(final String path) {
        await(path, new Condition() {
            @Override
            public boolean holds() {
                return !received(path).isEmpty();
            }
        });
        settle();
    }

    @Test
    public void popupBackStackWithTwoAddedScreensAndBackToTheFirstByClass() {
        awaitBadge(1);
        tapBadge();
        awaitScreen(APMRegisterFragment.class);
        // The container is reached through the popup so that a screen can be pushed onto it
        // directly rather than through a link.
        APMContainerFragment container = sticker().m_dialog.containerFragment;
        APMLoginFragment login = new APMLoginFragment();
        container.addChildFragment(login, -1, -1, -1, -1);
        back(awaitScreen(APMLoginFragment.class));
        awaitScreen(APMRegisterFragment.class);
        // Back from the pushed screen must remove it from the container and show the register
        // screen again.
        assertFalse(login.isAdded());

        click(awaitScreen(APMRegisterFragment.class), R.id.LinearLayoutConnect);
        awaitScreen(APMLoginFragment.class);
        // backToFragmentByClass returns the register screen it went back to, and everything above
        // it is popped, leaving a stack size of 1.
        assertTrue(container.backToFragmentByClass(APMRegisterFragment.class) instanceof APMRegisterFragment);
        awaitScreen(APMRegisterFragment.class);
        assertEquals(1, container.getSize());
    }

    @Test
    public void myAccountShowsTheBalance() {
        APMMyAccountFragment account = openAccount();
        int points = balance();
        // The account screen adds " points" to the balance, for example 380 becomes "380 points",
        // while the header shows the bare number.
        assertEquals(points + " points", text(account, R.id.TextViewSolde));
        assertEquals("" + points, ((android.widget.TextView) sticker().m_dialog.getDialog().findViewById(R.id.TextViewBalance)).getText().toString());
        assertEquals("My details", text(account, R.id.TextViewTitle));
    }

    @Test
    public void editAccountShowsTheUserAndSavesTheChanges() {
        click(openAccount(), R.id.TextViewEditAccount);
        APMEditAccountFragment edit = awaitScreen(APMEditAccountFragment.class);
        // The form opens filled with the connected account's first name and e-mail.
        assertEquals("Ann", text(edit, R.id.EditTextFirstname));
        assertEquals("ann@example.com", text(edit, R.id.EditTextEmail));
        type(edit, R.id.EditTextCity, "Nantes");
        click(edit, R.id.TextViewSave);
        awaitScreen(APMMyAccountFragment.class);
        // The save is confirmed with a toast, not a message dialog, and the popup returns to the
        // account screen.
        assertEquals("Your details are saved", ShadowToast.getTextOfLatestToast());
        String body = received("user/save").get(0);
        assertTrue(body, body.contains("town=Nantes") && body.contains("firstName=Ann"));
        // The services layer's user must carry the new town after the save.
        assertEquals("Nantes", APMServicesPublic.sharedInstance().getUser().getTown());
    }

    @Test
    public void changePasswordSavesTheNewOne() {
        click(openAccount(), R.id.TextViewEditPassword);
        APMChangePasswordFragment change = awaitScreen(APMChangePasswordFragment.class);
        type(change, R.id.EditTextOldPassword, "ann-pass");
        type(change, R.id.EditTextPassword1, "ann-new-pass");
        type(change, R.id.EditTextPassword2, "ann-new-pass");
        int before = dialogsShown();
        click(change, R.id.TextViewSave);
        assertEquals("Your password is changed", message(awaitMessage(before)));
        awaitScreen(APMMyAccountFragment.class);
        String body = received("user/savepwd").get(0);
        // The old password is sent as oldPwd; the new one only needs to appear somewhere in the
        // body.
        assertTrue(body, body.contains("oldPwd=ann-pass") && body.contains("ann-new-pass"));
    }

    @Test
    public void logoutAfterConfirmBringsBackTheInviteBadge() {
        APMMyAccountFragment account = openAccount();
        int before = dialogsShown();
        click(account, R.id.TextViewLogout);
        MessageDialog confirm = awaitMessage(before);
        assertEquals("Do you want to log out?", message(confirm));
        // ButtonLeft confirms the logout. Afterwards the invite badge (code 1) returns, and there
        // is no connected user.
        press(confirm, R.id.ButtonLeft);
        awaitBadge(1);
        assertEquals(null, sticker().m_dialog);
        assertTrue(APMServicesPublic.sharedInstance().getUser() == null
                || !APMServicesPublic.sharedInstance().getUser().isConnected());
    }
}
