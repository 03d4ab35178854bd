/*
 * Drives the SDK's failure paths against the LoyaltyServer set up by ServicesTestSupport and
 * checks what reaches each listener or the global events. Each test breaks one precondition or
 * sends input the server refuses. The broken preconditions are no active network, no connected
 * user, a wrong partner secret and a replaced token. The test then awaits the callback and asserts
 * the error code and message, plus the side effects on the shared user and on the requests the
 * server logged.
 */
package com.evrara.apmservices.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.gift.APMGiftCheckAvailabilityListener;
import com.evrara.apmservices.sdk.gift.APMGiftListListener;
import com.evrara.apmservices.sdk.gift.APMServicesGift;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.model.APMBurn;

import org.junit.Test;

import host.LoyaltyServer;

/**
 * Error paths: no network, server errorCodes in the envelope, invalid token, missing user, and
 * the token handed over by the companion app.
 */
public class ServicesErrorsTest extends ServicesTestSupport {

    /**
     * Connects through a UserBox and idles the main looper until success or failure has been
     * recorded; callers read error or value from the returned box.
     */
    private Box<APMUser> connect(String email, String password) {
        final UserBox box = new UserBox();
        APMServicesUser.userConnect(email, password, box);
        return await(box);
    }

    @Test
    public void noNetworkFailsWithMinus100() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the shadow's active network makes the SDK see no connection, so the call fails
        // before sending anything, as the empty request log below shows.
        shadowOf(manager).setActiveNetworkInfo(null);
        Box<APMUser> box = connect("ann@example.com", "ann-pass");
        assertEquals(-100, box.error.errorCode);
        assertEquals("no internet connection", box.error.errorMessage);
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void wrongPasswordIsAnsweredByTheServer() {
        Box<APMUser> box = connect("ann@example.com", "not-her-password");
        assertEquals(1, box.error.errorCode);
        assertEquals("Wrong e-mail or password.", box.error.errorMessage);
        // A refused login leaves no user object in the services at all, not even a disconnected
        // one.
        assertNull(services.getUser());
    }

    @Test
    public void businessErrorCodeReachesTheListenerAndKeepsTheBalance() {
        connectAnn();
        final Box<APMGifts> list = new Box<APMGifts>();
        APMServicesGift.giftList("shop", "170", new APMGiftListListener() {
            @Override
            public void giftListSuccess(APMGifts gifts) {
                list.success(gifts);
            }

            @Override
            public void failure(APMException exception) {
                list.fail(exception);
            }
        });
        await(list);
        // Index 1 is the second gift of a list fetched with amount 170; the test expects the check
        // on it to be refused with code 4.
        APMGift bag = list.value.get(1);
        assertEquals("Tote bag", bag.getLabel());
        final Box<APMUser> box = new Box<APMUser>();
        APMServicesGift.giftCheckAvailability(bag, new APMGiftCheckAvailabilityListener() {
            @Override
            public void giftCheckAvailabilitySuccess(APMUser user, APMBurn burn) {
                box.success(user);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertEquals(4, box.error.errorCode);
        assertEquals("Not enough points for this gift.", box.error.errorMessage);
        // A business error code must not touch the stored user: the balance stays at 170 and the
        // session stays connected.
        assertEquals(170, services.getUser().getUserBalance().intValue());
        assertTrue(services.getUser().isConnected());
    }

    @Test
    public void invalidTokenLogsTheUserOut() {
        connectAnn();
        // Replacing the token with a value the server does not know turns the next refresh into an
        // invalid-token answer.
        services.getUser().setUserToken("expired-token");
        final UserBox box = new UserBox();
        APMServicesUser.userRefresh(box);
        await(box);
        assertEquals(2, box.error.errorCode);
        assertEquals("invalid token", box.error.errorMessage);
        // Unlike code 4 above, code 2 clears the user, so later calls behave as if nobody had
        // connected.
        assertNull(services.getUser());
    }

    @Test
    public void callsNeedingAUserFailWithMinus106() {
        final Box<APMGifts> box = new Box<APMGifts>();
        // Runs without connectAnn, so no user exists; the SDK refuses with -106 before any
        // request, as the empty server log confirms.
        APMServicesGift.giftList("", "0", new APMGiftListListener() {
            @Override
            public void giftListSuccess(APMGifts gifts) {
                box.success(gifts);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertEquals(-106, box.error.errorCode);
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void wrongPartnerSecretDisablesTheServices() {
        services.initApp(LoyaltyServer.PARTNER_ID, "not-the-secret", server.baseUrl());
        // onResume starts the launch with the wrong secret; the test waits for disable and then
        // requires that ready:true never appeared.
        services.onResume(null, "home");
        awaitEvent("disable");
        assertTrue(events.toString(), !events.contains("ready:true"));
    }

    @Test
    public void tokenFromTheCompanionAppConnectsTheUser() {
        String token = connectAnn().getUserToken();
        // Dropping the token locally makes the intent below the only source of the session, so the
        // equality at the end shows the token came from the intent.
        services.getUser().setUserToken(null);
        events.clear();
        Intent intent = new Intent("intent_action_get_token");
        intent.putExtra("have_token", true);
        intent.putExtra("user_token", token);
        services.onNewIntent(intent);
        awaitEvent("ready:true");
        // The handed-over token is sent in the user/setadhesion body, and the user read back is
        // the account that first obtained it.
        assertTrue(receivedFor("user/setadhesion").get(0).contains("userToken=" + token));
        assertEquals(token, services.getUser().getUserToken());
        assertEquals("ann@example.com", services.getUser().getEmail());
    }
}
