/*
 * Exercises spending and earning points once a user is connected. It covers the earn and burn
 * histories, the gift list, and a gift check that spends points. It also covers the generosity
 * list with save and remove, the two trigger calls and the appsmilessdk URL bridge. The private
 * helpers wrap each asynchronous call in a Box and wait for it; the list helpers also fail the
 * test on any error, so test bodies read as straight-line steps. Tests start from the 170 balance
 * left by connectAnn and check both the logged request body and the balance and events that
 * follow.
 */
package com.evrara.apmservices.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.generosity.APMGenerosityListListener;
import com.evrara.apmservices.sdk.generosity.APMGenerosityRemoveListener;
import com.evrara.apmservices.sdk.generosity.APMGenerositySaveListener;
import com.evrara.apmservices.sdk.generosity.APMServicesGenerosity;
import com.evrara.apmservices.sdk.gift.APMGiftCheckAvailabilityListener;
import com.evrara.apmservices.sdk.gift.APMGiftListListener;
import com.evrara.apmservices.sdk.gift.APMServicesGift;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserHistoryBurnsListener;
import com.evrara.apmservices.sdk.user.APMUserHistoryEarnsListener;
import com.evrara.apmservices.sdk.web_interface.APMServicesJavaScriptInterface;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Points: history, gifts and burns, generosities, trigger action / auto and the WebView bridge.
 */
public class ServicesRewardsTest extends ServicesTestSupport {

