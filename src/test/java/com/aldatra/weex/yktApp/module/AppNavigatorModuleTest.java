/*
 * Exercises AppNavigatorModule, through which Weex pages open native screens. Each test calls a
 * module method with a JSON string and takes the intent it started from the ScanWxActivity host
 * page. It then checks that intent's target class and extras, or builds the screen with
 * Robolectric to see what it loads or which earlier screens it finishes. Extending the card base
 * supplies the stub server, NFC and the card helpers, so the read page opened through the module
 * can be tapped with a fake card. The callback passed here fills answers, kept apart from the base
 * class's js list, so a test can tell which callback a page answered.
 */
package com.aldatra.weex.yktApp.module;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.yktApp.AuthWxActivity;
import com.aldatra.weex.yktApp.InvoiceApplyForInfoConfirmWxActivity;
import com.aldatra.weex.yktApp.InvoiceApplyForInfoWxActivity;
import com.aldatra.weex.yktApp.InvoiceHistoryWxActivity;
import com.aldatra.weex.yktApp.InvoiceQueryListWxActivity;
import com.aldatra.weex.yktApp.MainActivity;
import com.aldatra.weex.yktApp.NFCReadWxActivity;
import com.aldatra.weex.yktApp.NFCRechargeWxActivity;
import com.aldatra.weex.yktApp.NFCResultWxActivity;
import com.aldatra.weex.yktApp.NFCWriteNativeActivity;
import com.aldatra.weex.yktApp.NearNetPointActivity;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.ScanForBTActivity;
import com.aldatra.weex.yktApp.ScanWxActivity;
import com.aldatra.weex.yktApp.WebViewActivity;
import com.aldatra.weex.yktApp.WebViewWithMaskActivity;
import com.aldatra.weex.yktApp.activity.AlipayVerifyActivity;
import com.aldatra.weex.yktApp.activity.AndroidToJsWebActivity;
import com.aldatra.weex.yktApp.activity.AndroidToWeexActivity;
import com.aldatra.weex.yktApp.activity.BusQCodeActivity;
import com.aldatra.weex.yktApp.activity.CardExamineActivity;
import com.aldatra.weex.yktApp.activity.FinanceWebViewActivity;
import com.aldatra.weex.yktApp.activity.FullFlowADActivity;
import com.aldatra.weex.yktApp.activity.HawweiActivity;
import com.aldatra.weex.yktApp.activity.LostFoundListActtivity;
import com.aldatra.weex.yktApp.activity.MobileCardActivity;
import com.aldatra.weex.yktApp.activity.OperationCardActivity;
import com.aldatra.weex.yktApp.activity.OppoWatchIndexActivity;
import com.aldatra.weex.yktApp.activity.ScanActivity;
import com.aldatra.weex.yktApp.activity.SelectCardActivity;
import com.aldatra.weex.yktApp.activity.XtcAddCardActivity;
import com.aldatra.weex.yktApp.activity.XtcScanActivity;
import com.aldatra.weex.yktApp.activity.XtcSupplementActivity;
import com.aldatra.weex.yktApp.card.NfcCardTest;
import com.aldatra.weex.yktApp.ccb.CCBWebActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.welrator.bsitblesdk.BleService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.PhysicalCardBackend;

