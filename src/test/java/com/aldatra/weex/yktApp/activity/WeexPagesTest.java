/*
 * Opens each Weex page through the same intent its caller builds and reads the bundle URL back
 * from the page's WXSDKInstance. open() builds and resumes a page and drains the main looper.
 * baseInstance() reads the instance that JyAbsWxActivity keeps in a private field. The push test
 * starts from a broadcast and checks both the intent the receiver builds and the page that intent
 * opens.
 */
package com.aldatra.weex.yktApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.aldatra.weex.views.JyAbsWxActivity;
import com.aldatra.weex.yktApp.ScanWxActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each Weex page opens the way its caller opens it and hands its bundle to the renderer. */
@RunWith(RobolectricTestRunner.class)
public class WeexPagesTest {

    /**
     * Idling after setup runs work posted from the lifecycle callbacks before the caller asserts.
     */
    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * getDeclaredField is asked on JyAbsWxActivity itself because it finds only fields declared by
     * that class; renaming the field makes this throw NoSuchFieldException.
     */
    private static WXSDKInstance baseInstance(JyAbsWxActivity page) throws Exception {
        Field f = JyAbsWxActivity.class.getDeclaredField("mWXSDKInstance");
        f.setAccessible(true);
        return (WXSDKInstance) f.get(page);
    }

    @Test
    public void scanButtonOpensTheBusQrCodePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanWxActivity page = open(ScanWxActivity.class, new Intent(app, ScanWxActivity.class));
        assertEquals("weex/js/busQRCode.js", baseInstance(page).getBundleUrl());
        // Both bits must be set: screen capture is blocked and the screen stays on while the page
        // is open.
        int flags = page.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void tappedPushNotificationOpensAndroidToWeex() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the package as its category and target package; its extra is a
        // JSON message whose type M001 the receiver is expected to map to the push value
        // mineNewsCardOrder.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"msgkey\":\"ORDER-77\",\"type\":\"M001\"}"));
        // Idling delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AndroidToWeexActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ORDER-77", started.getStringExtra("msgkey"));
        assertEquals("mineNewsCardOrder", started.getStringExtra("push"));
        // An activity started from outside an activity needs FLAG_ACTIVITY_NEW_TASK, so the
        // receiver's intent must carry it.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        AndroidToWeexActivity page = open(AndroidToWeexActivity.class, started);
        assertEquals("weex/js/androidToWeex.js", page.mWXSDKInstance.getBundleUrl());
    }

    @Test
    public void androidToWeexOpensWithoutAPushExtra() {
        Application app = RuntimeEnvironment.getApplication();
        // The navigator module opens it with metaData only.
        AndroidToWeexActivity page = open(AndroidToWeexActivity.class,
                new Intent(app, AndroidToWeexActivity.class).putExtra("metaData", "{}"));
        assertEquals("weex/js/androidToWeex.js", page.mWXSDKInstance.getBundleUrl());
    }

    @Test
    public void lostAndFoundPagesOpen() {
        Application app = RuntimeEnvironment.getApplication();
        LostSerchActivity search = open(LostSerchActivity.class, new Intent(app, LostSerchActivity.class));
        assertEquals("weex/js/lostSerch.js", search.mWXSDKInstance.getBundleUrl());

        LostFooundDetailActivity detail = open(LostFooundDetailActivity.class,
                new Intent(app, LostFooundDetailActivity.class).putExtra("result", "{\"lostname\":\"钱包\"}"));
        assertEquals("weex/js/lostFoundDetail.js", detail.mWXSDKInstance.getBundleUrl());
    }
}
