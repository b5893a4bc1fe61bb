package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the wallet provider (a payment service) that DataModule.getUrl binds the user with:
 * POST /api/v1/BindUser on the provider's HTTPS address, served on 127.0.0.1:443 by StubServer.startTls
 * (stubs/hosts maps the provider's host name to 127.0.0.1; the certificate is made at build time).
 * It checks the request as a provider would (a known app_id, the method, the MD5 sign over the sorted
 * parameters with that app's key, a user id in biz_content) and refuses otherwise (403). A bound user
 * keeps one token; the answer is the user's wallet page address as hy_url.
 */
public final class WalletProvider {
    /** The provider's merchants: app id and the sign key agreed with it (the app's placeholders). */
    private static final Map<String, String> signKeys = Collections.singletonMap("YOUR_WALLET_APP_ID", "YOUR_WALLET_SIGN_KEY");
    private static final Map<String, String> bindings = new ConcurrentHashMap<>();

    private WalletProvider() {
    }

    static void register(StubServer s) {
        bindings.clear();
        s.route("/api/v1/BindUser", WalletProvider::bindUser);
    }

    private static String bindUser(StubServer.Request r) throws Exception {
        JSONObject request = JSON.parseObject(r.body);
        String key = signKeys.get(request.getString("app_id"));
        if (key == null || !"wallet.bind.user".equals(request.getString("method"))
                || !sign(request, key).equals(request.getString("sign"))) {
            throw new SecurityException("app_id, method or sign refused");
        }
        String userId = JSON.parseObject(request.getString("biz_content")).getString("user_id");
        if (userId == null || userId.isEmpty()) {
            throw new SecurityException("user_id missing");
        }
        String token = bindings.computeIfAbsent(userId, id -> UUID.randomUUID().toString().replace("-", ""));
        JSONObject reply = new JSONObject();
        reply.put("ret_code", "0000");
        reply.put("user_id", userId);
        reply.put("hy_url", "https://wallet.heepay.com/wallet/index?user_id=" + URLEncoder.encode(userId, "UTF-8")
                + "&token=" + token);
        return reply.toJSONString();
    }

    /** Upper-case hex MD5 of the non-empty parameters but sign, sorted by name: k=v&...&key=KEY. */
    private static String sign(JSONObject request, String key) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String name : new TreeSet<>(request.keySet())) {
            String value = request.getString(name);
            if (value != null && !value.isEmpty() && !"sign".equals(name)) {
                text.append(name).append('=').append(value).append('&');
            }
        }
        text.append("key=").append(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