    /**
     * Requests the gift list for the current balance, sent as its decimal string, with an empty
     * first argument; fails the test if the listener reports an error.
     */
    private APMGifts gifts() {
        final Box<APMGifts> box = new Box<APMGifts>();
        APMServicesGift.giftList("", "" + services.getUser().getUserBalance(), new APMGiftListListener() {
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
        assertNull(box.error);
        return box.value;
    }

    /**
     * Unlike the list helpers it returns the box without checking error, so callers can inspect
     * either outcome; on success the burn handed to the listener is kept in extra.
     */
    private Box<APMUser> checkGift(APMGift gift) {
        final Box<APMUser> box = new Box<APMUser>();
        APMServicesGift.giftCheckAvailability(gift, new APMGiftCheckAvailabilityListener() {
            @Override
            public void giftCheckAvailabilitySuccess(APMUser user, APMBurn burn) {
                box.success(user, burn);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        return await(box);
    }

    /**
     * Lists the generosities of one class ID, such as "global" or "article", and asserts the call
     * succeeded.
     */
    private APMGenerosities generosities(String classId) {
        final Box<APMGenerosities> box = new Box<APMGenerosities>();
        APMServicesGenerosity.generosityList(classId, new APMGenerosityListListener() {
            @Override
            public void generosityListSuccess(APMGenerosities generosities) {
                box.success(generosities);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertNull(box.error);
        return box.value;
    }

    /**
     * Linear search returning the first entry whose tag ID matches, or null when none does; tagID
     * must not be null because equals is called on it.
     */
    private static APMGenerosity withTag(APMGenerosities list, String tagID) {
        for (APMGenerosity g : list) {
            if (tagID.equals(g.getTagID())) return g;
        }
        return null;
    }

    @Test
    public void historyOfEarns() {
        connectAnn();
        final Box<APMEarns> box = new Box<APMEarns>();
        APMServicesUser.userHistoryEarns(new APMUserHistoryEarnsListener() {
            @Override
            public void userHistoryEarnsSuccess(APMEarns earns) {
                box.success(earns);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertNull(box.error);
        assertEquals(2, box.value.size());
        assertEquals("Joined the programme", box.value.get(0).getLabel());
        // The first entry is the 20-point joining bonus and the opening balance comes second, so
        // the order of the list is checked too.
        assertEquals(20, box.value.get(0).getValue().intValue());
        assertEquals("Opening balance", box.value.get(1).getLabel());
        assertEquals("01/12/2026", box.value.get(1).getEarnDateString());
    }

    @Test
    public void giftListThenBurnLowersTheBalanceAndShowsInTheBurnsHistory() {
        connectAnn();
        APMGifts gifts = gifts();
        String body = bodyOf("gift/list");
        // The amount sent is the balance string, 170 after connectAnn.
        assertTrue(body, body.contains("amount=170"));
        assertTrue(body, body.contains("partnerID=demo-partner"));
        assertEquals(3, gifts.size());
        APMGift coffee = gifts.get(0);
        assertEquals("Free coffee", coffee.getLabel());
        assertEquals(50, coffee.getValue().intValue());
        // isEnought is true because the 50-point coffee fits within the 170 balance.
        assertTrue(coffee.isEnought());

        Box<APMUser> burnt = checkGift(coffee);
        assertNull(burnt.error);
        assertTrue(bodyOf("gift/checkavailability").contains("giftID=1"));
        // The check spends the gift: 170 minus 50 leaves the 120 the returned user must hold.
        assertEquals(120, burnt.value.getUserBalance().intValue());
        // The burn arrives as the second argument of giftCheckAvailabilitySuccess, which checkGift
        // stores in extra.
        APMBurn burn = (APMBurn) burnt.extra;
        assertEquals("Free coffee", burn.getLabel());
        assertEquals(2, burn.getType().intValue());
        assertEquals(12, burn.getCode().length());

        final Box<APMBurns> box = new Box<APMBurns>();
        APMServicesUser.userHistoryBurns(new APMUserHistoryBurnsListener() {
            @Override
            public void userHistoryBurnsSuccess(APMBurns burns) {
                box.success(burns);
            }

            @Override
            public void failure(APMException exception) {
                box.fail(exception);
            }
        });
        await(box);
        assertNull(box.error);
        assertEquals(1, box.value.size());
        // The history entry carries the same 12-character code as the burn just created, tying the
        // two calls together.
        assertEquals(burn.getCode(), box.value.get(0).getCode());
        assertEquals(50, box.value.get(0).getValue().intValue());
    }

    @Test
    public void usingABurnWhoseTypeCameAsANumberDoesNothing() throws Exception {
        APMBurn burn = new APMBurn();
        // The burn is built locally with no server call, type given as a JSON number and code as a
        // URL.
        burn.initWithJSONObject(new JSONObject("{\"type\":1,\"code\":\"https://shop.example/c\"}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        burn.use(activity);
        // No started activity means use did nothing for this burn.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void generosityListSaveAndRemove() {
        connectAnn();
        // the global list: the server's generosities, and the frequencies fetched once before
        APMGenerosities global = generosities("global");
        assertNotNull(withTag(global, "share"));
        assertNotNull(withTag(global, "comment"));
        // These are read from the services without another fetch; the count below shows
        // generosity/listparam was requested exactly once.
        assertEquals("Every day", services.getFrequencies().getFromPosition(2).getLabel());
        assertEquals("5", services.getValues().get(0));
        assertEquals(1, receivedFor("generosity/listparam").size());

        // a screen's own actions, registered by the host (here through the WebView bridge)
        String actions = "{\"actions\":[{\"classID\":\"article\",\"actionName\":\"Like\",\"tags\":"
                + "[{\"tagID\":\"like\",\"tagLabel\":\"Like an article\"}]}]}";
        // A null first argument and an addActions URL carrying the URI-encoded JSON register the
        // article class with its like tag; true means the URL was handled.
        assertTrue(APMServicesJavaScriptInterface.handleUrlSchemeAppsmiles(null,
                "appsmilessdk://addActions/" + Uri.encode(actions)));
        APMGenerosity like = withTag(generosities("article"), "like");
        assertNotNull(like);
        assertEquals("Like", like.getActionName());
        // A newly registered action has no generosity value yet.
        assertNull(like.getGenerosityValue());

        final Box<APMGenerosity> saved = new Box<APMGenerosity>();
        // The three numbers become value, frequency and ceiling, checked below as
        // generosityValue=10, generosityFrequence=2 and generosityPlafond=3.
        APMServicesGenerosity.generositySave(like, 10, 2, 3, new APMGenerositySaveListener() {
            @Override
            public void generositySaveSuccess(APMGenerosity generosity) {
                saved.success(generosity);
            }

            @Override
            public void failure(APMException exception) {
                saved.fail(exception);
            }
        });
        await(saved);
        assertNull(saved.error);
        String body = bodyOf("generosity/save");
        assertTrue(body, body.contains("tagID=like"));
        assertTrue(body, body.contains("classID=article"));
        assertTrue(body, body.contains("generosityValue=10"));
        assertTrue(body, body.contains("generosityFrequence=2"));
        assertTrue(body, body.contains("generosityPlafond=3"));
        like = withTag(generosities("article"), "like");
        assertEquals(10, like.getGenerosityValue().intValue());
        assertEquals(3, like.getGenerosityCeiling().intValue());
        // Still a single listparam request after several list calls, so the parameters are not
        // fetched again.
        assertEquals(1, receivedFor("generosity/listparam").size());

        final Box<APMGenerosity> removed = new Box<APMGenerosity>();
        APMServicesGenerosity.generosityRemove(like, new APMGenerosityRemoveListener() {
            @Override
            public void generosityRemoveSuccess(APMGenerosity generosity) {
                removed.success(generosity);
            }

            @Override
            public void failure(APMException exception) {
                removed.fail(exception);
            }
        });
        await(removed);
        assertNull(removed.error);
        assertTrue(bodyOf("generosity/remove").contains("tagID=like"));
        // Both the object given to the listener and a fresh list show the value cleared.
        assertNull(removed.value.getGenerosityValue());
        assertNull(withTag(generosities("article"), "like").getGenerosityValue());
    }

    @Test
    public void triggerActionOfTheNextGenerosityEarnsItsPoints() {
        connectAnn();
        // After connectAnn the next generosity offered is the share tag, which triggerAction below
        // uses.
        assertEquals("share", services.getGenerosity().getTagID());
        events.clear();
        services.triggerAction("share");
        awaitEvent("ready:true");
        String body = bodyOf("generosity/store");
        assertTrue(body, body.contains("tagID=share"));
        assertTrue(body, body.contains("partnerID=demo-partner"));
        // The store earns 10 points, so 170 becomes 180, and no next generosity is left
        // afterwards.
        assertTrue(events.toString(), events.contains("win:10"));
        assertEquals(180, services.getUser().getUserBalance().intValue());
        assertNull(services.getGenerosity());
    }

    @Test
    public void triggerAutoSendsTheActionNameAsTag() {
        connectAnn();
        events.clear();
        // triggerAuto takes no tag; the request carries classID=auto and tagID=launch, and the 5
        // points earned turn 170 into 175.
        services.triggerAuto();
        awaitEvent("ready:true");
        String body = bodyOf("generosity/autostore");
        assertTrue(body, body.contains("classID=auto"));
        assertTrue(body, body.contains("tagID=launch"));
        assertTrue(events.toString(), events.contains("win:5"));
        assertEquals(175, services.getUser().getUserBalance().intValue());
    }

    @Test
    public void webViewBridgeSelectsTheClassAndTriggersAnAction() {
        connectAnn();
        // selectClassID takes the class ID from the URL path and makes it the current one.
        assertTrue(APMServicesJavaScriptInterface.handleUrlSchemeAppsmiles(null, "appsmilessdk://selectClassID/article"));
        assertEquals("article", services.getClassId());
        events.clear();
        // triggerAction through the bridge stores the same share tag as services.triggerAction, so
        // the balance again goes from 170 to 180.
        assertTrue(APMServicesJavaScriptInterface.handleUrlSchemeAppsmiles(null, "appsmilessdk://triggerAction/share"));
        awaitEvent("ready:true");
        assertTrue(bodyOf("generosity/store").contains("tagID=share"));
        assertEquals(180, services.getUser().getUserBalance().intValue());
    }
}
