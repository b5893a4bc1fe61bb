/*
 * Calls JyWxNativeFunctionModule under Robolectric the way JS does, with a JSON argument string
 * and a JSCallback whose values are collected in order. Each test gets a module from the Weex
 * engine's registry, bound to a set-up AndroidToWeexActivity. The tests cover the toast and
 * loading dialog, the dial intent and version string, and an empty phone number answering
 * WX_FAILED. They also run a version check against a local stub server that must offer only a
 * higher app version.
 */
package com.aldatra.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.aldatra.weex.yktApp.MainActivity;
import com.aldatra.weex.yktApp.activity.AndroidToWeexActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** A Weex page's JS shows a toast and a loading dialog through the native-function module. */
@RunWith(RobolectricTestRunner.class)
public class JyWxNativeFunctionModuleTest {
    /**
     * Collects every callback value in call order; tests read index 0 as the first answer.
     */
    private final List<Object> results = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) { results.add(data); }
        public void invokeAndKeepAlive(Object data) { results.add(data); }
    };

    private JyWxNativeFunctionModule module() throws Exception {
        // Created through WXSDKEngine.getModule, so the module must already be registered under
        // this name when a test runs.
        JyWxNativeFunctionModule module =
                (JyWxNativeFunctionModule) WXSDKEngine.getModule("JyWxNativeFunctionModule").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(AndroidToWeexActivity.class).setup().get());
        return module;
    }

    @Test
    public void toastAndLoadingDialogShowAndHide() throws Exception {
        JyWxNativeFunctionModule module = module();
        module.toast("{\"text\":\"已保存\"}", callback);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        module.loadingShow(callback);
        // The loading dialog is looked up only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中...", ((TextView) dialog.findViewById(R.id.tv_loading_msg)).getText().toString());

        module.loadingHide(callback);
        // No idle is needed here, so the dismiss must take effect within loadingHide itself.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callPhoneOpensTheDialerAndVersionDescIsGiven() throws Exception {
        JyWxNativeFunctionModule module = module();
        module.callPhone("{\"phone\":\"12345678\"}", callback);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678", dial.getDataString());

        module.getVersionDesc("", callback);
        // The version sits at index 0, so a successful callPhone above must put nothing into
        // results.
        assertEquals("1.0.0-01", results.get(0));
    }

    @Test
    public void callPhoneWithoutANumberFails() throws Exception {
        module().callPhone("{\"phone\":\"\"}", callback);
        assertEquals("WX_FAILED", results.get(0));
    }

    @Test
    public void checkVersionOffersANewerPublishedVersionOnly() throws Exception {
        AtomicInteger served = new AtomicInteger();
        // A one-element array, so the route lambda reads whatever version the test sets between
        // the two checks.
        String[] appVersion = {"1"};
        StubServer server = new StubServer().start();
        server.route("/gateway/weex/version.txt", request -> {
            served.incrementAndGet();
            // appVersion is served as a bare number: 1 for the first check, 12 for the second.
            return "{\"genTime\":\"2026-12-01\",\"log\":\"修复问题\",\"app\":{\"appVersion\":" + appVersion[0]
                    + ",\"url\":\"http://updates.example:52001/gateway/weex/app.apk\"},\"res\":{},\"resMd5\":{}}";
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            JyWxNativeFunctionModule module = module();
            module.checkVersion("", callback);
            awaitCheck(served, 1);
            // No dialog means version 1 was not offered as an update.
            assertEquals(0, ShadowDialog.getShownDialogs().size());

            appVersion[0] = "12";
            module.checkVersion("", callback);
            awaitCheck(served, 2);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertNotNull(offer);
            // The served number 12 must appear in the offer's message as "1.2".
            assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("1.2"));
        } finally {
            // Done in finally, so a failed assertion does not leave MainActivity or the server
            // running.
            main.destroy();
            server.stop();
        }
    }

    /** Runs the main looper past the check's delay until the version file was served and its answer handled. */
    private static void awaitCheck(AtomicInteger served, int times) throws InterruptedException {
        // Moves the looper clock one second past the check's delay, then polls every 50 ms. It
        // runs at least 10 rounds and keeps going, up to 100 rounds (5 seconds), while the server
        // has served fewer than times requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 100 && (served.get() < times || i < 10); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
