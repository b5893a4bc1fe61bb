/*
 * Uses a JyWxNavigatorModule made with its plain constructor and bound to a set-up ScanWxActivity.
 * It checks the intent that push starts and that pop finishes the page. Both calls must answer
 * WX_SUCCESS through the callback, in order.
 */
package com.aldatra.weex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aldatra.weex.yktApp.ScanWxActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A Weex page's JS opens the next page with push and closes its own with pop. */
@RunWith(RobolectricTestRunner.class)
public class JyWxNavigatorModuleTest {
    private final List<Object> results = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) { results.add(data); }
        public void invokeAndKeepAlive(Object data) { results.add(data); }
    };

    @Test
    public void pushOpensThePageAndPopClosesIt() {
        ScanWxActivity page = Robolectric.buildActivity(ScanWxActivity.class).setup().get();
        JyWxNavigatorModule module = new JyWxNavigatorModule();
        module.mWXSDKInstance = new WXSDKInstance(page);

        // metaData is a string that itself holds JSON; the intent must carry it on as that same
        // text, not re-encoded.
        module.push("{\"url\":\"http://pages.example/weex/js/cardRecharge.js\",\"category\":\"com.taobao.android.intent.category.WEEX\","
                + "\"metaData\":\"{\\\"cardNo\\\":\\\"3150000100001000\\\"}\"}", callback);
        // Read from the page's shadow, so push must start the activity from the instance's
        // context.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://pages.example/weex/js/cardRecharge.js", opened.getDataString());
        assertTrue(opened.hasCategory("com.taobao.android.intent.category.WEEX"));
        assertEquals("{\"cardNo\":\"3150000100001000\"}", opened.getStringExtra("metaData"));
        // The pushing instance's id travels along as the instanceId extra.
        assertEquals(module.mWXSDKInstance.getInstanceId(), opened.getStringExtra("instanceId"));

        // pop with an empty object finishes the page that owns the instance.
        module.pop("{}", callback);
        assertTrue(page.isFinishing());
        assertEquals(List.of("WX_SUCCESS", "WX_SUCCESS"), results);
    }
}
