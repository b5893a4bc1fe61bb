package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubdevices.TransitCard;

/**
 * The card services behind the physical-card screens: NFC top-up orders (gateway/api, form field
 * jsonStr, responsecode "000000"), and the card platform (card/..., JSON body, result "0000"):
 * withdrawal (圈提) into the customer's account and the annual check, both by server-driven APDUs.
 * The issuer's MACs use the card stand-in's key.
 */
public final class PhysicalCardBackend {
    private static final Map<StubServer, PhysicalCardBackend> ON = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String AID_SELECT = "00A4040009A00000000386980701";
    private static final String TERM = "620000000099";
    private static final Gson GSON = new Gson();

    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, RechargeOrder> recharges = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Withdrawal> withdrawals = new HashMap<>();
    private final Map<String, AnnualCheck> checks = new HashMap<>();
    private final Map<String, Object> sessions = new HashMap<>();

    static final class RechargeOrder {
        String orderid, acqpan, paystate = "1", state = "1";
        int txnamt;
        String rand, seq, posid, dateTime;
    }

    static final class Account {
        String customerno, accuid;
        long balance;
    }

    static final class Withdrawal {
        String orderno, customerno, cardno, status = "0", step;
        long amount;
        String rand, seq, dateTime;
    }

    static final class AnnualCheck {
        String applyno, customerno, cardno, username, idno, applytime, auditstatus = "3";
        String cardexpiredate = "", nextcheckyear = "", step, challenge, newExpiry;
    }

    public static PhysicalCardBackend on(StubServer server) {
        return ON.get(server);
    }

    static void register(StubServer s) {
        PhysicalCardBackend b = new PhysicalCardBackend();
        ON.put(s, b);
        s.route("/gateway/api/order_result_query", r -> b.orderResultQuery(jsonStr(r)));
        s.route("/gateway/api/order_recharge_request", r -> b.rechargeRequest(jsonStr(r)));
        s.route("/gateway/api/order_recharge_complete", r -> b.rechargeComplete(jsonStr(r)));
        s.route("/card/info/accinfQuery/V1", r -> b.accinfQuery(body(r)));
        s.route("/card/order/createOrder/V1", r -> b.createOrder(body(r)));
        s.route("/card/info/apduApply/V1", r -> b.apduApply(body(r)));
        s.route("/card/order/getOrderStatus/V1", r -> b.getOrderStatus(body(r)));
        s.route("/card/order/orderAction/V1", r -> b.orderAction(body(r)));
        s.route("/card/info/cardApply/V1", r -> b.cardApply(body(r)));
        s.route("/card/info/getCardApply/V1", r -> b.getCardApply(body(r)));
    }

    // ---- what the JS pages, the payment and the staff do before these screens open ----

    /** The top-up page's order: unpaid until markPaid. Returns the metaData the page hands on. */
    public synchronized String placeRechargeOrder(String acqpan, int txnamt) {
        RechargeOrder o = new RechargeOrder();
        o.orderid = "R" + ids.incrementAndGet();
        o.acqpan = acqpan;
        o.txnamt = txnamt;
        recharges.put(o.orderid, o);
        JsonObject meta = new JsonObject();
        meta.addProperty("orderid", o.orderid);
        meta.addProperty("txnamt", String.valueOf(txnamt));
        meta.addProperty("acqpan", acqpan);
        return meta.toString();
    }

    public synchronized void markPaid(String orderid) {
        recharges.get(orderid).paystate = "3";
    }

    public synchronized boolean rechargeCompleted(String orderid) {
        return "2".equals(recharges.get(orderid).state);
    }

    public synchronized String openAccount(String customerno) {
        Account a = new Account();
        a.customerno = customerno;
        a.accuid = "A" + ids.incrementAndGet();
        accounts.put(customerno, a);
        return a.accuid;
    }

    public synchronized long accountBalance(String customerno) {
        return accounts.get(customerno).balance;
    }

