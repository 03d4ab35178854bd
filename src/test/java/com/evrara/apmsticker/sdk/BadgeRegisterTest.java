/*
 * Covers the visitor's invite badge and the register form. The badge part checks that the host can
 * move the badge, that it can be hidden and shown again, and what its tap leads to: the register
 * screen, the host's own click listener, or, once connected, the next badge. The form part checks
 * that each bad input is refused in turn and that a valid account earns the welcome points.
 * Everything goes through the StickerTestSupport helpers, which poll the main looper until the
 * badge or screen under test appears.
 */
package com.evrara.apmsticker.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrara.apmsticker.R;
import com.evrara.apmsticker.fragment.APMRegisterFragment;
import com.evrara.apmsticker.views.apm.APMBadge;

import org.junit.Test;

/**
 * The badge of a visitor (invite to join), moved by the host, hidden and restarted, its tap
 * opening the popup on the register screen (or going to the host's badge-click listener, or once
 * connected on to the next badge), and
 * the register form: refused input, then an account created that earns the welcome points.
 */
public class BadgeRegisterTest extends StickerTestSupport {

    @Test
    public void badgeInvitesToJoinAndItsTapOpensTheRegisterScreen() {
        APMBadge badge = awaitBadge(1);
        // A fresh visitor's queue holds exactly one update, the invite badge.
        assertEquals(1, sticker().m_listUpdateBadges.size());
        // moveBadge(100, 200, ...) is expected to land in the badge's FrameLayout margins as
        // leftMargin 100 and topMargin 200.
        APMStickerPublic.sharedInstanceBadgeManager().moveBadge(100, 200, false, 0, null);
        android.widget.FrameLayout.LayoutParams place = (android.widget.FrameLayout.LayoutParams) badge.getLayoutParams();
        assertEquals(100, place.leftMargin);
        assertEquals(200, place.topMargin);
        tapBadge();
        APMRegisterFragment register = awaitScreen(APMRegisterFragment.class);
        assertEquals("Welcome", text(register, R.id.TextViewTitle));
        // The badge is expected to be hidden while the popup it opened is showing.
        assertEquals(APMBadge.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void aHiddenBadgeIsSeenAgainAfterARestart() {
        APMBadge badge = awaitBadge(1);
        // The hide runs as an animation, so settle lets it finish before alpha is read as 0;
        // restart must bring alpha back to 1.
        badge.hide(false, null);
        settle();
        assertEquals(0f, badge.getAlpha(), 0f);
        badge.restart();
        settle();
        assertEquals(1f, badge.getAlpha(), 0f);
    }

    @Test
    public void aTapOnTheInviteBadgeOfAConnectedUserMovesOnToTheNextBadge() {
        awaitBadge(1);
        connect("ann@example.com", "ann-pass");
        // the invite badge is still within its timed display: no popup takes its tap
        assertEquals(1, sticker().m_currentBadge.getBadge());
        tapBadge();
        // After the tap the badge moves on to code 2 (win) or code 3, whichever comes first, and
        // no popup opens.
        awaitBadge(2, 3);
        assertNull(sticker().m_dialog);
    }

    @Test
    public void hostBadgeClickListenerTakesOverTheTap() {
        // A one-element array lets the anonymous listener hand the badge id back. Returning true
        // is expected to claim the tap, which is why the test checks that no popup opened.
        final int[] clicked = {0};
        APMStickerPublic.sharedInstanceBadgeManager().setOnBadgeClickListener(new APMOnBadgeClickListener() {
            @Override
            public boolean onBadgeClick(int idBadge) {
                clicked[0] = idBadge;
                return true;
            }
        });
        awaitBadge(1);
        tapBadge();
        // settle gives the listener call time to run if the tap is handled through posted work.
        settle();
        assertEquals(1, clicked[0]);
        assertNull(sticker().m_dialog);
    }

    @Test
    public void registerRefusesWrongInputThenCreatesTheAccountAndTheBadgeShowsThePoints() {
        awaitBadge(1);
        tapBadge();
        APMRegisterFragment register = awaitScreen(APMRegisterFragment.class);
        type(register, R.id.EditTextFirstname, "Zoe");
        // Each retry fixes one field, so the refusals come in order: e-mail without @, then the
        // three-character password "zoe" below the four-character minimum, then the unticked
        // terms.
        type(register, R.id.EditTextEmail, "zoe.example.com");
        type(register, R.id.EditTextPassword, "zoe-pass");
        int before = dialogsShown();
        click(register, R.id.TextViewSave);
        assertEquals("Please enter a valid e-mail", message(awaitMessage(before)));

        type(register, R.id.EditTextEmail, "zoe@example.com");
        type(register, R.id.EditTextPassword, "zoe");
        before = dialogsShown();
        click(register, R.id.TextViewSave);
        assertEquals("Password too short (4 characters at least)", message(awaitMessage(before)));

        type(register, R.id.EditTextPassword, "zoe-pass");
        before = dialogsShown();
        click(register, R.id.TextViewSave);
        assertEquals("Please accept the terms of use", message(awaitMessage(before)));
        // None of the three refusals may reach the server.
        assertTrue(received("user/create").isEmpty());

        // No dialog count is taken here because a successful save closes the popup instead of
        // showing a message.
        click(register, R.id.ImageViewCheckCGU);
        click(register, R.id.TextViewSave);
        await("the popup to close", new Condition() {
            @Override
            public boolean holds() {
                return sticker().m_dialog == null && !received("user/create").isEmpty();
            }
        });
        String body = received("user/create").get(0);
        // The @ is percent-encoded as %40 in the form body.
        assertTrue(body, body.contains("email=zoe%40example.com") && body.contains("firstName=Zoe"));
        final APMBadge badge = awaitBadge(2);
        // The welcome win badge carries 50 points. Its counter text is filled in after the badge
        // appears, so it is polled until it reads +50, and the balance then stands at 50.
        assertEquals(50, sticker().m_currentBadge.getValue());
        await("the win counter", new Condition() {
            @Override
            public boolean holds() {
                return "+50".equals(((TextView) badge.findViewById(R.id.APMTextViewPicto)).getText().toString());
            }
        });
        assertEquals(50, balance());
    }
}
