package com.evrara.apmsticker.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.webkit.WebView;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.sdk.service.APMStickerJavaScriptInterface;
import com.evrara.apmsticker.sdk.service.APMStickerUser;
import com.evrara.apmsticker.views.apm.APMBadge;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Points won through the host's calls (triggerAction, triggerAuto) and through the web page URL
 * bridge, each shown by the win badge; the host-side partner-client connect and save.
 */
public class WinBridgeUserTest extends StickerTestSupport {

    /**
     * Returns only when the win badge (state 2) carries the given points in both its model value
     * and its picto text. Passing the model check alone is not enough, because the text is still
     * counting up at that point.
     */
    private static void awaitWin(final int points) throws InterruptedException {
        final APMBadge badge = awaitBadge(2);
        // the previous win may still be on the badge for its 5 s: wait for this one
        await("win " + points + " on the badge", new Condition() {
            @Override
            public boolean holds() {
                return sticker().m_currentBadge.getBadge() == 2 && sticker().m_currentBadge.getValue() == points;
            }
        });
        // the count-up runs on a worker thread in real time: run its posts with the looper clock
        // held, so the badge's 5 s display does not end before it reaches the value
        TextView picto = badge.findViewById(R.id.APMTextViewPicto);
        // Each round idles the main looper, which runs the count-up steps already posted, then
        // sleeps 10 ms in real time so the worker can post more. The loop is capped at 1000
        // rounds, about 10 s. With points=10 it stops as soon as the text reads "+10".
        for (int i = 0; i < 1000 && !("+" + points).equals(picto.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The text is checked after the loop, so a timeout fails with the text actually shown.
        assertEquals("+" + points, picto.getText().toString());
        assertEquals(points, sticker().m_currentBadge.getValue());
    }

    @Test
    public void triggerActionAndTriggerAutoWinPoints() throws Exception {
        awaitBadge(1);
        connect("ann@example.com", "ann-pass");
        awaitBadge(3);
        // The balance is read after login, so the later checks are relative. A balance of 100
        // becomes 110 after "share" and 160 after "create".
        int points = balance();
        APMStickerPublic.sharedInstance(host.get()).triggerAction(host.get(), "share");
        awaitWin(10);
        assertEquals(points + 10, balance());
        APMStickerPublic.sharedInstance(host.get()).triggerAuto("create");
        awaitWin(50);
        assertEquals(points + 60, balance());
        // The first store request carries the action name as its tagID.
        assertTrue(received("generosity/store").get(0).contains("tagID=share"));
    }

    @Test
    public void webPageUrlsTriggerTheSdk() throws Exception {
        awaitBadge(1);
        connect("ann@example.com", "ann-pass");
        awaitBadge(3);
        WebView page = new WebView(host.get());
        // A URL in the appsmilessdk scheme is handled and returns true. The part after the scheme
        // names the command and its argument.
        assertTrue(APMStickerJavaScriptInterface.handleUrlSchemeAppsmiles(host.get(), page, "appsmilessdk://triggerAction/share"));
        awaitWin(10);
        assertTrue(APMStickerJavaScriptInterface.handleUrlSchemeAppsmiles(host.get(), page, "appsmilessdk://selectClassID/article"));
        // selectClassID stores its argument as the class id in the services core.
        assertEquals("article", com.evrara.apmservices.sdk.APMServicesCore.getInstance().getClassId());
        // A URL outside the scheme is not handled, so the method returns false.
        assertEquals(false, APMStickerJavaScriptInterface.handleUrlSchemeAppsmiles(host.get(), page, "https://example.com/share"));
    }

    @Test
    public void partnerClientConnectThenSave() throws Exception {
        awaitBadge(1);
        // The one-element arrays let the anonymous listeners hand their result back to the test
        // thread for the await below.
        final APMUser[] connected = new APMUser[1];
        JSONObject client = new JSONObject().put("email", "cli@example.com").put("firstName", "Cleo")
                .put("partnerClientID", "client-42");
        APMStickerUser.userClientConnect(host.get(), client, new APMUserConnectListener() {
            @Override
            public void userConnectSuccess(APMUser user) {
                connected[0] = user;
            }

            @Override
            public void failure(APMException e) {
                // A failure callback is turned into an AssertionError carrying the server's error
                // message.
                throw new AssertionError(e.errorMessage);
            }
        });
        await("client connect", new Condition() {
            @Override
            public boolean holds() {
                return connected[0] != null;
            }
        });
        // The partner client id travels in the credentials-check request.
        assertTrue(received("user/clientcheckcredentials").get(0).contains("partnerClientID=client-42"));
        // After a client connect the badge may end in state 3, 4 or 5, and any of them is
        // accepted.
        awaitBadge(3, 4, 5);

        final APMUser[] saved = new APMUser[1];
        APMStickerUser.userClientSave("Cleo", "Stone", "cli@example.com", "02/05/1985", "1 rue Neuve", "Lille",
                "59000", "FR", "1", new APMUserSaveListener() {
                    @Override
                    public void userSaveSuccess(APMUser user) {
                        saved[0] = user;
                    }

                    @Override
                    public void failure(APMException e) {
                        throw new AssertionError(e.errorMessage);
                    }
                });
        await("client save", new Condition() {
            @Override
            public boolean holds() {
                return saved[0] != null;
            }
        });
        String body = received("user/clientsave").get(0);
        // The body is form-encoded, so the birthdate's slashes arrive as %2F. The body is also
        // passed as the assertion message, so a failure shows it.
        assertTrue(body, body.contains("town=Lille") && body.contains("lastName=Stone") && body.contains("birthdate=02%2F05%2F1985"));
        // After the save, the user held by APMServicesPublic carries the saved town.
        assertEquals("Lille", APMServicesPublic.sharedInstance().getUser().getTown());
    }
}
