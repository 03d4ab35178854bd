/*
 * Gives every services test a fresh SDK core pointed at a newly started LoyaltyServer, plus tools
 * to wait for asynchronous results under Robolectric. Setup clears the shared core and pending
 * config requests, builds the services through APMServicesPublic, records each global listener
 * callback as a string in events, and calls initApp. Teardown drains pending requests before
 * stopping the server. Listener results land in a Box, and the await methods poll a box or the
 * events list while idling the main looper. receivedFor and bodyOf read the server's request log.
 */
package com.evrara.apmservices.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evrara.apmservices.configuration.ConfigCache;
import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserRefreshListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.LoyaltyServer;

/**
 * Starts the loyalty server stand-in, builds the SDK core through APMServicesPublic and points it
 * at the stand-in with initApp(partnerId, partnerSecret, baseUrl). Results posted to the main
 * looper are awaited by idling it while the network threads answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ServicesTestSupport {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected LoyaltyServer server;
    protected APMServices services;
    /** Global events of APMServicesListener, in order: loading, ready:true, disable, win:10, error:2. */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each APMEarn passed to apmServicesUserWinPoints, in arrival order, alongside its "win:"
     * string in events.
     */
    protected final List<APMEarn> wins = Collections.synchronizedList(new ArrayList<APMEarn>());

    /** What a listener received: the success value(s), or the failure. */
    protected static class Box<T> {
        /**
         * Fields are volatile so a result written on one thread is visible to the test thread
         * polling done.
         */
        public volatile T value;
        public volatile Object extra;
        public volatile APMException error;
        /**
         * Each success or fail method sets done last, after value, extra or error, so once await
         * sees done the result is already in place.
         */
        public volatile boolean done;

        public void success(T value) {
            this.value = value;
            this.done = true;
        }

        public void success(T value, Object extra) {
            this.extra = extra;
            success(value);
        }

        public void fail(APMException error) {
            this.error = error;
            this.done = true;
        }
    }

    /** A box for the user calls whose listeners hand back the user. */
    protected static class UserBox extends Box<APMUser>
            implements APMUserConnectListener, APMUserSaveListener, APMUserRefreshListener {
        @Override
        public void userConnectSuccess(APMUser user) {
            success(user);
        }

        @Override
        public void userSaveSuccess(APMUser user) {
            success(user);
        }

        @Override
        public void userRefreshSuccess(APMUser user) {
            success(user);
        }

        /**
         * One failure method serves all three listener interfaces, so the same box works for
         * connect, save and refresh.
         */
        @Override
        public void failure(APMException exception) {
            fail(exception);
        }
    }

    @Before
    public void startServicesAgainstStandIn() throws Exception {
        server = LoyaltyServer.start();
        // The core is a static singleton; clearing it makes sharedInstance build a new one for
        // this test's server rather than reuse the previous test's.
        APMServicesCore.sharedInstance = null;
        // The pending list is static as well; emptying it means the teardown drain waits only for
        // this test's requests.
        ConfigCache.pendingRequests.clear();
        services = APMServicesPublic.sharedInstance(app);
        services.setServicesListener(new APMServicesListener() {
            @Override
            public void apmServicesOnLoading() {
                events.add("loading");
            }

            @Override
            public void apmServicesUserWinPoints(APMEarn earn, APMUser user) {
                wins.add(earn);
                events.add("win:" + earn.getValue());
            }

            @Override
            public void apmServicesReady(boolean userConnected) {
                events.add("ready:" + userConnected);
            }

            @Override
            public void apmServicesDisable() {
                events.add("disable");
            }

            @Override
            public void apmServicesShowError(APMException error) {
                events.add("error:" + error.errorCode);
            }
        });
        // initApp points the services at this server's base URL with the partner credentials the
        // server accepts.
        services.initApp(LoyaltyServer.PARTNER_ID, LoyaltyServer.PARTNER_SECRET, server.baseUrl());
    }

    @After
    public void stopStandIn() {
        // let requests still in flight end before the next test builds a new core
        for (int i = 0; i < 100 && !ConfigCache.pendingRequests.isEmpty(); i++) {
            // At most 100 rounds of at least 10 ms each, so teardown waits about a second before
            // stopping the server anyway.
            idle();
        }
        server.stop();
        // Cleared again so the core of this finished test does not stay in the static field.
        APMServicesCore.sharedInstance = null;
    }

    /**
     * Runs the tasks queued on the main looper, then sleeps 10 ms to give other threads time to
     * post their results.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles the main looper until the condition holds (about 20 s at most). */
    protected static void await(String what, Condition condition) {
        // 2000 rounds of idle at 10 ms each give the roughly 20 s limit; the condition is tested
        // before idling, so one already met returns at once.
        for (int i = 0; i < 2000; i++) {
            if (condition.holds()) {
                // One more idle after the condition holds runs tasks posted along with the result
                // before the test goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            idle();
        }
        fail("timed out waiting for " + what);
    }

    protected interface Condition {
        boolean holds();
    }

    /**
     * Waits on done, which both success and fail set, so it returns on either outcome and the
     * caller checks error.
     */
    protected static <T> Box<T> await(final Box<T> box) {
        await("a listener callback", new Condition() {
            @Override
            public boolean holds() {
                return box.done;
            }
        });
        return box;
    }

    protected void awaitEvent(final String event) {
        await("event " + event + " in " + events, new Condition() {
            @Override
            public boolean holds() {
                // Matches the exact string, such as "ready:true"; any earlier entry counts, which
                // is why tests clear events before the step they wait on.
                return events.contains(event);
            }
        });
    }

    /** Lines the stand-in received for one path ("POST /2.0/<path> <body>"). */
    protected List<String> receivedFor(String path) {
        List<String> out = new ArrayList<String>();
        for (String line : server.received()) {
            // Accepts a POST to /2.0/<path> followed by a space, or a line starting with "GET "
            // plus the path, or with the path itself, as the "MAIL <address>" lines do. The
            // trailing space keeps "user/save" from matching "user/savepwd".
            if (line.startsWith("POST /2.0/" + path + " ") || line.startsWith("GET " + path) || line.startsWith(path)) {
                out.add(line);
            }
        }
        return out;
    }

    /** The one request body the stand-in received for the path. */
    protected String bodyOf(String path) {
        List<String> lines = receivedFor(path);
        // Exactly one matching request is required; zero or several fail with the whole log in the
        // message.
        assertEquals("requests to " + path + " in " + server.received(), 1, lines.size());
        String line = lines.get(0);
        // Searching for a space from index 5 skips the one after "POST" and finds the one after
        // the path, so "POST /2.0/gift/list amount=170&..." yields "amount=170&...".
        return line.substring(line.indexOf(' ', 5) + 1);
    }

    /** Connects ann@example.com with e-mail and password and waits for the "join" check-store. */
    protected APMUser connectAnn() {
        final UserBox box = new UserBox();
        // Events are cleared first so the ready:true awaited below comes from this connection and
        // not from an earlier launch.
        events.clear();
        APMServicesUser.userConnect("ann@example.com", "ann-pass", box);
        await(box);
        assertNull(box.error);
        assertNotNull(box.value.getUserToken());
        // Waiting for ready:true lets the join check-store finish, so callers see the balance
        // after its points.
        awaitEvent("ready:true");
        assertTrue(services.getUser().isConnected());
        return services.getUser();
    }
}
