/*
 * Covers the launch and account calls of the services layer against LoyaltyServer. Each test runs
 * one APMServicesUser call or an onResume launch and waits for the listener or a global event
 * through the ServicesTestSupport helpers. It then checks the form body the server logged and the
 * user, programme or device state the services keep. Many tests start with connectAnn, whose join
 * check-store leaves a balance of 170, and compare later balances with that figure.
 */
package com.evrara.apmservices.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserCreateListener;
import com.evrara.apmservices.sdk.user.APMUserLogoutListener;
import com.evrara.apmservices.sdk.user.APMUserResetPasswordListener;
import com.evrara.apmservices.sdk.user.APMUserSavePasswordListener;
import com.evrara.apmservices.sdk.user.APMUserUnsubscribeListener;

import org.junit.Test;

import host.LoyaltyServer;

/**
 * The launch and user jobs of the services layer against the loyalty server stand-in.
 */
public class ServicesUserTest extends ServicesTestSupport {

    @Test
    public void launchFetchesTheProgrammeWithPartnerIdAndSecret() {
        // onResume with a null first argument and the "home" screen starts the launch; ready:true
        // marks its end.
        services.onResume(null, "home");
        awaitEvent("ready:true");
        // The programme request carries the partner ID and secret in its body.
        String body = bodyOf("partner/getprog");
        assertTrue(body, body.contains("partnerID=" + LoyaltyServer.PARTNER_ID));
        assertTrue(body, body.contains("partnerSecret=" + LoyaltyServer.PARTNER_SECRET));
        assertTrue(services.getProg().isActive());
        assertEquals("points", services.getProg().getMoney());
        assertEquals(3, services.getProg().getPartnerLevel());
        assertEquals(0, services.getDevice().getDeviceStatus().intValue());
        // getBaseUrl returns what initApp was given, the server's own address.
        assertEquals(server.baseUrl(), services.getBaseUrl());
    }

    @Test
    public void launchOfAConnectedUserRunsTheInitialCheckStore() {
        services.onResume(null, "home");
        awaitEvent("ready:true");
        connectAnn();
        events.clear();
        services.onResume(null, "home");
        awaitEvent("ready:true");
        // Exactly two check-store requests by now; the second, from the relaunch of a connected
        // user, carries tagID=launch.
        assertEquals(2, receivedFor("partner/initialcheckstore").size());
        String launch = receivedFor("partner/initialcheckstore").get(1);
        assertTrue(launch, launch.contains("tagID=launch"));
        assertTrue(events.toString(), events.contains("win:5"));
        // The launch earns 5 points, so 170 becomes 175.
        assertEquals(175, services.getUser().getUserBalance().intValue());
    }