    /** An annual-check application that the staff have approved (auditstatus 3). */
    public synchronized String fileAnnualCheck(String customerno, String cardno, String username, String idno) {
        AnnualCheck c = new AnnualCheck();
        c.applyno = "N" + ids.incrementAndGet();
        c.customerno = customerno;
        c.cardno = cardno;
        c.username = username;
        c.idno = idno;
        c.applytime = now("yyyyMMddHHmmss");
        checks.put(c.applyno, c);
        return c.applyno;
    }

    // ---- gateway/api: NFC top-up ----

    private synchronized String orderResultQuery(JsonObject req) {
        RechargeOrder o = recharges.get(str(req, "orderid"));
        if (o == null) return gateway("100001", "订单不存在");
        JsonObject r = gatewayOk();
        r.addProperty("orderid", o.orderid);
        r.addProperty("state", o.state);
        r.addProperty("paystate", o.paystate);
        return r.toString();
    }

    private synchronized String rechargeRequest(JsonObject req) {
        RechargeOrder o = recharges.get(str(req, "orderid"));
        if (o == null) return gateway("100001", "订单不存在");
        if (!"3".equals(o.paystate)) return gateway("100002", "订单未支付");
        if (!"1".equals(o.state)) return gateway("100003", "订单已充值");
        if (!o.acqpan.equals(str(req, "acqpan")) || !String.valueOf(o.txnamt).equals(str(req, "txnamt"))) {
            return gateway("100004", "订单信息不符");
        }
        JsonObject spec = JsonParser.parseString(str(req, "txnspec")).getAsJsonObject();
        String bal = hex(Long.parseLong(str(spec, "befbalance")), 8);
        String seq = hex(Long.parseLong(str(spec, "cardcnt")), 4);
        String rand = str(spec, "cardrand");
        String posid = str(spec, "posid");
        String amt = hex(o.txnamt, 8);
        if (!TransitCard.mac("MAC1" + rand + seq + bal + amt + "02" + posid).equals(str(spec, "mac1"))) {
            return gateway("100005", "MAC1校验失败");
        }
        o.rand = rand;
        o.seq = seq;
        o.posid = posid;
        o.dateTime = now("yyyyMMddHHmmss");
        JsonObject txnspec = new JsonObject();
        txnspec.addProperty("txndate", o.dateTime.substring(0, 8));
        txnspec.addProperty("txntime", o.dateTime.substring(8));
        txnspec.addProperty("mac2", TransitCard.mac2(rand, seq, amt, "02", posid, o.dateTime));
        JsonObject r = gatewayOk();
        r.addProperty("orderid", o.orderid);
        r.addProperty("txnspec", txnspec.toString());
        return r.toString();
    }

    private synchronized String rechargeComplete(JsonObject req) {
        RechargeOrder o = recharges.get(str(req, "orderid"));
        if (o == null) return gateway("100001", "订单不存在");
        if (o.dateTime == null) return gateway("100007", "订单未写卡");
        JsonObject spec = JsonParser.parseString(str(req, "txnspec")).getAsJsonObject();
        String tac = TransitCard.mac("TAC" + o.seq + hex(o.txnamt, 8) + "02" + o.posid + o.dateTime);
        if (!tac.equals(str(spec, "tac"))) return gateway("100006", "TAC校验失败");
        o.state = "2";
        return gatewayOk().toString();
    }

    // ---- gateway/hy: withdrawal ----

    private synchronized String accinfQuery(JsonObject req) {
        Account a = accounts.get(str(req, "customerno"));
        if (a == null) return platform("2001", "账户不存在", null);
        JsonObject data = new JsonObject();
        data.addProperty("accuid", a.accuid);
        data.addProperty("accbal", String.valueOf(a.balance));
        return platform("0000", "成功", data);
    }

