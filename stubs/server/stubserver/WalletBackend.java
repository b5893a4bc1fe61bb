package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone-wallet card's back end (the card platform's proxy and the gateway's refunds): signed
 * order apply (open-card, recharge and delete orders), payment notice, order query, unfinished
 * order, refund orders, refund query and refund account; the gateway's refund application and
 * query. Signed requests carry {merchantCode, data, timestamp, sign = md5(data + timestamp +
 * merchantCode + key)}. The wallet stand-in reaches /proxy/wallet/* to write a paid order to its card
 * and to hand in a deleted card's balance for refund. Order status: 1 waiting for payment, 3 paid,
 * 6 written to the card. State in memory, per server.
 */
final class WalletBackend {
    static final String PROXY = "/proxy/";
    static final String GATEWAY = "/gateway/api2/";
    static final String NOTIFY_URL = "http://app.card-service.example:" + StubServer.PORT + PROXY + "order/pay_notify";
    /** The merchants the platform knows, and their MD5 keys. */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("YOUR_MERCHANT_CODE", "YOUR_MD5_KEY");
    }

    static final class Order {
        String orderNo, orderType, cplc, cardNo, userId, channelType, status;
        long amount;
    }

    static final class Refund {
        String cplc, cardNo, applyTime;
        long balance;
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Refund> refunds = new ArrayList<>();
    /** Refund accounts by card number (16 characters, hex tail, upper case). */
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final List<Map<String, String>> applications = new ArrayList<>();
    private final Gson gson = new Gson();

    static void register(StubServer s) {
        WalletBackend b = new WalletBackend();
        s.route(PROXY + "order/apply", r -> b.signed(r, b::apply));
        s.route(PROXY + "order/pay_notify", r -> b.notifyPaid(r.form));
        s.route(PROXY + "order/query", r -> b.signed(r, b::query));
        s.route(PROXY + "order/unfinished", r -> b.signed(r, b::unfinished));
        s.route(PROXY + "refund/orders", r -> b.signed(r, b::refundOrders));
        s.route(PROXY + "refund/query", r -> b.signed(r, b::refundQuery));
        s.route(PROXY + "refund/account", r -> b.signed(r, b::refundAccount));
        s.route(PROXY + "wallet/execute", r -> b.execute(json(r.body)));
        s.route(PROXY + "wallet/refund", r -> b.cardDeleted(json(r.body)));
        s.route(GATEWAY + "refund_apply", r -> b.refundApply(json(r.form.get("data"))));
        s.route(GATEWAY + "refund_query", r -> b.refundApplications(json(r.form.get("data"))));
    }

    private interface Handler {
        Map<String, Object> handle(JsonObject data);
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s == null || s.isEmpty() ? "{}" : s).getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static Map<String, Object> resp(String code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("respCode", code);
        m.put("respMsg", msg);
        return m;
    }

    static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
    }

    /** Checks the MD5 sign over data, timestamp, merchant code and the merchant's key, then answers {data: ...}. */
    private synchronized String signed(StubServer.Request r, Handler h) throws Exception {
        JsonObject p = json(r.body);
        String key = KEYS.get(str(p, "merchantCode"));
        Map<String, Object> data;
        if (key == null) {
            data = resp("1001", "商户不存在");
        } else if (!md5(str(p, "data") + str(p, "timestamp") + str(p, "merchantCode") + key).equalsIgnoreCase(str(p, "sign"))) {
            data = resp("1002", "签名错误");
        } else {
            data = h.handle(json(str(p, "data")));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", data);
        return gson.toJson(out);
    }

    private static long fen(String s) {
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** A card number as the wallet keeps it (hex tail), whichever form the app sends. */
    private static String cardKey(String cardNo) {
        return cardNo.toUpperCase();
    }

    private Map<String, Object> apply(JsonObject d) {
        Order o = new Order();
        o.orderNo = str(d, "orderNo");
        o.orderType = str(d, "orderType");
        o.cplc = str(d, "cplc");
        o.cardNo = str(d, "cardNo");
        o.userId = str(d, "userId");
        o.channelType = str(d, "channelType");
        if (o.orderNo.isEmpty() || o.cplc.isEmpty()) return resp("2001", "参数错误");
        if (orders.containsKey(o.orderNo)) return resp("2002", "订单已存在");
        if ("1".equals(o.orderType)) {
            o.amount = fen(str(d, "topupPayMoney"));
            if (o.amount <= 0 || o.cardNo.isEmpty()) return resp("2001", "参数错误");
        } else if ("0".equals(o.orderType) || "6".equals(o.orderType)) {
            o.amount = fen(str(d, "persoPayMoney"));
        } else {
            return resp("2003", "订单类型不支持");
        }
        o.status = o.amount == 0 ? "3" : "1";
        orders.put(o.orderNo, o);
        Map<String, Object> m = resp("0000", "成功");
        m.put("orderNo", o.orderNo);
        if ("1".equals(o.status)) {
            if ("01".equals(o.channelType)) {
                m.put("orderInfo", "out_trade_no=" + o.orderNo + "&total_amount=" + o.amount
                        + "&notify_url=" + URLEncoder.encode(NOTIFY_URL));
            } else {
                Map<String, Object> wx = new LinkedHashMap<>();
                wx.put("partnerId", "YOUR_WX_PARTNER_ID");
                wx.put("prepayId", "wx" + o.orderNo);
                wx.put("nonceStr", o.orderNo);
                wx.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                // In this stub the sign is left empty and the prepay id is built from the order
                // number, whereas WeChat Pay's app payment parameters carry a prepay id issued by
                // WeChat and a sign made with the merchant's key.
                wx.put("sign", "");
                m.put("orderInfo", gson.toJson(wx));
            }
        }
        return m;
    }

    /** The payment service's notice (standin.pay.PayNotice): the order is paid when the amount matches. */
    private synchronized String notifyPaid(Map<String, String> form) {
        Order o = orders.get(form.get("out_trade_no"));
        if (o == null || !String.valueOf(o.amount).equals(form.get("total_amount"))) return "fail";
        if ("1".equals(o.status)) o.status = "3";
        return "success";
    }

    private Map<String, Object> orderFields(Order o) {
        Map<String, Object> m = resp("0000", "成功");
        m.put("orderNo", o.orderNo);
        m.put("orderStatus", o.status);
        m.put("orderMoney", String.valueOf(o.amount));
        return m;
    }

    private Map<String, Object> query(JsonObject d) {
        Order o = orders.get(str(d, "orderNo"));
        return o == null ? resp("0001", "订单不存在") : orderFields(o);
    }

    /** The newest paid order of the action type (0 open card, 1 recharge) not yet written to the card. */
    private Map<String, Object> unfinished(JsonObject d) {
        Order found = null;
        for (Order o : orders.values()) {
            if (o.orderType.equals(str(d, "actionType")) && o.cplc.equals(str(d, "cplc")) && "3".equals(o.status)) found = o;
        }
        return found == null ? resp("0000", "无未完成订单") : orderFields(found);
    }

    /** The wallet writes an order to its card: it must be this card's paid order of that type. */
    private synchronized String execute(JsonObject d) {
        Order o = orders.get(str(d, "orderNo"));
        Map<String, Object> m;
        if (o == null || !o.orderType.equals(str(d, "orderType")) || !o.cplc.equals(str(d, "cplc"))) {
            m = resp("0001", "订单不存在");
        } else if ("1".equals(o.status)) {
            m = resp("0002", "订单未支付");
        } else if ("6".equals(o.status)) {
            m = resp("0003", "订单已完成");
        } else {
            o.status = "6";
            m = resp("0000", "成功");
            m.put("amount", o.amount);
        }
        return gson.toJson(m);
    }

    /**
     * The wallet deleted a card: its balance is to be refunded. The report must name the card (CPLC and
     * its 16-character number) and a balance in fen, and a card is reported once. The wallet does not sign it.
     */
    private synchronized String cardDeleted(JsonObject d) {
        Refund f = new Refund();
        f.cplc = str(d, "cplc");
        f.cardNo = str(d, "cardNo");
        if (f.cplc.isEmpty() || !f.cardNo.matches("[0-9A-Fa-f]{16}") || !str(d, "balance").matches("\\d+")) {
            return gson.toJson(resp("2001", "参数错误"));
        }
        for (Refund known : refunds) {
            if (known.cplc.equals(f.cplc) && cardKey(known.cardNo).equals(cardKey(f.cardNo))) {
                return gson.toJson(resp("2002", "退款已存在"));
            }
        }
        f.balance = fen(str(d, "balance"));
        f.applyTime = now();
        refunds.add(f);
        return gson.toJson(resp("0000", "成功"));
    }

    private Map<String, Object> refundOrders(JsonObject d) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Refund f : refunds) {
            if (!f.cplc.equals(str(d, "cplc"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cardNo", f.cardNo);
            m.put("refundType", 0);
            m.put("refundMoney", f.balance);
            m.put("applyTime", f.applyTime);
            list.add(m);
        }
        Map<String, Object> m = resp("0000", "成功");
        m.put("refundList", list);
        return m;
    }

    /**
     * Refund of a deleted card: 9 refunded to the account given for it (refund/account); with no
     * account the platform cannot pay it back (8), and the user applies at the gateway.
     */
    private Map<String, Object> refundQuery(JsonObject d) {
        Refund found = null;
        for (Refund f : refunds) {
            if (f.cplc.equals(str(d, "cplc")) && (str(d, "cardNo").isEmpty() || cardKey(f.cardNo).equals(cardKey(str(d, "cardNo"))))) found = f;
        }
        if (found == null) return resp("0001", "订单不存在");
        Map<String, Object> m = resp("0000", "成功");
        m.put("cardNo", found.cardNo);
        m.put("refundDeposit", "0");
        m.put("refundBalance", String.valueOf(found.balance));
        m.put("orderStatus", accounts.containsKey(cardKey(found.cardNo)) ? "9" : "8");
        return m;
    }

    private Map<String, Object> refundAccount(JsonObject d) {
        Map<String, Object> m = resp("0000", "成功");
        if (str(d, "cardNo").isEmpty() || str(d, "accountId").isEmpty()) {
            m.put("dataObj", "2001");
        } else {
            accounts.put(cardKey(str(d, "cardNo")), str(d, "accountId"));
            m.put("dataObj", "0000");
        }
        return m;
    }

    private static String gatewayReply(String result, String desc, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("resultdesc", desc);
        if (data != null) m.put("data", new Gson().toJson(data));
        return new Gson().toJson(m);
    }

    /** The card number as the app prints it (StringUtils.getCardNo): the hex tail in decimal. */
    private static String printed(String cardNo) {
        int tail = cardNo.length() - 8;
        return cardNo.substring(0, tail) + new BigInteger(cardNo.substring(tail), 16);
    }

    /**
     * An application for a deleted card's refund that the platform cannot pay back (refund query
     * status 8: no refund account), not yet applied for, of the card's refundable amount.
     */
    private synchronized String refundApply(JsonObject d) {
        if (str(d, "customerno").isEmpty() || str(d, "refundcardno").isEmpty() || str(d, "refundaccno").isEmpty()) {
            return gatewayReply("1001", "参数错误", null);
        }
        Refund waiting = null;
        for (Refund f : refunds) {
            if (printed(f.cardNo).equals(str(d, "refundcardno")) && !accounts.containsKey(cardKey(f.cardNo))) waiting = f;
        }
        for (Map<String, String> a : applications) {
            if (a.get("refundcardno").equals(str(d, "refundcardno"))) waiting = null;
        }
        if (waiting == null) return gatewayReply("1002", "无待申请的退款", null);
        if (!String.valueOf(waiting.balance).equals(str(d, "refundamt"))) return gatewayReply("1003", "退款金额不符", null);
        Map<String, String> a = new LinkedHashMap<>();
        for (String k : new String[]{"customerno", "mobileno", "applykey", "refundcardno", "refundtype",
                "refundbank", "refundaccno", "refundidno", "refundamt"}) {
            a.put(k, str(d, k));
        }
        a.put("applyamt", str(d, "refundamt"));
        a.put("refundstatus", "0");
        a.put("refundapplytime", now());
        applications.add(a);
        return gatewayReply("0000", "成功", null);
    }

    private synchronized String refundApplications(JsonObject d) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> a : applications) {
            if (!a.get("customerno").equals(str(d, "customerno"))) continue;
            if (!str(d, "applykey").isEmpty() && !a.get("applykey").equals(str(d, "applykey"))) continue;
            list.add(a);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("refundlist", list.isEmpty() ? "" : gson.toJson(list));
        return gatewayReply("0000", "成功", data);
    }
}
