/*
 * Checks what the NFC read page hands to JavaScript for a simulated card tap, whether the tap
 * launches the page or reaches it while it runs. A failing status, a card removed mid-read and a
 * tag without IsoDep must all leave the js list from NfcCardTest empty.
 */
package com.aldatra.weex.yktApp.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.yktApp.NFCReadWxActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubdevices.TransitCard;

public class NFCReadTest extends NfcCardTest {

    @Test
    public void cardTapThatStartsThePageGivesNumberBalanceAndRecordsToJs() {
        TransitCard card = card();
        // The tap intent is pointed at the read page so that it starts the page instead of
        // arriving through newIntent.
        Intent launch = tap(card).setClass(RuntimeEnvironment.getApplication(), NFCReadWxActivity.class);

        startReadPage(launch);

        assertEquals(1, js.size());
        JSONObject r = result(js.get(0));
        assertEquals("3150000100001000", r.getString("cardNo"));
        assertEquals("2580", r.getString("balance"));
        assertRecords(r.getJSONArray("recordList"), "消费", "200", "充值", "5000");
        // Records come in order, the 200 consumption first and then the 5000 top-up, with each
        // time in yyyyMMddHHmmss form.
        assertEquals("20260102090000", r.getJSONArray("recordList").getJSONObject(0).getString("time"));
    }

    @Test
    public void cardAnsweringAnErrorStatusGivesJsNothing() {
        TransitCard card = card();
        card.failWith("805C", "6A82"); // balance file not found
        ActivityController<NFCReadWxActivity> page = Robolectric.buildActivity(NFCReadWxActivity.class).setup();

        page.newIntent(tap(card));

        assertTrue(js.isEmpty());
    }

    @Test
    public void cardRemovedMidReadGivesJsNothing() {
        TransitCard card = card();
        card.removeAfter(3); // gone before the balance is read
        ActivityController<NFCReadWxActivity> page = Robolectric.buildActivity(NFCReadWxActivity.class).setup();

        page.newIntent(tap(card));

        assertTrue(js.isEmpty());
    }

    @Test
    public void tagWithoutIsoDepGivesJsNothingAndDoesNotCrashThePage() {
        ActivityController<NFCReadWxActivity> page = Robolectric.buildActivity(NFCReadWxActivity.class).setup();

        page.newIntent(tapTagWithoutIsoDep());

        // The test passes only if the tap also threw nothing.
        assertTrue(js.isEmpty());
    }
}