    private synchronized String createOrder(JsonObject req) {
        if (!accounts.containsKey(str(req, "customerno"))) return platform("2001", "账户不存在", null);
        if (!"10".equals(str(req, "ordertype"))) return platform("2007", "订单类型不支持", null);
        JsonObject trans = req.getAsJsonObject("transdata");
        long amount = Long.parseLong(str(req, "orderamt"));
        if (amount <= 0 || amount > Long.parseLong(str(trans, "cardbal"))) {
            return platform("2002", "圈提金额超过卡内余额", null);
        }
        Withdrawal w = new Withdrawal();
        w.orderno = "Q" + ids.incrementAndGet();
        w.customerno = str(req, "customerno");
        w.cardno = str(trans, "cardno");
        w.amount = amount;
        w.step = "1";
        withdrawals.put(w.orderno, w);
        String session = "S" + ids.incrementAndGet();
        sessions.put(session, w);
        JsonArray apdus = new JsonArray();
        apdus.add(apdu("1", AID_SELECT));
        apdus.add(apdu("2", "00200000021234"));
        apdus.add(apdu("3", "805005020B01" + hex(amount, 8) + TERM));
        JsonObject data = new JsonObject();
        data.addProperty("orderno", w.orderno);
        data.add("orderinfo", step(session, "1", apdus));
        return platform("0000", "成功", data);
    }

    private synchronized String apduApply(JsonObject req) {
        String session = str(req, "apdusession");
        Object owner = sessions.get(session);
        Map<String, String> resp = new HashMap<>();
        for (JsonElement e : req.getAsJsonArray("apdulist")) {
            resp.put(str(e.getAsJsonObject(), "index"), str(e.getAsJsonObject(), "resp"));
        }
        if (owner instanceof Withdrawal && "06".equals(str(req, "transtype"))) {
            return withdrawalStep((Withdrawal) owner, session, str(req, "apducurstep"), resp);
        }
        if (owner instanceof AnnualCheck && "82".equals(str(req, "transtype"))) {
            return annualStep((AnnualCheck) owner, session, str(req, "apducurstep"), resp);
        }
        return platform("1001", "会话不存在", null);
    }

    private String withdrawalStep(Withdrawal w, String session, String step, Map<String, String> resp) {
        if (!step.equals(w.step)) return platform("1002", "步骤不符", null);
        if ("1".equals(step)) {
            String init = resp.get("3");
            if (init == null || init.length() != 36 || !init.endsWith("9000")) return fail(w, "2003", "卡片初始化失败");
            String bal = init.substring(0, 8);
            w.seq = init.substring(8, 12);
            w.rand = init.substring(16, 24);
            String amt = hex(w.amount, 8);
            if (!TransitCard.mac("MAC1" + w.rand + w.seq + bal + amt + "03" + TERM).equals(init.substring(24, 32))) {
                return fail(w, "2003", "卡片校验失败");
            }
            w.dateTime = now("yyyyMMddHHmmss");
            w.step = "2";
            w.status = "1";
            JsonArray apdus = new JsonArray();
            apdus.add(apdu("1", "805401000B" + w.dateTime + TransitCard.mac2(w.rand, w.seq, amt, "03", TERM, w.dateTime)));
            return platform("0000", "成功", step(session, "2", apdus));
        }
        String debit = resp.get("1");
        String tac = TransitCard.mac("TAC" + w.seq + hex(w.amount, 8) + "03" + TERM + w.dateTime);
        if (debit == null || !debit.equals(tac + "9000")) return fail(w, "2004", "圈提写卡失败");
        w.status = "3";
        w.step = "END";
        sessions.remove(session);
        return platform("0000", "成功", step(session, "END", new JsonArray()));
    }

    private String fail(Withdrawal w, String code, String desc) {
        w.status = "5";
        return platform(code, desc, null);
    }

    private synchronized String getOrderStatus(JsonObject req) {
        Withdrawal w = withdrawals.get(str(req, "orderno"));
        if (w == null || !w.customerno.equals(str(req, "customerno"))) return platform("2005", "订单不存在", null);
        JsonObject data = new JsonObject();
        data.addProperty("orderno", w.orderno);
        data.addProperty("orderstatus", w.status);
        data.addProperty("orderamt", String.valueOf(w.amount));
        return platform("0000", "成功", data);
    }

    private synchronized String orderAction(JsonObject req) {
        Withdrawal w = withdrawals.get(str(req, "orderno"));
        if (w == null || !w.customerno.equals(str(req, "customerno"))) return platform("2005", "订单不存在", null);
        if (!"3".equals(w.status)) return platform("2006", "订单状态不符", null);
        accounts.get(w.customerno).balance += w.amount;
        w.status = "6";
        return platform("0000", "成功", new JsonObject());
    }

