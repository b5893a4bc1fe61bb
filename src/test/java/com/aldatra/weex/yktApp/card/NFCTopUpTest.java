/*
 * Drives the native card-writing page through a whole top-up against the stub backend. An order is
 * placed and, in most tests, marked paid. Its JSON is handed to the page as the metaData extra,
 * and a simulated card tap is delivered with newIntent. The page's answer reaches the base class's
 * js list and its failures show as toasts, after which the card and backend are checked directly.
 * The paid-order tests wait for the nfc_tip1 prompt before the first tap.
 */
package com.aldatra.weex.yktApp.card;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.yktApp.NFCReadWxActivity;
import com.aldatra.weex.yktApp.NFCRechargeWxActivity;
import com.aldatra.weex.yktApp.NFCWriteNativeActivity;
import com.aldatra.weex.yktApp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubdevices.TransitCard;
import stubserver.PhysicalCardBackend;

public class NFCTopUpTest extends NfcCardTest {

    /** Opens the top-up page as openNativePage("NativeWriteCardActivity") does, with the page's order. */
    private ActivityController<NFCWriteNativeActivity> openTopUp(String metaData) {
        // The order JSON travels as the string extra metaData, the same key the navigator tests
        // check when openNativePage starts this page.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NFCWriteNativeActivity.class)
                .putExtra("metaData", metaData);
        // setup() takes the page through create, start and resume, so it is in the foreground and
        // can receive taps through newIntent.
        return Robolectric.buildActivity(NFCWriteNativeActivity.class, open).setup();
    }

    /** Opens the top-up page with a paid 10.00 order for the card and waits until it asks for the card. */
    private ActivityController<NFCWriteNativeActivity> openPaidTopUp(TransitCard card) {
        PhysicalCardBackend backend = PhysicalCardBackend.on(server);
        // 1000 is in fen, so 10.00 yuan. The returned JSON carries the orderid that markPaid
        // needs.
        String meta = backend.placeRechargeOrder(card.cardNo(), 1000);
        backend.markPaid(JSON.parseObject(meta).getString("orderid"));
        ActivityController<NFCWriteNativeActivity> page = openTopUp(meta);
        waitFor(() -> page.get().findViewById(R.id.nfc_tip1).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void paidTopUpIsWrittenToTheCardAndShowsInTheNextRead() {
        TransitCard card = card();
        PhysicalCardBackend backend = PhysicalCardBackend.on(server);
        String meta = backend.placeRechargeOrder(card.cardNo(), 1000);
        String orderid = JSON.parseObject(meta).getString("orderid");
        backend.markPaid(orderid);
        // The recharge page is built first and kept, so the test can check that finishing the
        // write page also closes it.
        NFCRechargeWxActivity rechargePage = Robolectric.buildActivity(NFCRechargeWxActivity.class).setup().get();
        ActivityController<NFCWriteNativeActivity> page = openTopUp(meta);
        // the page polls the order until it is paid, then asks for the card
        waitFor(() -> page.get().findViewById(R.id.nfc_tip1).getVisibility() == View.VISIBLE);

        page.newIntent(tap(card));
        // The page reports the written card through the JS callback, so a non-empty js list means
        // the write has finished.
        waitFor(() -> !js.isEmpty());

        JSONObject written = result(js.get(0));
        // The card's 2580 plus the order's 1000 gives 3580 fen, which comes back as a string.
        assertEquals("3580", written.getString("balance"));
        // Records run newest first: the new 1000 top-up, then the card's existing 200 ride and
        // 5000 top-up.
        assertRecords(written.getJSONArray("recordList"), "充值", "1000", "消费", "200", "充值", "5000");
        assertTrue(backend.rechargeCompleted(orderid));
        // Exactly one record is appended to the card, the new top-up.
        assertEquals(1, card.appendedRecords().size());
        page.destroy();
        assertTrue(rechargePage.isFinishing()); // the top-up page it was opened from closes with it

        // Cleared so that js.get(0) below is the read page's answer and not the write page's.
        js.clear();
        // The same tap intent, redirected to the read page, shows that the new balance was stored
        // on the card itself.
        startReadPage(tap(card).setClass(RuntimeEnvironment.getApplication(), NFCReadWxActivity.class));
        assertEquals("3580", result(js.get(0)).getString("balance"));
    }

    @Test
    public void unpaidOrderIsRefusedAndTheCardKeepsItsBalance() {
        TransitCard card = card();
        PhysicalCardBackend backend = PhysicalCardBackend.on(server);
        String meta = backend.placeRechargeOrder(card.cardNo(), 1000);
        ActivityController<NFCWriteNativeActivity> page = openTopUp(meta);

        page.newIntent(tap(card));
        // No markPaid was called, so the tap fails and the page says so in a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("充值失败,请重新靠卡再试", ShadowToast.getTextOfLatestToast());
        // The balance is still 2580, nothing is sent to JS and the order is not completed.
        assertEquals(2580, card.balance());
        assertTrue(js.isEmpty());
        assertFalse(backend.rechargeCompleted(JSON.parseObject(meta).getString("orderid")));
        page.destroy();
    }

    @Test
    public void cardRemovedDuringTheWriteCanBeTappedAgainToFinishTheTopUp() {
        TransitCard card = card();
        ActivityController<NFCWriteNativeActivity> page = openPaidTopUp(card);
        card.removeAfter(5); // taken away just before the credit command
        page.newIntent(tap(card));
        // The first tap fails partway and leaves 2580. The order is still paid and open, so the
        // second tap below completes it to 3580.
        waitFor(() -> "充值失败,请重新靠卡再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2580, card.balance());

        page.newIntent(tap(card));
        waitFor(() -> !js.isEmpty());

        assertEquals("3580", result(js.get(0)).getString("balance"));
        page.destroy();
    }

    @Test
    public void tagWithoutIsoDepAsksForTheCardAgainAndTheTopUpStillGoesThrough() {
        TransitCard card = card();
        ActivityController<NFCWriteNativeActivity> page = openPaidTopUp(card);

        page.newIntent(tapTagWithoutIsoDep());
        // This is asserted with no wait, so the page shows this toast while the intent is being
        // delivered.
        assertEquals("请重新靠卡", ShadowToast.getTextOfLatestToast());

        // The rejected tag leaves the paid order pending, so the real card still gets the full
        // 10.00.
        page.newIntent(tap(card));
        waitFor(() -> !js.isEmpty());

        assertEquals("3580", result(js.get(0)).getString("balance"));
        page.destroy();
    }
}
