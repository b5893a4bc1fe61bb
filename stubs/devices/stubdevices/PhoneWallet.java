/*
 * All card state lives in this one object, so a fresh PhoneWallet from attach() starts with seven
 * unissued cards whose CPLCs follow a fixed pattern. Only calls through the bound services, or the
 * put and spend helpers, change those cards.
 */
package stubdevices;

// Stand-in for the phone makers' wallet apps (devices: other programs on the phone that keep a transit
// card in the phone's or the watch's secure element). One PhoneWallet keeps a card per wallet (CPLC,
// card number, balance, validity, records, issued or not, default) and answers the bound services the
// app calls: Huawei IHwTransitOpenService (phone and the two watches), OPPO ISmartcardOpenService,
// Heytap ISmartcardOperateService (the OPPO watch), vivo IRemoteNormalBusCardTask and Xiaomi
// IMiTransitOpenService. Issuing and recharging go through the card platform (the stubs/ server's
// /proxy/wallet/execute), which answers only for this card's paid order and then marks it written; a
// deleted card's balance is handed to the platform for refund. Delete requests must carry the
// merchant's RSA signature. attach() puts the wallets where the app binds (intent action and package).

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.heytap.health.wallet.sdk.nfc.service.ISmartcardOperateService;
import com.huawei.nfc.sdk.service.IHwTransitOpenService;
import com.miui.tsmclient.open.IMiTransitOpenService;
import com.nearme.wallet.sdk.nfc.service.ISmartcardOpenService;
import com.vivo.buscard.IRemoteNormalBusCardTask;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

public class PhoneWallet {
    /** The wallet types, as the app names them. */
    public static final String HUAWEI = "HUAWEI", HW_MOTION = "HwMotion", HW_CHILDREN_WATCH = "HuaweiChildrenWatch",
            OPPO = "OPPO", OPPO_WATCH = "OppoWatch", VIVO = "vivo", XIAOMI = "Xiaomi";
    static final String PLATFORM = "http://app.card-service.example:52001/proxy/wallet/";
    /** The merchant's public keys, as registered with the wallets (RsaUtils.PRIVATE_KEY, OPPO_PRIVATE_KEY). */
    static final String MERCHANT_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFuiM+pbquc8yoo/8RnKWBCggIbUDnsdrig1Yf9FBaaNfWRkJ+pOsTjSm3VLqGrDUHQCgWA64xYQ2N8V7+oj+1x2MJcnDKo+qHRo0HFKnBaFy2IZzKb+AOugexAN258IXLZ08B3dv1edgTA/X6jp77ZmPkVwPaKEBB3uznd119VwIDAQAB";
    static final String OPPO_MERCHANT_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCMY7XgvyFnr0y1hGK6Wb9mG8aPgKuSZHaT1FIbjWvbgzAnzFCDMc6zJgTZVh9EgdjwpzbKR8lAC1ZIgYZxt16w7OYJAQkklhuDeOYuOf76vvD4I7HL3TkEtubDEdW/2VouYcwJHuTB3EbRkBq5f69/EoM/G6vb6Fsbe2Qnx6W83wIDAQAB";

    /** One record on a card: amount as the wallet reports it, 10 top-up or 11 spend, yyyyMMddHHmmss. */
    public static class Record {
        public String transAmount;
        public int transType;
        public String transDate;
    }

    public static class Card {
        final String type;
        public final String cplc;
        public String cardNo = "";
        public long balance;
        public String validity = "";
        public boolean issued, isDefault;
        public final List<Record> records = new ArrayList<>();
        String issueOrder;

        Card(String type, String cplc) {
            this.type = type;
            this.cplc = cplc;
        }

        /** For tests: a card already in the wallet. */
        public Card put(String cardNo, long balanceFen) {
            this.cardNo = cardNo;
            this.balance = balanceFen;
            this.validity = "20991231";
            this.issued = true;
            return this;
        }

        /** For tests: a ride paid with the card. */
        public Card spend(long fen) {
            balance -= fen;
            record(fen, 11);
            return this;
        }

        void record(long fen, int transType) {
            Record r = new Record();
            r.transAmount = yuanWallet() && !VIVO.equals(type) ? yuan(fen) : String.valueOf(fen);
            r.transType = transType;
            r.transDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
            records.add(0, r);
        }

        /** Huawei and vivo report the balance in yuan; OPPO, the OPPO watch and Xiaomi in fen. */
        boolean yuanWallet() {
            return type.startsWith("H") || VIVO.equals(type);
        }