    // ---- gateway/hy: annual check ----

    private synchronized String cardApply(JsonObject req) {
        AnnualCheck c = checks.get(str(req, "apdusession"));
        if (c == null || !c.cardno.equals(str(req, "cardno")) || !c.customerno.equals(str(req, "customerno"))) {
            return platform("3001", "年审申请不存在", null);
        }
        if (!"82".equals(str(req, "transtype"))) return platform("3004", "交易类型不符", null);
        if (!"3".equals(c.auditstatus)) return platform("3002", "年审状态不符", null);
        String session = "S" + ids.incrementAndGet();
        sessions.put(session, c);
        c.step = "1";
        JsonArray apdus = new JsonArray();
        apdus.add(apdu("1", AID_SELECT));
        apdus.add(apdu("2", "0084000004"));
        return platform("0000", "成功", step(session, "1", apdus));
    }

    private String annualStep(AnnualCheck c, String session, String step, Map<String, String> resp) {
        if (!step.equals(c.step)) return platform("1002", "步骤不符", null);
        if ("1".equals(step)) {
            String challenge = resp.get("2");
            if (challenge == null || challenge.length() != 12 || !challenge.endsWith("9000")) {
                return platform("3003", "卡片认证失败", null);
            }
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1);
            c.newExpiry = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(cal.getTime());
            String command = "04D6951808" + c.newExpiry;
            c.step = "2";
            JsonArray apdus = new JsonArray();
            apdus.add(apdu("1", command + TransitCard.mac(challenge.substring(0, 8) + command)));
            return platform("0000", "成功", step(session, "2", apdus));
        }
        String update = resp.get("1");
        if (update == null || !update.endsWith("9000")) return platform("3003", "卡片有效期写入失败", null);
        c.auditstatus = "6";
        c.cardexpiredate = c.newExpiry;
        c.nextcheckyear = c.newExpiry;
        c.step = "END";
        sessions.remove(session);
        return platform("0000", "成功", step(session, "END", new JsonArray()));
    }

    private synchronized String getCardApply(JsonObject req) {
        AnnualCheck c = checks.get(str(req, "applyno"));
        if (c == null || !c.cardno.equals(str(req, "cardno")) || !c.customerno.equals(str(req, "customerno"))) {
            return platform("3001", "年审申请不存在", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cardno", c.cardno);
        data.addProperty("applyno", c.applyno);
        data.addProperty("applytime", c.applytime);
        data.addProperty("username", c.username);
        data.addProperty("idno", c.idno);
        data.addProperty("auditstatus", c.auditstatus);
        data.addProperty("cardexpiredate", c.cardexpiredate);
        data.addProperty("nextcheckyear", c.nextcheckyear);
        return platform("0000", "成功", data);
    }

    // ---- helpers ----

    private static JsonObject step(String session, String next, JsonArray apdus) {
        JsonObject o = new JsonObject();
        o.addProperty("apdusession", session);
        o.addProperty("apdunextstep", next);
        o.add("apdulist", apdus);
        return o;
    }

    private static JsonObject apdu(String index, String command) {
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("apdu", command);
        o.addProperty("checkval", "9000");
        return o;
    }

    private static String platform(String result, String desc, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("resultdesc", desc);
        if (data != null) o.add("data", data);
        return GSON.toJson(o);
    }

    private static JsonObject gatewayOk() {
        JsonObject o = new JsonObject();
        o.addProperty("responsecode", "000000");
        o.addProperty("responsedesc", "成功");
        return o;
    }

    private static String gateway(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("responsecode", code);
        o.addProperty("responsedesc", desc);
        return o.toString();
    }

    private static JsonObject jsonStr(StubServer.Request r) {
        return JsonParser.parseString(r.form.get("jsonStr")).getAsJsonObject();
    }

    private static JsonObject body(StubServer.Request r) {
        return JsonParser.parseString(r.body).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String hex(long value, int digits) {
        return String.format(Locale.ROOT, "%0" + digits + "X", value);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }
}
