/*
 * Checks generateCode by its output alone. The callback's Base64 string is decoded to PNG bytes,
 * read with ImageIO and scanned back with ZXing, which must yield the original content. An empty
 * content must answer WX_FAILED instead.
 */
package com.aldatra.weex.module;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.aldatra.weex.yktApp.ScanWxActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The bus QR code page's JS asks the module for a code image. */
@RunWith(RobolectricTestRunner.class)
public class JyWxQRCodeModuleTest {
    private final List<Object> results = new ArrayList<>();

    private JyWxQRCodeModule module() throws Exception {
        JyWxQRCodeModule module = (JyWxQRCodeModule) WXSDKEngine.getModule("JyWxQRCodeModule").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(ScanWxActivity.class).setup().get());
        return module;
    }

    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) { results.add(data); }
        public void invokeAndKeepAlive(Object data) { results.add(data); }
    };

    @Test
    public void generateCodeGivesAPngThatScansBackToTheContent() throws Exception {
        module().generateCode("{\"content\":\"BUS-QR-0001\"}", callback);

        // Index 0 is the only callback value the call produced.
        byte[] png = Base64.decode((String) results.get(0), Base64.DEFAULT);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        // Only the width is asserted, but the pixel read below assumes a 400×400 image.
        assertEquals(400, image.getWidth());
        // With scansize 400, getRGB returns packed ARGB ints row by row, the layout
        // RGBLuminanceSource expects.
        int[] argb = image.getRGB(0, 0, 400, 400, null, 0, 400);
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes.
        // decode throws if it finds no code, which fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, argb)))).getText();
        assertEquals("BUS-QR-0001", text);
    }

    @Test
    public void generateCodeWithoutContentFails() throws Exception {
        module().generateCode("{\"content\":\"\"}", callback);
        assertEquals("WX_FAILED", results.get(0));
    }
}
