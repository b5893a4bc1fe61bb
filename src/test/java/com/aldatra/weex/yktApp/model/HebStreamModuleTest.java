/*
 * Runs HebStreamModule.uploadFile the way a Weex page would, against the stub server's upload
 * endpoint, and checks what the server stored and what JS is told. The upload helper takes the
 * module from the Weex registry and gives it an instance bound to a real activity. It then pumps
 * the main looper until the callback fires or ten seconds pass, since the answer arrives
 * asynchronously.
 */
package com.aldatra.weex.yktApp.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.yktApp.activity.AndroidToWeexActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.PhotoUploads;
import stubserver.StubServer;

/** A Weex page's JS uploads a photo through HebStreamModule to the URL it names. */
@RunWith(RobolectricTestRunner.class)
public class HebStreamModuleTest {
    private static final String UPLOAD = "http://app.example:52001/file/upload";
    private final List<Object> results = new ArrayList<>();
    /**
     * Both callback methods record the data, so the test sees the answer whichever one the module
     * uses.
     */
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) { results.add(data); }
        public void invokeAndKeepAlive(Object data) { results.add(data); }
    };
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void upload(String name, File file) throws Exception {
        // The module is looked up in WXSDKEngine's registry under its JS name, so the test also
        // depends on it being registered there.
        HebStreamModule module = (HebStreamModule) WXSDKEngine.getModule("HebStreamModule").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(AndroidToWeexActivity.class).setup().get());
        JSONObject params = new JSONObject();
        params.put("url", UPLOAD);
        params.put("name", name);
        params.put("file", file.getAbsolutePath());
        module.uploadFile(params.toJSONString(), callback);
        // Polls every 20 ms for up to 10000 ms. Idling the main looper on each pass lets callbacks
        // that the upload posted there run.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uploadFileSendsThePhotoToTheServer() throws Exception {
        byte[] photo = new byte[600];
        for (int i = 0; i < photo.length; i++) {
            // Bytes cycle through i*7 truncated to a byte, so the content is not one repeated
            // value. For example, i = 40 gives 280, which is stored as 24.
            photo[i] = (byte) (i * 7);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_20240101_120000_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }

        // The uploaded name differs from the file's name on disk, and the server is checked under
        // the uploaded name.
        upload("lost_1.png", file);

        JSONObject reply = JSON.parseObject((String) results.get(0));
        assertEquals("0000", reply.getString("result"));
        // The reply's md5 must equal the module's own digest of the local file.
        assertEquals(HebStreamModule.getFileMd5(file), reply.getString("md5"));
        assertArrayEquals(photo, PhotoUploads.received("lost_1.png"));
    }

    @Test
    public void uploadOfAMissingFileGivesError() throws Exception {
        // No file exists at this path, so the module answers with the plain string error rather
        // than a JSON reply.
        upload("lost_2.png", new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_20240101_120000_gone.png"));
        assertEquals("error", results.get(0));
    }
}