    @Test
    public void createUserSendsTheFieldsAndEarnsTheWelcomePoints() {
        final Box<APMUser> box = new Box<APMUser>();
        // The fifth argument is null; the other strings map to firstName, lastName, email and pwd
        // in the body.
        APMServicesUser.userCreate("Zoe", "Lee", "zoe@example.com", "zoe-pass", null, new APMUserCreateListener() {
            @Override
            public void userCreateSuccess(APMUser user) {
                box.success(user);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertNull(box.error);
        String body = bodyOf("user/create");
        assertTrue(body, body.contains("firstName=Zoe"));
        assertTrue(body, body.contains("lastName=Lee"));
        // The body is form-encoded, so '@' arrives as %40.
        assertTrue(body, body.contains("email=zoe%40example.com"));
        assertTrue(body, body.contains("pwd=zoe-pass"));
        assertTrue(box.value.isConnected());
        awaitEvent("ready:true");
        // Creation is followed by a check-store tagged create that earns 50, the new user's whole
        // balance.
        assertTrue(bodyOf("partner/initialcheckstore").contains("tagID=create"));
        assertTrue(events.toString(), events.contains("win:50"));
        assertEquals(50, services.getUser().getUserBalance().intValue());
    }

    @Test
    public void connectWithEmailAndPassword() {
        APMUser user = connectAnn();
        String body = bodyOf("user/checkcredentials");
        assertTrue(body, body.contains("login=ann%40example.com"));
        assertTrue(body, body.contains("pwd=ann-pass"));
        assertEquals("Ann", user.getFirstName());
        // 150 opening points + 20 for joining, earned by the "join" check-store
        assertEquals(170, user.getUserBalance().intValue());
        assertTrue(events.toString(), events.contains("win:20"));
    }

    @Test
    public void partnerClientConnectPutsEachValueInItsField() {
        final UserBox box = new UserBox();
        // The fifth argument is null and the last string becomes partnerClientID; each value must
        // land in its own field.
        APMServicesUser.userClientConnect("bob@example.com", "Bob", "Stone", "bob-pass", null, "client-7",
                box);
        await(box);
        assertNull(box.error);
        String body = bodyOf("user/clientcheckcredentials");
        assertTrue(body, body.contains("login=bob%40example.com"));
        assertTrue(body, body.contains("firstName=Bob"));
        assertTrue(body, body.contains("lastName=Stone"));
        assertTrue(body, body.contains("pwd=bob-pass"));
        assertTrue(body, body.contains("partnerClientID=client-7"));
        assertEquals("bob@example.com", box.value.getEmail());
        assertEquals("client-7", box.value.getPartnerClientID());
        awaitEvent("ready:true");
    }

    @Test
    public void logoutForgetsTheUser() {
        connectAnn();
        final Box<Boolean> box = new Box<Boolean>();
        APMServicesUser.userLogout(new APMUserLogoutListener() {
            @Override
            public void userLogoutSuccess() {
                box.success(true);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        // Checked right after the call without await, so the logout callback is expected to run
        // before userLogout returns.
        assertTrue(box.done);
        assertNull(box.error);
        assertNull(services.getUser());
    }

    @Test
    public void refreshReadsTheUserAgain() {
        connectAnn();
        // A local change to the first name must be replaced by the refresh, which the single
        // user/edit request and the "Ann" read back confirm.
        services.getUser().setFirstName("changed locally");
        final UserBox box = new UserBox();
        APMServicesUser.userRefresh(box);
        await(box);
        assertNull(box.error);
        assertEquals(1, receivedFor("user/edit").size());
        assertEquals("Ann", box.value.getFirstName());
        assertEquals(170, box.value.getUserBalance().intValue());
    }

    @Test
    public void saveSendsTheProfileAsTheAccountScreenPassesIt() {
        connectAnn();
        final UserBox box = new UserBox();
        // APMEditAccountFragment's order: first, last, phone, gender, birthday, city, e-mail (null)
        APMServicesUser.userSave("Anna", "Martin", "0611223344", "1", "02/04/1991", "Paris", null, box);
        await(box);
        assertNull(box.error);
        String body = bodyOf("user/save");
        assertTrue(body, body.contains("firstName=Anna"));
        assertTrue(body, body.contains("mobileNumber=0611223344"));
        assertTrue(body, body.contains("gender=1"));
        // Slashes in the birth date are form-encoded as %2F.
        assertTrue(body, body.contains("birthdate=02%2F04%2F1991"));
        assertTrue(body, body.contains("town=Paris"));
        assertEquals("Paris", box.value.getTown());
        assertEquals("02/04/1991", box.value.getBirthDateString());
    }

    @Test
    public void partnerClientSavePutsEachValueInItsField() {
        connectAnn();
        final UserBox box = new UserBox();
        // Arguments in order: first name, last name, e-mail, phone, gender, birth date, town,
        // null, then the partner client ID.
        APMServicesUser.userClientSave("Ann", "Moreau", "ann@example.com", "0699", "1", "14/03/1990", "Nice", null,
                "client-1", box);
        await(box);
        assertNull(box.error);
        String body = bodyOf("user/clientsave");
        assertTrue(body, body.contains("email=ann%40example.com"));
        assertTrue(body, body.contains("firstName=Ann"));
        assertTrue(body, body.contains("lastName=Moreau"));
        assertTrue(body, body.contains("mobileNumber=0699"));
        assertTrue(body, body.contains("town=Nice"));
        assertTrue(body, body.contains("partnerClientID=client-1"));
        assertEquals("Moreau", box.value.getLastName());
        assertEquals("client-1", box.value.getPartnerClientID());
    }

    @Test
    public void changePasswordThenConnectWithTheNewOne() {
        connectAnn();
        final Box<APMUser> box = new Box<APMUser>();
        // The old password, then the new one twice; the body carries the old one as oldPwd.
        APMServicesUser.userSavePassword("ann-pass", "new-pass", "new-pass", new APMUserSavePasswordListener() {
            @Override
            public void userSavePasswordSuccess(APMUser user) {
                box.success(user);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertNull(box.error);
        assertTrue(bodyOf("user/savepwd").contains("oldPwd=ann-pass"));
        final UserBox again = new UserBox();
        // A connection with the new password must succeed, showing the change reached the server.
        APMServicesUser.userConnect("ann@example.com", "new-pass", again);
        await(again);
        assertNull(again.error);
    }

    @Test
    public void resetPasswordReturnsTheServerStatus() {
        final Box<String> box = new Box<String>();
        APMServicesUser.userResetPassword("ann@example.com", new APMUserResetPasswordListener() {
            @Override
            public void userResetPasswordSuccess(String status) {
                box.success(status);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertNull(box.error);
        assertEquals("A new password has been sent to ann@example.com.", box.value);
        assertTrue(bodyOf("user/renewpwd").contains("login=ann%40example.com"));
        // The server also logs a MAIL line for the address, matched by receivedFor's plain prefix
        // rule.
        assertEquals(1, receivedFor("MAIL ann@example.com").size());
    }

    @Test
    public void unsubscribeSendsTheCommentAndTakesTheDeviceStatus() {
        connectAnn();
        final Box<Boolean> box = new Box<Boolean>();
        APMServicesUser.userUnsubscribe("too many mails", new APMUserUnsubscribeListener() {
            @Override
            public void userUnsubscribeSuccess() {
                box.success(true);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertNull(box.error);
        // Spaces in the comment are form-encoded as '+'.
        assertTrue(bodyOf("user/unsubscribe").contains("comment=too+many+mails"));
        assertNotNull(services.getDevice());
        // After unsubscribing the device status reads 2, where the launch test sees 0.
        assertEquals(2, services.getDevice().getDeviceStatus().intValue());
    }
}