/** The Weex pages' JS opens every native screen through AppNavigatorModule. */
public class AppNavigatorModuleTest extends NfcCardTest {
    private final List<String> answers = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) { answers.add(String.valueOf(data)); }
        public void invokeAndKeepAlive(Object data) { answers.add(String.valueOf(data)); }
    };
    private Activity jsPage;
    private AppNavigatorModule module;

    @Before
    public void jsPageWithTheModule() throws Exception {
        jsPage = Robolectric.buildActivity(ScanWxActivity.class).setup().get();
        module = (AppNavigatorModule) WXSDKEngine.getModule("AppNavigatorModule").newInstance();
        // Binding to the host page makes the screens the module starts show up on that page's
        // shadow.
        module.mWXSDKInstance = new WXSDKInstance(jsPage);
    }

    private Intent openNativePage(String nativeName, String metaData) {
        module.openNativePage(new JSONObject().fluentPut("nativeName", nativeName)
                .fluentPut("metaData", metaData).toJSONString(), callback);
        // getNextStartedActivity removes the intent it returns and gives null when none was
        // started, so each call sees only the screen this request opened.
        return shadowOf(jsPage).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, so the helper can start whichever screen
        // the module picked.
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void eachNativeNameOpensItsScreenWithTheMetaData() {
        // LinkedHashMap keeps insertion order, so the routes are checked in the order listed.
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("mainPage", MainActivity.class);
        routes.put("authPage", AuthWxActivity.class);
        routes.put("busQRCode", ScanWxActivity.class);
        routes.put("ScanActivity", ScanActivity.class);
        routes.put("XtcScanActivity", XtcScanActivity.class);
        routes.put("HawweiActivity", HawweiActivity.class);
        routes.put("OppoWatchIndexActivity", OppoWatchIndexActivity.class);
        routes.put("FullFlowADActivity", FullFlowADActivity.class);
        routes.put("OperationCardActivity", OperationCardActivity.class);
        routes.put("XtcSupplement", XtcSupplementActivity.class);
        routes.put("NFCReadWxActivity", NFCReadWxActivity.class);
        routes.put("NFCResultWxActivity", NFCResultWxActivity.class);
        routes.put("invoiceQueryList", InvoiceQueryListWxActivity.class);
        routes.put("invoiceApplyForInfo", InvoiceApplyForInfoWxActivity.class);
        routes.put("invoiceApplyForInfoConfirm", InvoiceApplyForInfoConfirmWxActivity.class);
        routes.put("invoiceHistory", InvoiceHistoryWxActivity.class);
        routes.put("cardRecharge", NFCRechargeWxActivity.class);
        routes.put("ScanForBTActivity", ScanForBTActivity.class);
        routes.put("NativeWriteCardActivity", NFCWriteNativeActivity.class);
        routes.put("SelectCardActivity", SelectCardActivity.class);
        routes.put("XtcAddCardActivity", XtcAddCardActivity.class);
        routes.put("NearNetPoint", NearNetPointActivity.class);
        routes.put("AndroidToWeexActivity", AndroidToWeexActivity.class);
        routes.put("CardExamineActivity", CardExamineActivity.class);
        routes.put("AlipayVerifyActivity", AlipayVerifyActivity.class);
        routes.put("LostFoundListActtivity", LostFoundListActtivity.class);
        routes.put("AndroidToJsWebActivity", AndroidToJsWebActivity.class);
        routes.put("MobileCardActivity", MobileCardActivity.class);
        routes.put("BusQCodeActivity", BusQCodeActivity.class);
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            // A distinct metaData per route shows that each screen receives its own string
            // unchanged.
            String metaData = "{\"from\":\"" + route.getKey() + "\"}";
            Intent opened = openNativePage(route.getKey(), metaData);
            // The route name is the assertion message, so a failure names the route.
            assertEquals(route.getKey(), route.getValue().getName(), opened.getComponent().getClassName());
            assertEquals(route.getKey(), metaData, opened.getStringExtra("metaData"));
        }

        // The read page opened this way answers the JS page that opened it.
        ActivityController<NFCReadWxActivity> read = Robolectric.buildActivity(NFCReadWxActivity.class,
                openNativePage("NFCReadWxActivity", null)).setup();
        // The tapped card still holds its starting 2580, since nothing has topped it up.
        read.newIntent(tap(card()));
        waitFor(() -> !answers.isEmpty());
        assertEquals("2580", JSON.parseObject(answers.get(0)).getString("balance"));
        // js stays empty because openNativePage gave the page this test's callback in place of the
        // one the base class set, so the answer went to answers.
        assertTrue(js.isEmpty());
    }

    @Test
    public void opensCloseTheScreensTheyTakeOver() throws Exception {
        Application app = RuntimeEnvironment.getApplication(); // the reader page binds the reader service
        // The reader screen's bind to BleService is answered with the binder of a service built by
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(new Intent(app, BleService.class)));
        Activity read = start(openNativePage("NFCReadWxActivity", null));
        Activity reader = start(openNativePage("ScanForBTActivity", null));
        Activity recharge = start(openNativePage("cardRecharge", "{}"));
        // Opening the recharge page has finished both the read and the reader screens.
        assertTrue(read.isFinishing() && reader.isFinishing());

        // The write page is given a real order from the stub backend as its metaData.
        String order = PhysicalCardBackend.on(server).placeRechargeOrder("3150000100001000", 1000);
        Activity write = start(openNativePage("NativeWriteCardActivity", order));
        read = start(openNativePage("NFCReadWxActivity", null));
        reader = start(openNativePage("ScanForBTActivity", null));
        // The result page is only requested and never built, so the four screens are finished by
        // the open call itself.
        openNativePage("NFCResultWxActivity", "{}");
        assertTrue(read.isFinishing() && reader.isFinishing() && recharge.isFinishing() && write.isFinishing());

        Activity query = start(openNativePage("invoiceQueryList", null));
        Activity apply = start(openNativePage("invoiceApplyForInfo", null));
        Activity confirm = start(openNativePage("invoiceApplyForInfoConfirm", null));
        // Opening the invoice history likewise closes the three invoice screens opened before it.
        openNativePage("invoiceHistory", null);
        assertTrue(query.isFinishing() && apply.isFinishing() && confirm.isFinishing());
    }

    private static String loadedUrl(Activity web) {
        // Relies on the web screens' layout: the container's first child is a group whose second
        // child is the WebView.
        ViewGroup agent = (ViewGroup) ((ViewGroup) web.findViewById(R.id.container)).getChildAt(0);
        return shadowOf((WebView) agent.getChildAt(1)).getLastLoadedUrl();
    }

    @Test
    public void webRoutesOpenTheirPageOnThePathGiven() throws Exception {
        String path = "{\"webPath\":\"http://pages.example/notice.html\"}";
        // The three plain web routes take the same JSON and load webPath as given.
        module.webPush(path, callback);
        Activity web = start(shadowOf(jsPage).getNextStartedActivity());
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals("http://pages.example/notice.html", loadedUrl(web));
        module.webPushWithMask(path, callback);
        web = start(shadowOf(jsPage).getNextStartedActivity());
        assertEquals(WebViewWithMaskActivity.class, web.getClass());
        assertEquals("http://pages.example/notice.html", loadedUrl(web));
        module.ccbWebPush(path, callback);
        web = start(shadowOf(jsPage).getNextStartedActivity());
        assertEquals(CCBWebActivity.class, web.getClass());
        assertEquals("http://pages.example/notice.html", loadedUrl(web));

        // For the finance route, webPath is itself JSON text. Its url and title become the webPath
        // and title extras rather than being loaded here.
        module.webPushFinance("{\"webPath\":\"{\\\"title\\\":\\\"理财\\\",\\\"url\\\":\\\"http://pages.example/fund.html\\\"}\"}", callback);
        Intent finance = shadowOf(jsPage).getNextStartedActivity();
        assertEquals(FinanceWebViewActivity.class.getName(), finance.getComponent().getClassName());
        assertEquals("http://pages.example/fund.html", finance.getStringExtra("webPath"));
        assertEquals("理财", finance.getStringExtra("title"));

        // The download route hands the address to an ACTION_VIEW intent with the URL as its data.
        module.browserDownload("{\"webPath\":\"http://updates.example:52001/app.apk\"}", callback);
        Intent download = shadowOf(jsPage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://updates.example:52001/app.apk", download.getDataString());
    }

    @Test
    public void unknownNameOrArgumentsThatAreNotJsonOpenNothing() {
        // One call uses an unknown name and six pass text that is not JSON.
        openNativePage("NoSuchPage", "{}");
        module.openNativePage("not json", callback);
        module.webPush("not json", callback);
        module.webPushFinance("not json", callback);
        module.webPushWithMask("not json", callback);
        module.ccbWebPush("not json", callback);
        module.browserDownload("not json", callback);
        // Any started intent would still be queued, so a single null after all seven calls shows
        // that none of them started a screen.
        assertNull(shadowOf(jsPage).getNextStartedActivity());
        assertFalse(jsPage.isFinishing());
    }
}
