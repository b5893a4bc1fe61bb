/*
 * Checks screens that JS opens by name and that run without the backend server. Each test builds
 * its activity through Robolectric and drives it through views, shadows and reflection. The
 * screens covered are the service-point map, the finance web page, the pay page reached through
 * the JS bridge, the ad page and the scanner. For the map, markers come from JSON, an info window
 * opens on a tap and a route intent starts from a simulated location fix. For the finance page,
 * the tests check the loaded URL, the photo file chooser and link handling. The pay page's dialogs
 * are checked, the ad page's close button finishes it, and the scanner must decode a QR code drawn
 * into a camera preview frame. Permissions are granted on the application shadow before any screen
 * that needs them is created.
 */
package com.aldatra.weex.yktApp.qr;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.follow;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatra.weex.yktApp.NearNetPointActivity;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.AndroidToJsWebActivity;
import com.aldatra.weex.yktApp.activity.FinanceWebViewActivity;
import com.aldatra.weex.yktApp.activity.FullFlowADActivity;
import com.aldatra.weex.yktApp.activity.HctPayActivity;
import com.aldatra.weex.yktApp.activity.ScanActivity;
import com.amap.api.navi.RoutePageActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The screens JS opens by name that need no server: service points, web pages, ad page, scanner. */
@RunWith(RobolectricTestRunner.class)
public class QrScreensTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void servicePointsBecomeMarkersAndAnInfoWindowTapAsksTheRouteFromTheFix() {
        // The route intent below expects this fix as its start, so the permission and the fix are
        // in place before the screen opens.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.60);
        fix.setLongitude(115.90);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // as the JS side sends them: latitude in "longitude" and longitude in "latitude"
        String points = "[{\"netname\":\"八一广场网点\",\"netaddr\":\"中山路1号\",\"handlebiz\":\"办卡、年审\","
                + "\"worktime\":\"周一至周五$$9:00-17:00\",\"longitude\":\"28.68\",\"latitude\":\"115.89\"},"
                + "{\"netname\":\"火车站网点\",\"netaddr\":\"站前路2号\",\"handlebiz\":\"充值\","
                + "\"worktime\":\"每天@@8:00-20:00\",\"longitude\":\"28.66\",\"latitude\":\"115.92\"}]";

        // Both points become markers in the map's first child. After a marker tap, the map's
        // second child is the info window.
        NearNetPointActivity page = SeniorQrCodeTest.openNative(NearNetPointActivity.class, points);
        ViewGroup map = page.findViewById(R.id.map);
        ViewGroup pins = (ViewGroup) map.getChildAt(0);
        assertEquals(2, pins.getChildCount());
        pins.getChildAt(1).performClick();
        TextView infoWindow = (TextView) map.getChildAt(1);
        // The info text holds the name, address, business and hours, then a navigation hint. The
        // worktime separator, whether $$ or @@, is turned into nine tabs.
        assertEquals("火车站网点\n网点地址: 站前路2号\n受理业务: 充值\n受理时间: 每天\t\t\t\t\t\t\t\t\t8:00-20:00\n\n(点击可导航)\n",
                infoWindow.getText().toString());

        // The start of the route is the fix. For the end, the swapped JSON fields are read back
        // the right way round: endLatitude 28.66 comes from the point's "longitude" and
        // endLongitude 115.92 from its "latitude".
        infoWindow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals(RoutePageActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("DRIVER", route.getStringExtra("naviType"));
        assertEquals(28.60, route.getDoubleExtra("startLatitude", 0), 1e-9);
        assertEquals(115.90, route.getDoubleExtra("startLongitude", 0), 1e-9);
        assertEquals("火车站网点", route.getStringExtra("endName"));
        assertEquals(28.66, route.getDoubleExtra("endLatitude", 0), 1e-9);
        assertEquals(115.92, route.getDoubleExtra("endLongitude", 0), 1e-9);
    }

    @Test
    public void financePageOpensWhatWebPushFinanceHandsOverAndAnswersAFileChooserWithAPhoto() {
        Intent intent = new Intent(app(), FinanceWebViewActivity.class)
                .putExtra("webPath", "https://finance.example/loan").putExtra("title", "金融服务");
        FinanceWebViewActivity page = Robolectric.buildActivity(FinanceWebViewActivity.class, intent).setup().get();
        assertEquals("金融服务", text(page, R.id.tv_title));
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.web_view);
        // The cast shows that the SDK WebView wraps an android.webkit.WebView, whose shadow
        // records loaded URLs and the installed clients.
        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        assertEquals("https://finance.example/loan", shadowOf(system).getLastLoadedUrl());

