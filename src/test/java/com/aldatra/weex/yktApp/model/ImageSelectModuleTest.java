/*
 * Checks ImageSelectModule's camera and picker paths. The module starts GalleryFinal's
 * PhotoPickActivity, that screen asks the system camera or content picker for a result, and the
 * test feeds a result back into it. The answer helper walks that chain and returns the photo
 * screen, and each test then reads what reached the JS callback.
 */
package com.aldatra.weex.yktApp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.yktApp.activity.AndroidToWeexActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import cn.finalteam.galleryfinal.PhotoPickActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** A Weex page's JS asks for a photo; the camera (or picker) answers through GalleryFinal's screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectModuleTest {
    private final List<Object> results = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) { results.add(data); }
        public void invokeAndKeepAlive(Object data) { results.add(data); }
    };

    private ImageSelectModule module() throws Exception {
        ImageSelectModule module = (ImageSelectModule) WXSDKEngine.getModule("ImageSelectModule").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(AndroidToWeexActivity.class).setup().get());
        return module;
    }

    /** The photo screen GalleryFinal opened, and the system camera or picker it asked. */
    private static Activity answer(int resultCode, Intent data, String expectedAction) {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), open.getComponent().getClassName());
        // The intent the module started is built into a live PhotoPickActivity, so its own startup
        // asks for the camera or picker.
        Activity screen = Robolectric.buildActivity(PhotoPickActivity.class, open).setup().get();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(expectedAction, asked.getAction());
        // receiveResult delivers the result to the screen as if the camera or picker had returned.
        shadowOf(screen).receiveResult(asked, resultCode, data);
        return screen;
    }

    @Test
    public void takePhotoGivesTheCompressedFileAndBase64() throws Exception {
        module().takePhoto("", callback);
        Bitmap shot = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        // A 1000 x 800 solid-colour shot. The expected output is 360 x 288, which keeps the same
        // 1.25 aspect ratio.
        shot.eraseColor(0xff3366cc);
        Activity screen = answer(Activity.RESULT_OK, new Intent().putExtra("data", shot), MediaStore.ACTION_IMAGE_CAPTURE);

        JSONObject photo = (JSONObject) results.get(0);
        File file = new File(photo.getString("file"));
        assertTrue(file.exists() && file.getName().endsWith(".png"));
        // The base64 field holds the encoded image itself, and decoding it with ImageIO gives its
        // real dimensions.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(photo.getString("base64"), Base64.DEFAULT)));
        assertEquals(360, image.getWidth());
        assertEquals(288, image.getHeight());
        // The photo screen closes itself once it has handed the photo on.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledPickGivesError() throws Exception {
        module().selectPhoto("", callback);
        // RESULT_CANCELED with no data makes the module send error.
        answer(Activity.RESULT_CANCELED, null, Intent.ACTION_GET_CONTENT);
        assertEquals("error", results.get(0));
    }
}
