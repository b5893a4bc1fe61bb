/*
 * Calls DataModule's methods as Weex JS would and checks their effects. These include values
 * returned through the callback, the clipboard and toasts, stored preferences, events on the
 * default EventBus, JPush's alias, and a wallet provider URL fetched while the stub server runs.
 * Each test builds a fresh module bound to a ScanWxActivity instance. results collects callback
 * data in call order, so a test that calls several methods reads results by index.
 */
package com.aldatra.weex.yktApp.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.aldatra.weex.yktApp.MainActivity;
import com.aldatra.weex.yktApp.ScanWxActivity;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.model.EventBusBean;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import cn.jpush.android.api.JPushInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;

/** The Weex pages' JS reads and stores app data through DataModule. */
@RunWith(RobolectricTestRunner.class)
public class DataModuleTest {
    private final List<Object> results = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        public void invoke(Object data) { results.add(data); }
        public void invokeAndKeepAlive(Object data) { results.add(data); }
    };

    private DataModule module() throws Exception {
        DataModule module = (DataModule) WXSDKEngine.getModule("DataModule").newInstance();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(ScanWxActivity.class).setup().get());
        return module;
    }

    @Test
    public void md5AndAesOfAKnownText() throws Exception {
        DataModule module = module();
        module.md5("13800000000", callback);
        StringBuilder hex = new StringBuilder();
        // The module signs appID, merchID, the mobile number and key as one query string in that
        // order. It answers with the uppercase hex MD5, which %02X reproduces as two digits per
        // byte.
        for (byte b : MessageDigest.getInstance("MD5").digest(
                "appID=YOUR_APP_ID&merchID=YOUR_MERCH_ID&mobile=13800000000&key=YOUR_MD5_SIGN_KEY".getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), results.get(0));

        // AseUtils returns URL-safe Base64 of AES/ECB/PKCS5Padding ciphertext under a 16-byte
        // UTF-8 key, and decrypting that must give the input JSON back.
        module.AseUtils("{\"cardNo\":\"3100123456\"}", callback);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes("UTF-8"), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode((String) results.get(1), Base64.URL_SAFE));
        assertEquals("{\"cardNo\":\"3100123456\"}", new String(plain, "UTF-8"));
    }

    @Test
    public void clipDataCopiesAndSaysSo() throws Exception {
        module().clipData("6217000012345678");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6217000012345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The module confirms the copy with this toast text.
        assertEquals("已经复制到粘贴版", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upDataUserinfoStoresTheUser() throws Exception {
        module().upDataUserinfo("{\"id\":\"u42\",\"phone\":\"13800000000\",\"idNumber\":\"110101199001011234\",\"trueName\":\"张三\"}");
        // The id field is stored under the key userid, while phone, idNumber and trueName keep
        // their own names.
        assertEquals("u42", SPUtils.get("userid", ""));
        assertEquals("13800000000", SPUtils.get("phone", ""));
        assertEquals("110101199001011234", SPUtils.get("idNumber", ""));
        assertEquals("张三", SPUtils.get("trueName", ""));
    }

    @Test
    public void versionCodeAndNetworkState() throws Exception {
        DataModule module = module();
        module.getVersionCode(callback);
        assertEquals("1", ((Map<?, ?>) results.get(0)).get("versionCode"));

        // The first call runs with Robolectric's default active network and answers 1. After the
        // network is cleared, the second call answers 0.
        module.isNetWrok("", callback);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        module.isNetWrok("", callback);
        // results holds the version map at index 0 and the two network answers at 1 and 2.
        assertEquals("1", results.get(1));
        assertEquals("0", results.get(2));
    }

    @Test
    public void getAddressGivesTheFixMainActivityFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so it starts with these permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.75);
        fix.setLongitude(126.63);
        // The simulated fix is in place before MainActivity starts, so this is the location it
        // finds.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            module().getAddress("", callback);
        } finally {
            // Destroyed in finally so the activity is torn down even if getAddress throws.
            main.destroy();
        }
        Map<?, ?> address = (Map<?, ?>) results.get(0);
        // The coordinates come back as strings.
        assertEquals("45.75", address.get("latitude"));
        assertEquals("126.63", address.get("longitude"));
    }

    @Test
    public void onEventBusHandsTheSearchFilterToTheList() throws Exception {
        ListPage list = new ListPage();
        List<EventBusBean> got = list.got;
        EventBus.getDefault().register(list);
        try {
            // The data field is JSON text inside the JSON, and the bean carries it as the unparsed
            // string.
            module().onEventBus("{\"classname\":\"LostFoundListActtivity\",\"type\":\"refresh\",\"data\":\"{\\\"lostname\\\":\\\"钱包\\\"}\"}");
        } finally {
            // Unregistered in finally so the default bus does not keep this subscriber for later
            // tests.
            EventBus.getDefault().unregister(list);
        }
        // got is already filled here because a plain @Subscribe method runs on the posting thread
        // during post.
        assertEquals("LostFoundListActtivity", got.get(0).classname);
        assertEquals("refresh", got.get(0).type);
        assertEquals("{\"lostname\":\"钱包\"}", got.get(0).data);
    }

    public static class ListPage {
        final List<EventBusBean> got = new ArrayList<>();

        @Subscribe
        public void on(EventBusBean bean) {
            got.add(bean);
        }
    }

    @Test
    public void setAliasReachesJPushAndItsResultReceiver() throws Exception {
        module().setAlias("u42");
        // Idling the main looper lets JPush deliver the alias result to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u42", JPushInterface.getAlias());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ErrorCode: ")) {
            // Any entry under this tag whose message is 0 sets the flag, wherever it appears in
            // the log.
            reported |= "0".equals(item.msg);
        }
        assertTrue(reported);
    }

    @Test
    public void toJsonOfBadTextGivesEmpty() throws Exception {
        module().toJson("not json", callback);
        // Text that cannot be parsed gives an empty string.
        assertEquals("", results.get(0));
    }

    @Test
    public void getUrlBindsTheUserWithTheWalletProvider() throws Exception {
        getUrlThroughTheProvider("{\"userid\":\"u42\",\"name\":\"张三\",\"mobile\":\"13800000000\"}");
        String url = (String) results.get(0);
        // The URL must point at the provider's https wallet host and carry the user id.
        assertTrue(url, url.startsWith("https://wallet.heepay.com/") && url.contains("user_id=u42"));
    }

    @Test
    public void getUrlWithoutAUserIsRefused() throws Exception {
        getUrlThroughTheProvider("{\"name\":\"张三\",\"mobile\":\"13800000000\"}");
        // With no userid field, the module answers error.
        assertEquals("error", results.get(0));
    }

    private void getUrlThroughTheProvider(String user) throws Exception {
        // The stub server is started with TLS as well and runs only for this call.
        StubServer server = new StubServer().start().startTls();
        try {
            module().getUrl(user, callback);
            // Polls at most 200 times at 50 ms, about ten seconds, idling the main looper so a
            // callback posted there can run.
            for (int i = 0; i < 200 && results.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally so the server is released even when the call fails.
            server.stop();
        }
    }
}
