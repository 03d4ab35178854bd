/*
 * Base of all the sticker tests, built on Robolectric. Before each test it starts a LoyaltyServer
 * and points the SDK at it, clears the SDK's static singletons and pending requests, and then
 * builds and resumes the example host activity. The helpers drive the real badge and popup, and
 * every wait polls a condition between idle steps. Each step advances the main looper by 50 ms of
 * fake time and also sleeps 10 ms of real time, so the SDK's worker threads and HTTP calls can
 * progress. After each test it drains requests still in flight, then stops the server and clears
 * the property.
 */
package com.evrara.apmsticker.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrara.apmservices.configuration.ConfigCache;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.APMFragment;
import com.evrara.apmsticker.fragment.APMHomeMsgFragment;
import com.evrara.apmsticker.fragment.APMMyAccountFragment;
import com.evrara.apmsticker.views.apm.APMBadge;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import examples.LoyaltyHostActivity;
import host.LoyaltyServer;

/**
 * Runs the example host (examples.LoyaltyHostActivity) against the loyalty server stand-in, with
 * fresh SDK singletons, and drives the real badge and popup: taps, fields, buttons, and waits on
 * the main looper (fake clock and real time, for the SDK's worker threads and network).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class StickerTestSupport {

    /**
     * The server records every request it gets; received filters those records by path.
     */
    protected LoyaltyServer server;
    /**
     * Kept as a controller so that tests can pause, stop and destroy the host in the middle of a
     * flow.
     */
    protected ActivityController<LoyaltyHostActivity> host;

    @Before
    public void startHostAgainstStandIn() throws Exception {
        server = LoyaltyServer.start();
        // Set before the host is built, because building the host is what starts the SDK that the
        // tests then wait on.
        System.setProperty("loyalty.baseUrl", server.baseUrl());
        // Nulling the static instances makes each test start as a fresh visitor with an empty
        // badge queue, not with the state left by the previous test.
        StickerManager.instance = null;
        StickerManager.badgeManager = null;
        // The services core's static field is reached by reflection with setAccessible and set to
        // null in the same way.
        Field core = Class.forName("com.evrara.apmservices.sdk.APMServicesCore").getDeclaredField("sharedInstance");
        core.setAccessible(true);
        core.set(null, null);
        // Requests left over from an earlier test would otherwise keep settle waiting.
        ConfigCache.pendingRequests.clear();
        host = Robolectric.buildActivity(LoyaltyHostActivity.class).setup();
    }

    @After
    public void stopStandIn() {
        // At most 100 idle steps, about 5 s of fake time, let in-flight requests finish before the
        // server goes away beneath them.
        for (int i = 0; i < 100 && !ConfigCache.pendingRequests.isEmpty(); i++) {
            idle();
        }
        server.stop();
        System.clearProperty("loyalty.baseUrl");
    }

    protected static StickerManager sticker() {
        return StickerManager.sharedInstancePrivate();
    }

    protected static void idle() {
        // idleFor runs every main-looper task due within 50 ms of fake time. The real 10 ms sleep
        // gives background threads a chance to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected interface Condition {
        boolean holds();
    }

    /** Idles the main looper until the condition holds (about 20 s of real time at most). */
    protected static void await(String what, Condition condition) {
        // The condition is checked before the first idle, so one that already holds returns at
        // once; after 2000 failed checks, fail throws an AssertionError.
        for (int i = 0; i < 2000; i++) {
            if (condition.holds()) {
                return;
            }
            idle();
        }
        fail("timed out waiting for " + what);
    }

    /** Lets whatever is running settle: animations, posted work and requests in flight. */
    protected static void settle() {
        // A fixed 40 steps (2 s of fake time) covers animations and posted work. Up to 400 more
        // steps follow while requests are pending, and one last step runs callbacks posted by the
        // final answer.
        for (int i = 0; i < 40; i++) {
            idle();
        }
        for (int i = 0; i < 400 && !ConfigCache.pendingRequests.isEmpty(); i++) {
            idle();
        }
        idle();
    }

    /** Waits until the badge shows one of the badge codes (1 invite, 2 win, 4 user, 5 gift, 6 admin). */
    protected static APMBadge awaitBadge(final int... codes) {
        Condition shown = new Condition() {
            @Override
            public boolean holds() {
                // Both the badge view and its current update must exist before the code is
                // compared.
                if (sticker().getBadge() == null || sticker().m_currentBadge == null) {
                    return false;
                }
                for (int code : codes) {
                    if (sticker().m_currentBadge.getBadge() == code) {
                        return true;
                    }
                }
                return false;
            }
        };
        try {
            await("badge " + java.util.Arrays.toString(codes), shown);
        } catch (AssertionError e) {
            // The AssertionError is rethrown with the queue state appended, so a timeout shows
            // which badge came instead.
            throw new AssertionError(e.getMessage() + badgeState());
        }
        return sticker().getBadge();
    }

    private static String badgeState() {
        // Produces text such as " (queue: 2 3, current: 1, shown: true, loading: false)".
        StringBuilder b = new StringBuilder(" (queue:");
        for (com.evrara.apmsticker.views.apm.model.APMUpdateBadge u : sticker().m_listUpdateBadges) {
            b.append(' ').append(u.getBadge());
        }
        b.append(", current: ").append(sticker().m_currentBadge == null ? null : sticker().m_currentBadge.getBadge());
        b.append(", shown: ").append(sticker().getBadge() != null);
        b.append(", loading: ").append(APMServicesPublic.sharedInstance().sdkIsLoading()).append(')');
        return b.toString();
    }

    /** A finger tap on the floating badge (press and release). */
    protected static void tapBadge() {
        APMBadge badge = sticker().getBadge();
        // Both events share the same down time, and the up event comes 50 ms later at the same
        // point (10, 10) within the badge, so the pair reads as one short tap.
        long t = SystemClock.uptimeMillis();
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Waits until the popup shows a screen of the class, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends APMFragment> T awaitScreen(final Class<T> screen) {
        await("popup screen " + screen.getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                // Each link of the chain is checked for null, because the popup or its container
                // may not exist yet.
                APMFragment current = sticker().m_dialog != null && sticker().m_dialog.containerFragment != null
                        ? sticker().m_dialog.containerFragment.getCurrentFragment() : null;
                // The screen must also be resumed and have a view before the helpers read its
                // widgets; the unchecked cast below is covered by this isInstance test.
                return screen.isInstance(current) && current.isResumed() && current.getView() != null;
            }
        });
        settle();
        return (T) sticker().m_dialog.containerFragment.getCurrentFragment();
    }

    protected static View view(APMFragment screen, int id) {
        // Asserting here gives a clear failure for a wrong id instead of a NullPointerException at
        // the caller.
        View v = screen.getView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    protected static String text(APMFragment screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so any validation has to run on the later button
     * click.
     */
    protected static void type(APMFragment screen, int id, String value) {
        ((EditText) view(screen, id)).setText(value);
    }

    /** Taps the list row whose item's text (toString or label) contains the given text. */
    protected static void clickRow(APMFragment screen, int listId, String text) {
        // The first row whose label contains the text is clicked, so a label that is a prefix of
        // another must come first or be made unique.
        android.widget.ListView list = (android.widget.ListView) view(screen, listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (String.valueOf(label(item)).contains(text)) {
                // The row view passed to performItemClick is freshly inflated, and its position
                // also serves as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        fail("no row " + text + " in " + screen.getClass().getSimpleName());
    }

    private static Object label(Object item) {
        // Tries getLabel, then getTagLabel. Any exception, such as a missing method, moves on to
        // the next getter, and the item itself is the fallback, so String.valueOf uses its
        // toString.
        for (String getter : new String[]{"getLabel", "getTagLabel"}) {
            try {
                return item.getClass().getMethod(getter).invoke(item);
            } catch (Exception e) {
                // next
            }
        }
        return item;
    }

    /** Waits until the list of the screen has rows. */
    protected void awaitRows(final APMFragment screen, final int listId) {
        final android.widget.ListView list = (android.widget.ListView) view(screen, listId);
        try {
            await("rows of " + screen.getClass().getSimpleName(), new Condition() {
                @Override
                public boolean holds() {
                    // A list can have an adapter before its data arrives, or be hidden while
                    // loading, so all three checks must pass.
                    return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE;
                }
            });
        } catch (AssertionError e) {
            // The failure message adds the adapter, the visibility, the current screen and every
            // request received.
            throw new AssertionError(e.getMessage() + " (adapter " + list.getAdapter() + ", visibility " + list.getVisibility()
                    + ", screen " + sticker().m_dialog.containerFragment.getCurrentFragment() + ", requests " + server.received() + ")");
        }
    }

    /** Waits until the view of the screen is shown. */
    protected static void awaitShown(final APMFragment screen, final int id) {
        await("view shown in " + screen.getClass().getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                // view asserts that the id exists on each poll, so a wrong id fails at once rather
                // than timing out.
                return view(screen, id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Taps the header's back button of the screen shown. */
    protected static void back(APMFragment screen) {
        click(screen, R.id.ImageViewBack);
    }

    protected static void click(APMFragment screen, int id) {
        // performClick returns true only when a click listener ran, so a tap on a view without a
        // listener fails the test.
        assertTrue(view(screen, id).performClick());
    }

    /** Clicks the popup's header view (close, account, logout). */
    protected static void clickHeader(int id) {
        // Header views belong to the dialog's window and not to the current fragment's view, hence
        // the lookup through getDialog.
        View v = sticker().m_dialog.getDialog().findViewById(id);
        assertTrue(v.performClick());
    }

    /** The message of the newest SDK message dialog shown after the given count of dialogs. */
    protected static MessageDialog awaitMessage(final int shownBefore) {
        await("a message dialog", new Condition() {
            @Override
            public boolean holds() {
                // Any showing MessageDialog among the newer dialogs ends the wait.
                for (Dialog d : shownAfter(shownBefore)) {
                    if (d instanceof MessageDialog && d.isShowing()) {
                        return true;
                    }
                }
                return false;
            }
        });
        MessageDialog last = null;
        // The last MessageDialog in the list is returned, showing or not. For example, with a
        // before count of 3, shown dialogs 4 and 5, and dialog 5 a MessageDialog, dialog 5 is
        // returned.
        for (Dialog d : shownAfter(shownBefore)) {
            if (d instanceof MessageDialog) {
                last = (MessageDialog) d;
            }
        }
        return last;
    }

    protected static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.TextViewMessage)).getText().toString();
    }

    protected static int dialogsShown() {
        return ShadowDialog.getShownDialogs().size();
    }

    private static List<Dialog> shownAfter(int before) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Math.min keeps subList valid when fewer dialogs are listed than the count given. The
        // result is a copy, so later shown dialogs do not change the list being looped over.
        return new ArrayList<Dialog>(all.subList(Math.min(before, all.size()), all.size()));
    }

    /** Taps a button of a message dialog and closes it. */
    protected static void press(Dialog d, int buttonId) {
        assertTrue(d.findViewById(buttonId).performClick());
        // One idle step runs the work the click posted, such as the dismissal and the screen it
        // opens.
        idle();
    }

    /**
     * Ann connects (as the login screen does); her badge tells of a reward waiting, its tap opens
     * that message, and the header's account button her account.
     */
    protected static APMMyAccountFragment openAccount() {
        // Code 3 is the badge of the connected test account; its tap opens the home message
        // screen, from which the header's account button is reached.
        awaitBadge(1);
        connect("ann@example.com", "ann-pass");
        awaitBadge(3);
        tapBadge();
        awaitScreen(APMHomeMsgFragment.class);
        clickHeader(R.id.RelativeLayoutAccount);
        return awaitScreen(APMMyAccountFragment.class);
    }

    /** Connects an account of the stand-in through the services layer (as a login does). */
    protected static APMUser connect(String email, String password) {
        // One-element arrays let the callbacks hand back their results. await polls until either
        // one is set, and a failure then fails assertEquals with the exception.
        final APMUser[] user = new APMUser[1];
        final APMException[] error = new APMException[1];
        APMServicesUser.userConnect(email, password, new APMUserConnectListener() {
            @Override
            public void userConnectSuccess(APMUser u) {
                user[0] = u;
            }

            @Override
            public void failure(APMException e) {
                error[0] = e;
            }
        });
        await("connect " + email, new Condition() {
            @Override
            public boolean holds() {
                return user[0] != null || error[0] != null;
            }
        });
        assertEquals(null, error[0]);
        return user[0];
    }

    protected static int balance() {
        // Reads the balance from the services singleton's current user, so a user must be
        // connected first.
        return APMServicesPublic.sharedInstance().getUser().getUserBalance();
    }

    /** Lines the stand-in received for one path ("POST /2.0/<path> <body>"). */
    protected List<String> received(String path) {
        List<String> out = new ArrayList<String>();
        for (String line : server.received()) {
            // The space after the path keeps "user/save" from also matching "user/savepwd".
            if (line.startsWith("POST /2.0/" + path + " ")) {
                out.add(line);
            }
        }
        return out;
    }
}