        AtomicReference<Uri[]> uploaded = new AtomicReference<>();
        // Calls the page's chrome client as the WebView would for a file input. The callback
        // stores whatever URIs the page hands back in uploaded.
        shadowOf(system).getWebChromeClient().onShowFileChooser(system, uploaded::set,
                new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        // The page answers with a pick from the external image store, started for a result.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK carrying a photo URI must reach the callback as its first URI.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, uploaded.get()[0]);
    }

    @Test
    public void financePageFollowsALinkWithATimeInItsQuery() {
        Intent intent = new Intent(app(), FinanceWebViewActivity.class)
                .putExtra("webPath", "https://finance.example/loan").putExtra("title", "金融服务");
        FinanceWebViewActivity page = Robolectric.buildActivity(FinanceWebViewActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.web_view);
        android.webkit.WebView system = (android.webkit.WebView) web.getView();

        // The link has a colon in its query. The client must report it as handled and load the
        // exact same URL itself.
        String link = "https://finance.example/loan/apply?time=12:30";
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, link));
        assertEquals(link, shadowOf(system).getLastLoadedUrl());
    }

    @Test
    public void pageBridgeOpensThePayPageWithItsPayTypesAndPinPad() throws Exception {
        AndroidToJsWebActivity web = SeniorQrCodeTest.openNative(AndroidToJsWebActivity.class, "{}");
        android.webkit.WebView view = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.ll_web)).getChildAt(0);
        // The bridge screen loads the URL held in the h5_dev_server string resource.
        assertEquals(web.getString(R.string.h5_dev_server), shadowOf(view).getLastLoadedUrl());
        // Fetches the object registered under the JS name hcykt and calls hcyktPay on it by
        // reflection. setAccessible lets the call through even when the bridge class is not
        // public.
        Object bridge = shadowOf(view).getJavascriptInterface("hcykt");
        Method pay = bridge.getClass().getMethod("hcyktPay", String.class);
        pay.setAccessible(true);
        pay.invoke(bridge, "{\"amount\":\"100\"}"); // the page's JS: hcykt.hcyktPay(json)

        HctPayActivity page = follow(web, HctPayActivity.class);
        page.findViewById(R.id.ll_paytype).performClick();
        // The pay-type dialog shows the tv_ykt option. Choosing tv_zfb sets the label and
        // dismisses the dialog, after which dialogView returns null.
        View types = dialogView(page);
        assertEquals(View.VISIBLE, types.findViewById(R.id.tv_ykt).getVisibility());
        types.findViewById(R.id.tv_zfb).performClick();
        assertEquals("支付宝支付", text(page, R.id.tv_paytype));
        assertNull(dialogView(page));

        // The bottom button opens a pin-pad dialog with number keys. Its close icon dismisses it
        // again.
        page.findViewById(R.id.ll_bt).performClick();
        View pinPad = dialogView(page);
        assertNotNull(pinPad.findViewById(R.id.btn_number_9));
        pinPad.findViewById(R.id.iv_close).performClick();
        assertNull(dialogView(page));
    }

    @Test
    public void adPageOpensAndCloses() {
        FullFlowADActivity page = SeniorQrCodeTest.openNative(FullFlowADActivity.class, "{}");
        assertFalse(page.isFinishing());
        page.findViewById(R.id.ll_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void scannerDecodesAQrCodeInACameraFrameForItsDelegate() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScanActivity page = SeniorQrCodeTest.openNative(ScanActivity.class, "{}");
        // Reads the scanner view's private camera field, both to get its preview size and to feed
        // it a frame through its shadow.
        Camera camera = ReflectionHelpers.getField(page.findViewById(R.id.zxingview), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Falls back to 640 by 480 when the camera reports no usable preview size.
        int w = size != null && size.width > 0 ? size.width : 640;
        int h = size != null && size.height > 0 ? size.height : 480;
        // The buffer is sized for YUV 4:2:0: w*h luminance bytes plus half as many chroma bytes,
        // so 640 by 480 gives 460800. Every byte is 255, which makes the background white.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        try {
            // Encodes the text as a square QR matrix whose side is the shorter frame side. Its
            // dark modules are written as 0 into the luminance plane from the top-left corner,
            // with a row stride of w.
            BitMatrix qr = new QRCodeWriter().encode("STOP-0451", BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) frame[y * w + x] = 0;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }

        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // The decoded text is logged under the tag 测试结果==, and the first entry there must equal
        // the encoded text.
        assertEquals("STOP-0451", ShadowLog.getLogsForTag("测试结果==").get(0).msg);
    }
}
