/*
 * Walks the gift catalogue of a connected user. Two conversions follow: a voucher that shows a
 * code, then a coffee that shows a barcode and opens the burn screen. The history screens then
 * list the converted gift and the points won. A share of a gift that the host activity outlives is
 * expected to be dropped. convert drives each conversion through the confirm dialog and waits
 * until the result shows, whichever of the two forms it takes.
 */
package com.evrara.apmsticker.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.apmsticker.R;
import com.evrara.apmsticker.dialog.MessageDialog;
import com.evrara.apmsticker.fragment.APMBurnFragment;
import com.evrara.apmsticker.fragment.APMBurnsFragment;
import com.evrara.apmsticker.fragment.APMEarnsFragment;
import com.evrara.apmsticker.fragment.APMGiftFragment;
import com.evrara.apmsticker.fragment.APMGiftsFragment;
import com.evrara.apmsticker.fragment.APMMyAccountFragment;

import org.junit.Test;

/**
 * Gifts: list, one gift, its conversion (balance down, then its code or barcode and the burn
 * screen), a share left before it is ready, the burns history and its converted gift, and the
 * earns history.
 */
public class GiftsHistoryTest extends StickerTestSupport {

    /**
     * Needs the gifts list on screen. It records the balance, opens the gift, confirms the
     * conversion prompt and waits until the gift screen shows the result.
     */
    private APMGiftFragment convert(APMGiftsFragment gifts, String label) {
        awaitRows(gifts, R.id.ListViewGift);
        clickRow(gifts, R.id.ListViewGift, label);
        final APMGiftFragment gift = awaitScreen(APMGiftFragment.class);
        assertEquals(label, text(gift, R.id.TextViewGiftLabel));
        final int points = balance();
        int before = dialogsShown();
        click(gift, R.id.TextViewConvert);
        MessageDialog confirm = awaitMessage(before);
        assertEquals("Convert your points into \"" + label + "\"?", message(confirm));
        press(confirm, R.id.ButtonLeft);
        await("the conversion", new Condition() {
            @Override
            public boolean holds() {
                // && binds tighter than ||, so this reads as: the balance dropped and the info
                // panel is hidden, or a barcode is shown. A barcode gift therefore passes even
                // before the balance refreshes.
                return balance() < points && view(gift, R.id.LinearLayoutInfosGift).getVisibility() != View.VISIBLE
                        || view(gift, R.id.LinearLayoutBarcode).getVisibility() == View.VISIBLE;
            }
        });
        // Lets the follow-up requests and the screen updates finish before the caller reads views
        // or the balance.
        settle();
        return gift;
    }

    @Test
    public void convertedGiftsShowTheirCodeOrBarcodeAndTheBurnScreen() {
        APMMyAccountFragment account = openAccount();
        int points = balance();
        click(account, R.id.TextViewConvert);
        APMGiftsFragment gifts = awaitScreen(APMGiftsFragment.class);

        APMGiftFragment voucher = convert(gifts, "10% voucher");
        // The 10% voucher costs 120 points; for a starting balance of 500 the balance is then 380.
        assertEquals(points - 120, balance());
        assertEquals(View.VISIBLE, view(voucher, R.id.LinearLayoutCode).getVisibility());
        assertFalse(text(voucher, R.id.TextViewGiftCodeValue).isEmpty());
        // The balance in the popup header lives in the dialog's window, not in the gift fragment,
        // and must match the new value too.
        TextView header = (TextView) sticker().m_dialog.getDialog().findViewById(R.id.TextViewBalance);
        assertEquals("" + (points - 120), header.getText().toString());

        back(voucher);
        gifts = awaitScreen(APMGiftsFragment.class);
        APMGiftFragment coffee = convert(gifts, "Free coffee");
        // Free coffee costs another 50 points, so the total drop is 120 + 50 = 170.
        assertEquals(points - 170, balance());
        assertEquals(View.VISIBLE, view(coffee, R.id.LinearLayoutBarcode).getVisibility());
        String code = text(coffee, R.id.TextViewCodeBarcode);
        assertFalse(code.isEmpty());
        // Once converted, the convert button reads Show and leads to the burn screen for the same
        // code.
        assertEquals("Show", text(coffee, R.id.TextViewConvert));
        click(coffee, R.id.TextViewConvert);
        APMBurnFragment burn = awaitScreen(APMBurnFragment.class);
        assertEquals(code, text(burn, R.id.TextViewCodeBarcode));
        assertNotNull(((ImageView) view(burn, R.id.ImageViewBarcode)).getDrawable());
        // One availability check per conversion, two in all.
        assertEquals(2, received("gift/checkavailability").size());

        // Three backs go from the burn screen to the gift, to the list and to the account screen.
        back(burn);
        back(awaitScreen(APMGiftFragment.class));
        back(awaitScreen(APMGiftsFragment.class));
        click(awaitScreen(APMMyAccountFragment.class), R.id.TextViewBurns);
        APMBurnsFragment burns = awaitScreen(APMBurnsFragment.class);
        awaitRows(burns, R.id.ListViewBurns);
        clickRow(burns, R.id.ListViewBurns, "Free coffee");
        APMGiftFragment converted = awaitScreen(APMGiftFragment.class);
        // The burns history reopens the converted gift with the same barcode code that was shown
        // at conversion.
        assertEquals(code, text(converted, R.id.TextViewCodeBarcode));
    }

    @Test
    public void aShareLeftBeforeItIsReadyIsDropped() throws InterruptedException {
        click(openAccount(), R.id.TextViewConvert);
        APMGiftFragment voucher = convert(awaitScreen(APMGiftsFragment.class), "10% voucher");
        // Tapping the mail row starts preparing the share.
        click(voucher, R.id.LinearLayoutMail);
        // the share is made ready off the main thread; the host activity goes before it is shown
        Thread.sleep(500);
        // Destroying the host after the short wait means the prepared share finds no live activity
        // to start from.
        host.pause().stop().destroy();
        settle();
        // No activity may have been started, so no share was shown.
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void earnsHistoryListsThePointsWon() {
        click(openAccount(), R.id.TextViewEarns);
        APMEarnsFragment earns = awaitScreen(APMEarnsFragment.class);
        awaitRows(earns, R.id.ListViewEarns);
        // Both the opening balance and the sign-up reward must appear as rows of the earns list.
        assertEarnRow(earns, R.id.ListViewEarns, "Opening balance");
        assertEarnRow(earns, R.id.ListViewEarns, "Joined the programme");
        assertEquals("My points", text(earns, R.id.TextViewTitle));
    }

    /**
     * Inflates each row with a null convertView and joins the rows' labels with |, so a failure
     * prints every label found, such as "Opening balance|Joined the programme|".
     */
    private static void assertEarnRow(com.evrara.apmsticker.fragment.APMFragment screen, int listId, String label) {
        android.widget.ListView list = (android.widget.ListView) view(screen, listId);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            labels.append(((TextView) row.findViewById(R.id.TextViewLabel)).getText()).append('|');
        }
        assertTrue(labels.toString(), labels.toString().contains(label));
    }
}
