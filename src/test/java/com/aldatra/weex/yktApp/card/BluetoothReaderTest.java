/*
 * Drives the Bluetooth card-reader path of ScanForBTActivity under Robolectric. Before each test,
 * bluetoothReady grants the page's permissions and binds a BleService that Robolectric has set up.
 * scanReader then opens the page and feeds its camera a made-up preview frame that holds the
 * reader's QR text. The tests check three cases: a reader holding the card hands the card's data
 * to the JS callback off the main thread; a reader that never answers ends in a toast after at
 * least five seconds with no result; and the page stays open on a phone without Bluetooth.
 */
package com.aldatra.weex.yktApp.card;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.yktApp.Application.SampleApplicationLike;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.ScanForBTActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.ScannerView;
import com.taobao.weex.bridge.JSCallback;
import com.welrator.bsitblesdk.BleService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubdevices.CardReader;
import stubdevices.TransitCard;

public class BluetoothReaderTest extends NfcCardTest {
    private static final String READER_QR = "0C1F2E3D4C5B"; // the broadcast MAC printed on the reader

    @Before
    public void bluetoothReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION);
        BleService.clearRange();
        BleService service = Robolectric.setupService(BleService.class);
        // Every bindService call the app makes for BleService now gets this instance's binder, so
        // the page talks to the same service the test set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
    }

    /** Opens the page and shows the reader's QR code to the camera. */
    private ActivityController<ScanForBTActivity> scanReader() throws Exception {
        ActivityController<ScanForBTActivity> page = Robolectric.buildActivity(ScanForBTActivity.class).setup();
        // Advances the main looper by 50 ms so that work the page posted at start-up runs before
        // the camera field is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ScannerView view = page.get().findViewById(R.id.scan_view);
        // The camera is a private field of the scanner view, so it is read by reflection; the
        // frame size comes from its preview parameters.
        Camera camera = ReflectionHelpers.getField(view, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // When the camera reports no preview size or a zero side, the frame falls back to 640x480.
        int w = size != null && size.width > 0 ? size.width : 640;
        int h = size != null && size.height > 0 ? size.height : 480;
        // The QR matrix is square and sized to the shorter side, e.g. 480x480 in a 640x480 frame,
        // so it always fits inside the frame.
        BitMatrix qr = new QRCodeWriter().encode(READER_QR, BarcodeFormat.QR_CODE, Math.min(w, h), Math.min(w, h));
        // An NV21 frame is w*h luma bytes followed by w*h/2 interleaved chroma bytes: for 640x480
        // that is 307200 + 153600 = 460800. Only the luma plane is filled; chroma stays zero.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels outside the QR matrix count as light, so the code sits in the top-left
                // corner on a white field (luma 255, dark modules 0).
                boolean dark = x < qr.getWidth() && y < qr.getHeight() && qr.get(x, y);
                nv21[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback the scanner registered, as if the camera had
        // produced it.
        shadowOf(camera).invokePreviewCallback(nv21);
        return page;
    }

    @Test
    public void readerPathReadsTheSameCard() throws Exception {
        // The reader's second argument equals the QR text the camera will see; the timeout test
        // builds its reader with false as the last argument.
        CardReader reader = new CardReader("00:11:22:33:44:55", READER_QR, true);
        reader.put(card());
        BleService.inRange(reader);
        JSCallback toJs = SampleApplicationLike.mJSCallback;
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // Wraps the JS callback so each call first records whether it ran on the main looper's
        // thread, then passes the data on to the callback installed before.
        SampleApplicationLike.mJSCallback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                onMainThread.add(Looper.getMainLooper().isCurrentThread());
                toJs.invoke(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // The keep-alive variant goes through the same recording path.
                invoke(data);
            }
        };

        scanReader();
        // The read finishes asynchronously after the scan, so the test polls for a result before
        // asserting.
        waitFor(() -> !js.isEmpty());

        // Only the thread of the first callback is checked.
        assertFalse("the card is read off the main thread", onMainThread.get(0));
        JSONObject r = result(js.get(0));
        assertEquals("3150000100001000", r.getString("cardNo"));
        assertEquals("2580", r.getString("balance"));
        assertRecords(r.getJSONArray("recordList"), "消费", "200", "充值", "5000");
        // The scanned QR text comes back in the result under convkey.
        assertEquals(READER_QR, r.getString("convkey"));
    }

    @Test
    public void readerThatNeverAnswersTimesOut() throws Exception {
        BleService.inRange(new CardReader("00:11:22:33:44:66", READER_QR, false));

        // Taken before the scan, so the elapsed time covers the whole connect attempt; at least
        // 5000 ms must pass before the toast.
        long start = System.currentTimeMillis();
        ActivityController<ScanForBTActivity> page = scanReader();
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(System.currentTimeMillis() - start >= 5000);
        // After the failure the loading view is hidden and nothing reached JS.
        assertEquals(View.GONE, page.get().findViewById(R.id.loading_view).getVisibility());
        assertTrue(js.isEmpty());
    }

    @Test
    public void pageOpensOnAPhoneWithoutBluetooth() {
        // Set before the page is built, so onCreate already runs with Bluetooth unsupported; the
        // page must still not finish itself.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);

        ActivityController<ScanForBTActivity> page = Robolectric.buildActivity(ScanForBTActivity.class).setup();

        assertFalse(page.get().isFinishing());
    }
}
