/*
 * Drives two popup flows through the shared StickerTestSupport helpers: an admin account that
 * edits, saves and removes a reward, and a user who opens the about pages and then unsubscribes.
 * Each step waits for the next screen before touching its views. Each test checks both the texts
 * of the SDK's message dialogs and the request bodies that the local LoyaltyServer recorded.
 */
package com.evrara.apmsticker.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.APMAboutFragment;
import com.evrara.apmsticker.fragment.APMEditGenerosityFragment;
import com.evrara.apmsticker.fragment.APMManageGenerosityFragment;
import com.evrara.apmsticker.fragment.APMMyAccountFragment;
import com.evrara.apmsticker.fragment.APMUnsubscribeFragment;

import org.junit.Test;

/**
 * The admin's screens (rewards list, edit and save, remove) and the about pages with the
 * unsubscribe screen.
 */
public class AdminAboutTest extends StickerTestSupport {

    /**
     * Expects the rewards list to be on screen already, because the admin badge was tapped or a
     * save returned to it. Checks the header's logout icon, waits for the rows since they load
     * asynchronously, then opens the row whose label contains the reward name.
     */
    private APMEditGenerosityFragment openShareReward() {
        APMManageGenerosityFragment manage = awaitScreen(APMManageGenerosityFragment.class);
        assertEquals(View.VISIBLE, sticker().m_dialog.getDialog().findViewById(R.id.ImageViewLogout).getVisibility());
        awaitRows(manage, R.id.ListViewGenerosity);
        clickRow(manage, R.id.ListViewGenerosity, "Share an article");
        return awaitScreen(APMEditGenerosityFragment.class);
    }

    @Test
    public void adminManagesTheRewards() {
        awaitBadge(1);
        connect("admin@example.com", "admin-pass");
        // Code 6 is the admin badge, and its tap is what brings up the rewards list that
        // openShareReward waits for.
        awaitBadge(6);
        tapBadge();
        APMEditGenerosityFragment edit = openShareReward();
        assertEquals("Share an article", text(edit, R.id.TextViewGenerosityAction));
        type(edit, R.id.EditTextCeiling, "5");
        // The count is taken before the click, so awaitMessage only looks at dialogs shown from
        // now on and not at earlier ones still in the shadow's list.
        int before = dialogsShown();
        click(edit, R.id.TextViewSave);
        assertEquals("Reward saved", message(awaitMessage(before)));
        String saved = received("generosity/save").get(0);
        // The body is form-encoded, so the ceiling typed as 5 shows up as a field ending in =5.
        assertTrue(saved, saved.contains("=5"));

        edit = openShareReward();
        before = dialogsShown();
        click(edit, R.id.TextViewRemove);
        MessageDialog confirm = awaitMessage(before);
        assertEquals("Remove this reward?", message(confirm));
        before = dialogsShown();
        // ButtonLeft confirms the removal. The count was taken again first, because the confirm
        // dialog itself is now in the list of shown dialogs.
        press(confirm, R.id.ButtonLeft);
        assertEquals("Reward removed", message(awaitMessage(before)));
        assertEquals(1, received("generosity/remove").size());
    }

    @Test
    public void aboutPagesThenUnsubscribe() {
        // The unsubscribe flag is set on the badge manager before any screen opens; the about
        // page's unsubscribe row is clicked later on.
        APMStickerPublic.sharedInstanceBadgeManager().set("FEATURE_UNSUBSCRIBE", true);
        APMMyAccountFragment account = openAccount();
        click(account, R.id.TextViewAbout);
        APMAboutFragment about = awaitScreen(APMAboutFragment.class);
        assertEquals("More", text(about, R.id.TextViewTitle));
        assertTrue(((android.widget.Gallery) view(about, R.id.GalleryWeb)).getAdapter().getCount() > 1);
        click(about, R.id.LinearLayoutUnsubscribe);
        APMUnsubscribeFragment unsubscribe = awaitScreen(APMUnsubscribeFragment.class);
        type(unsubscribe, R.id.EditTextComment, "Too many mails");
        click(unsubscribe, R.id.TextViewValid);
        // Success is read from the popup closing, which clears m_dialog, and not from a message
        // dialog.
        await("the popup to close", new Condition() {
            @Override
            public boolean holds() {
                return sticker().m_dialog == null;
            }
        });
        String body = received("user/unsubscribe").get(0);
        // Spaces in the comment may be encoded as + or as %20, so the test accepts either form.
        assertTrue(body, body.contains("Too+many+mails") || body.contains("Too%20many%20mails"));
    }
}
