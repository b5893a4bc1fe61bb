/*
 * Shared base for the card tests. Before each test it starts a stub server, reports the device as
 * having NFC with the adapter on, and points the app's static JS callback at the js list. After
 * each test it waits for in-flight HTTP calls and the main looper to finish before stopping the
 * server. Subclasses build taps from TransitCard fakes or a bare NfcA tag, and read the pages'
 * JSON answers from js with result and assertRecords.
 */
package com.aldatra.weex.yktApp.card;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.NFCReadWxActivity;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import stubdevices.ShadowCardIsoDep;
import stubdevices.TransitCard;
import stubserver.StubServer;

/** Base of the physical-card tests: the stub server, NFC on, and the JS side's callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
public abstract class NfcCardTest {
    protected StubServer server;
    /**
     * A concurrent list, so the test can read it while page callbacks append to it.
     */
    protected final List<String> js = new CopyOnWriteArrayList<>();

    @Before
    public void setUpCardWorld() throws Exception {
        server = new StubServer().start();
        // The feature flag is set before getDefaultAdapter is called, because that method returns
        // null on a device without FEATURE_NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        // what AppNavigatorModule.openNativePage keeps for the native page
        SampleApplicationLike.mJSCallback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                // Data is stored as its string form so that result can parse the JSON answers
                // back.
                js.add(String.valueOf(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                js.add(String.valueOf(data));
            }
        };
    }

    @After
    public void stopServer() {
        // a page's last request answers in this test, not on the next test's main looper
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtils.class, "client");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // Idling after the calls end runs any response handlers they posted to the main looper
        // while the server is still up.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** A card as the issuer sold it: 25.80 yuan, a top-up and a ride on record. */
    protected static TransitCard card() {
        // 2580 fen is the starting balance that the top-up tests raise to 3580.
        return new TransitCard("31500001", 1000, 2580)
                .withRecord("02", 5000, "20260101083000")
                .withRecord("06", 200, "20260102090000");
    }

    /** The intent that NFC foreground dispatch delivers when the card is held to the phone. */
    protected static Intent tap(TransitCard card) {
        // The same intent serves both as a newIntent for an open page and as the launch intent of
        // the read page.
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card.tap());
    }

    /** A tag held to the phone that speaks NfcA but not ISO-DEP (a sticker, a MIFARE Ultralight). */
    protected static Intent tapTagWithoutIsoDep() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x00);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        // The tag lists NFC_A as its only technology, so asking it for ISO-DEP yields nothing.
        Tag tag = Tag.createMockTag(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66},
                new int[]{TagTechnology.NFC_A}, new Bundle[]{nfcA}, 1L);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    protected static JSONObject result(String json) {
        return JSON.parseObject(json);
    }

    protected static void assertRecords(JSONArray records, String... typesAndMoney) {
        // Arguments come in type and money pairs. Six strings mean three records, and record i is
        // checked against entries 2i and 2i+1. With an odd count, the last string is never
        // checked.
        assertEquals(typesAndMoney.length / 2, records.size());
        for (int i = 0; i < records.size(); i++) {
            assertEquals(typesAndMoney[2 * i], records.getJSONObject(i).getString("type"));
            assertEquals(typesAndMoney[2 * i + 1], records.getJSONObject(i).getString("money"));
        }
    }

    protected static NFCReadWxActivity startReadPage(Intent launch) {
        return Robolectric.buildActivity(NFCReadWxActivity.class, launch).setup().get();
    }

    protected static void assertTrueWithin(BooleanSupplier done) {
        waitFor(done);
        // Asserting again after waitFor makes the test fail if waitFor returned with the condition
        // still false.
        assertTrue(done.getAsBoolean());
    }
}