        // Result codes of this wallet's family.
        String noCard() {
            return VIVO.equals(type) ? "1201" : XIAOMI.equals(type) ? "2003" : "10201";
        }

        String exists() {
            return VIVO.equals(type) || XIAOMI.equals(type) ? "1406" : "10406";
        }

        String failed(String step) {
            boolean short_ = VIVO.equals(type) || XIAOMI.equals(type);
            switch (step) {
                case "issue": return short_ ? "1301" : "10501";
                case "recharge": return short_ ? "1302" : "10601";
                case "params": return short_ ? "1001" : "10001";
                case "sign": return short_ ? "1004" : "10004";
                default: return short_ ? "1201" : "10701";
            }
        }
    }

    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private int serial = 12345678;

    public PhoneWallet() {
        String[] types = {HUAWEI, HW_MOTION, HW_CHILDREN_WATCH, OPPO, OPPO_WATCH, VIVO, XIAOMI};
        for (int i = 0; i < types.length; i++) {
            cards.put(types[i], new Card(types[i], String.format("4790%04d%040d", 5000 + i, 20260101L + i)));
        }
    }

    public Card card(String type) {
        return cards.get(type);
    }

    /** Puts the wallets where the app binds them: each service under its intent action and package. */
    public static PhoneWallet attach(Application app) {
        PhoneWallet w = new PhoneWallet();
        ShadowApplication shadow = Shadows.shadowOf(app);
        bind(shadow, "com.huawei.nfc.action.TRANSIT_OPEN_SERVICE", "com.huawei.wallet", w.huawei(HUAWEI));
        bind(shadow, "com.huawei.nfc.action.wear.TRANSIT_OPEN_SERVICE", "com.huawei.health", w.huawei(HW_MOTION));
        bind(shadow, "com.huawei.nfc.action.wear.TRANSIT_OPEN_SERVICE", "com.huawei.wear.guard", w.huawei(HW_CHILDREN_WATCH));
        for (String p : new String[]{"com.finshell.wallet", "com.coloros.wallet", "com.heytap.wallet", "com.nearme.wallet"}) {
            bind(shadow, "com.nearme.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE", p, w.oppo());
        }
        bind(shadow, "com.heytap.health.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE", "com.heytap.health", w.oppoWatch());
        bind(shadow, "com.vivo.buscard.RemoteService", "com.vivo.wallet", w.vivo());
        bind(shadow, "com.miui.tsmclient.action.TRANSIT_OPEN_SERVICE", "com.miui.tsmclient", w.xiaomi());
        return w;
    }

