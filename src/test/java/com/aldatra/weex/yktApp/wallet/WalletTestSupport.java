/*
 * Base for the wallet tests. setUpPhone starts a StubServer, attaches the stub PhoneWallet to the
 * Robolectric application, stores the signed-in user id and fixes ANDROID_ID; tearDownPhone clears
 * the Alipay stub's paid flag and stops the server. Subclasses must call setUpPhone from @Before
 * and tearDownPhone from @After, since server and wallet are assigned only there. postSigned lets
 * a test reach the back end directly, the way the screens do, to create or query orders.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;

import android.provider.Settings;

import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.MD5SignUtil;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubdevices.PhoneWallet;
import stubserver.StubServer;

/** The maker's wallet apps on the phone (stubdevices.PhoneWallet), the back end up and a user signed in. */
abstract class WalletTestSupport {
    /**
     * Both fields are replaced on every setUpPhone; tests reach cards through wallet.card with a
     * maker key.
     */
    StubServer server;
    PhoneWallet wallet;

    void setUpPhone() throws Exception {
        server = new StubServer().start();
        wallet = PhoneWallet.attach(RuntimeEnvironment.getApplication());
        SPUtils.put("userid", "U1001");
        // A fixed ANDROID_ID keeps any device id read from it the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a7e21d04b68");
    }

    void tearDownPhone() {
        PayTask.setPaid(false);
        // The null check covers a setUpPhone that threw before the server was assigned.
        if (server != null) server.stop();
    }

    /** Posts to the card platform as the screens do: data signed with the merchant's MD5 key. */
    static JSONObject postSigned(String url, Map<String, Object> data, String key) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String json = new Gson().toJson(data);
        Map<String, Object> params = new HashMap<>();
        params.put("merchantCode", Config.merchantCode);
        params.put("data", json);
        params.put("timestamp", timestamp);
        // The sign is the MD5 of the data JSON, timestamp, merchant code and key joined in that
        // order, over the very timestamp string sent in params.
        params.put("sign", MD5SignUtil.md5(json + timestamp + Config.merchantCode + key));
        AtomicReference<String> out = new AtomicReference<>();
        HttpUtils.postSign(url, params, new HttpUtils.Result() {
            public void onSuccess(String result) {
                out.set(result);
            }

            public void onError(String error) {
                // An error is wrapped as a JSON object with an error field, so the caller gets a
                // JSONObject on both paths.
                out.set("{\"error\":\"" + error + "\"}");
            }
        });
        // waitFor runs the main looper while polling, so the callback can arrive even when it is
        // posted there.
        waitFor(() -> out.get() != null);
        JSONObject reply = new JSONObject(out.get());
        // A reply wrapping its payload in a data string is unwrapped:
        // {"data":"{\"respCode\":\"0000\"}"} returns an object whose respCode is 0000; otherwise,
        // as for an error, the whole reply is returned.
        return reply.has("data") ? new JSONObject(reply.getString("data")) : reply;
    }
}