    private static void bind(ShadowApplication shadow, String action, String pkg, IBinder service) {
        shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(pkg),
                new ComponentName(pkg, action), service);
    }

    // ---- answers, shared by the wallets ----

    private String answer(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("resultMsg", msg);
        if (data != null) m.put("data", data);
        return gson.toJson(m);
    }

    private static String printed(String logicCardNo) {
        return logicCardNo.substring(0, 8) + String.format("%08d", Long.parseLong(logicCardNo.substring(8), 16));
    }

    private static String yuan(long fen) {
        return String.format(Locale.US, "%d.%02d", fen / 100, Math.abs(fen % 100));
    }

    private static String text(Map params, String key) {
        Object v = params == null ? null : params.get(key);
        return v == null ? "" : v.toString();
    }

    String cplc(Card c) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("cplc", c.cplc);
        return answer("0", "成功", d);
    }

    String conditions(Card c) {
        return c.issued ? answer(c.exists(), "卡片已开通", null) : answer("0", "可以开卡", null);
    }

    String cardInfo(Card c) {
        if (!c.issued) return answer(c.noCard(), "卡片未开通", null);
        Map<String, Object> d = new LinkedHashMap<>();
        // A card keeps its logical number (hex tail); the Huawei wallets also give the printed one
        // (decimal tail) as cardNo.
        d.put("cardNo", c.type.startsWith("H") ? printed(c.cardNo) : c.cardNo);
        if (c.type.startsWith("H")) {
            d.put("logicCardNo", c.cardNo);
            d.put("validateDate", c.validity.substring(0, 4) + "/" + c.validity.substring(4, 6) + "/" + c.validity.substring(6));
        } else {
            d.put(XIAOMI.equals(c.type) ? "validityDate" : "validateDate", c.validity);
        }
        d.put("balance", c.yuanWallet() ? yuan(c.balance) : (Object) c.balance);
        d.put(XIAOMI.equals(c.type) ? "tradeRecords" : "transRecords", c.records);
        d.put("isDefault", c.isDefault);
        return answer("0", "成功", d);
    }

    String preIssue(Card c, Map params) {
        if (text(params, "orderNo").isEmpty()) return answer(c.failed("params"), "参数错误", null);
        if (c.issued && !text(params, "orderNo").equals(c.issueOrder)) return answer(c.exists(), "卡片已开通", null);
        return answer("0", "成功", null);
    }

    /** Issues the card for a paid open-card order; the same order again answers as issued. */
    synchronized String issue(Card c, String orderNo) {
        if (orderNo.isEmpty()) return answer(c.failed("params"), "参数错误", null);
        if (c.issued) {
            return orderNo.equals(c.issueOrder) ? answer("0", "成功", null) : answer(c.exists(), "卡片已开通", null);
        }
        JsonObject r = platform("execute", c, orderNo, "0");
        if (!"0000".equals(str(r, "respCode"))) return answer(c.failed("issue"), str(r, "respMsg"), null);
        c.cardNo = String.format("31045000%08X", serial++);
        c.balance = r.get("amount").getAsLong();
        c.validity = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 10L * 365 * 24 * 3600 * 1000));
        c.records.clear();
        c.issued = true;
        c.issueOrder = orderNo;
        return answer("0", "开卡成功", null);
    }

    /** Writes a paid recharge order of this card to it. */
    synchronized String recharge(Card c, String orderNo) {
        if (!c.issued) return answer(c.noCard(), "卡片未开通", null);
        if (orderNo.isEmpty()) return answer(c.failed("params"), "参数错误", null);
        JsonObject r = platform("execute", c, orderNo, "1");
        if (!"0000".equals(str(r, "respCode"))) return answer(c.failed("recharge"), str(r, "respMsg"), null);
        long amount = r.get("amount").getAsLong();
        c.balance += amount;
        c.record(amount, 10);
        return answer("0", "充值成功", null);
    }

    String setDefault(Card c) {
        if (!c.issued) return answer(c.noCard(), "卡片未开通", null);
        c.isDefault = true;
        return answer("0", "成功", null);
    }

    /** Deletes the card when the merchant's signature over cplc, issuer, SP and timestamp checks out. */
    synchronized String delete(Card c, Map params, String issuer, String sp, String key, String algorithm) {
        if (!c.issued) return answer(c.noCard(), "卡片未开通", null);
        String source = "cplc=" + c.cplc + "&issuerID=" + issuer + "&spID=" + sp + "&timestamp=" + text(params, "timestamp");
        if (!verify(key, algorithm, source, text(params, "signData"))) return answer(c.failed("sign"), "签名验证失败", null);
        return removeCard(c);
    }

    synchronized String removeCard(Card c) {
        Map<String, Object> refund = new LinkedHashMap<>();
        refund.put("cplc", c.cplc);
        refund.put("cardNo", c.cardNo);
        refund.put("balance", String.valueOf(c.balance));
        post("refund", gson.toJson(refund));
        c.issued = false;
        c.isDefault = false;
        c.cardNo = "";
        c.balance = 0;
        c.records.clear();
        c.issueOrder = null;
        return answer("0", "删卡成功", null);
    }

    private static boolean verify(String key, String algorithm, String source, String signData) {
        try {
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
            Signature s = Signature.getInstance(algorithm);
            s.initVerify(pub);
            s.update(source.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signData));
        } catch (Exception e) {
            return false;
        }
    }

    private JsonObject platform(String path, Card c, String orderNo, String orderType) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderNo", orderNo);
        m.put("orderType", orderType);
        m.put("cplc", c.cplc);
        return post(path, gson.toJson(m));
    }

    private static JsonObject post(String path, String json) {
        try {
            HttpURLConnection h = (HttpURLConnection) new URL(PLATFORM + path).openConnection();
            h.setRequestMethod("POST");
            h.setDoOutput(true);
            h.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = h.getOutputStream()) {
                os.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new Scanner(h.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } catch (Exception e) {
            JsonObject o = new JsonObject();
            o.addProperty("respCode", "9999");
            o.addProperty("respMsg", "网络不可用");
            return o;
        }
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    // ---- the services ----

    IBinder huawei(String type) {
        Card c = card(type);
        return new IHwTransitOpenService.Stub() {
            public String queryTrafficCardInfo(String issuerId, int dataType) { return cardInfo(c); }
            public String queryCplc() { return cplc(c); }
            public String checkIssueConditions(Map params) { return conditions(c); }
            public String preIssueCard(Map params) { return preIssue(c, params); }
            public String issueCard(Map params) { return issue(c, text(params, "orderNo")); }
            public String startSetDefault(Map params) { return setDefault(c); }
            public String recharge(Map params) { return PhoneWallet.this.recharge(c, text(params, "orderNo")); }
            public String deleteCard(Map params) {
                return delete(c, params, "YOUR_HUAWEI_ISSUER_ID", "YOUR_WALLET_ID", MERCHANT_KEY, "SHA256withRSA");
            }
        };
    }

    IBinder oppo() {
        Card c = card(OPPO);
        return new ISmartcardOpenService.Stub() {
            public String queryTrafficCardInfo(String issuerId, int dataType) { return cardInfo(c); }
            public String queryCplc() { return cplc(c); }
            public String checkIssueConditions(Map params) { return conditions(c); }
            public String checkServiceStatus(Map params) { return answer("0", "服务可用", null); }
            public String preIssueCard(Map params) { return preIssue(c, params); }
            public String issueCard(Map params) { return issue(c, text(params, "orderNo")); }
            public String recharge(Map params) { return PhoneWallet.this.recharge(c, text(params, "orderNo")); }
            public String deleteCard(Map params) {
                return delete(c, params, "YOUR_OPPO_ISSUER_ID", "YOUR_OPPO_SP_ID", OPPO_MERCHANT_KEY, "SHA1withRSA");
            }
        };
    }

    IBinder oppoWatch() {
        Card c = card(OPPO_WATCH);
        return new ISmartcardOperateService.Stub() {
            public String queryTrafficCardInfo(String issuerId, int dataType) { return cardInfo(c); }
            public String queryCplc() { return cplc(c); }
            public String checkIssueConditions(Map params) { return conditions(c); }
            public String checkServiceStatus(Map params) { return answer("0", "服务可用", null); }
            public String issueCard(Map params) { return issue(c, text(params, "orderNo")); }
            public String recharge(Map params) { return PhoneWallet.this.recharge(c, text(params, "orderNo")); }
            public String deleteCard(Map params) {
                return delete(c, params, "YOUR_OPPO_ISSUER_ID", "YOUR_OPPO_SP_ID", OPPO_MERCHANT_KEY, "SHA1withRSA");
            }
        };
    }

    IBinder vivo() {
        Card c = card(VIVO);
        return new IRemoteNormalBusCardTask.Stub() {
            public String getCardInfo(String issuerId, int dataType) { return cardInfo(c); }
            public String getCplc() { return cplc(c); }
            public String getIssueCardConditions(Map params) { return conditions(c); }
            /** Issues only for the service provider registered with the wallet. */
            public String issueCard(Map params) {
                if (!"YOUR_VIVO_SP_ID".equals(text(params, "spID"))) return answer(c.failed("params"), "参数错误", null);
                return issue(c, text(params, "orderNo"));
            }
            public String topup(Map params) { return PhoneWallet.this.recharge(c, text(params, "orderNo")); }
            public String deleteApp(Map params) {
                return delete(c, params, "YOUR_HUAWEI_ISSUER_ID", "YOUR_WALLET_ID", MERCHANT_KEY, "SHA256withRSA");
            }
        };
    }

    IBinder xiaomi() {
        Card c = card(XIAOMI);
        return new IMiTransitOpenService.Stub() {
            public String getSeid(Map params) { return cplc(c); }
            public String getServiceStatus(Map params) { return conditions(c); }
            public String queryCardInfo(Map params) { return cardInfo(c); }
            public String issueCard(Map params) { return issue(c, text(params, "businessId")); }
            public String recharge(Map params) { return PhoneWallet.this.recharge(c, text(params, "businessId")); }
            /** The delete goes by a paid delete order (type 6) of this card instead of a signature. */
            public String deleteCard(Map params) {
                synchronized (PhoneWallet.this) {
                    if (!c.issued) return answer(c.noCard(), "卡片未开通", null);
                    JsonObject r = platform("execute", c, text(params, "businessId"), "6");
                    if (!"0000".equals(str(r, "respCode"))) return answer(c.failed("delete"), str(r, "respMsg"), null);
                    return removeCard(c);
                }
            }
        };
    }
}
