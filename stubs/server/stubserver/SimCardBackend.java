package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import standin.se.TransitSim;
import stubdevices.TransitCard;

/**
 * The SIM transit card's back end: recharge orders (gateway api2: create, payment notice, recharge
 * request with MAC1 check and MAC2, completion with TAC check, order query) and the coupon activity
 * (offered coupons, claim, the user's coupons). State in memory, per server. The other version's
 * physical-card recharge (NFC) uses the same orders; its card signs with the physical card's key.
 */
final class SimCardBackend {
    static final String GATEWAY = "/gateway/api2/";
    static final String COUPONS = "/coupon/info/";
    /** Highest balance an e-purse may hold, in fen. */
    static final long MAX_BALANCE = 100000;

    static final class Order {
        String orderid, customerno, acqpan, txnamt, paypantype, posid, orderdate, ordertime;
        boolean paid, requested, completed, physical;
        String cardrand, cardcnt, befbalance, txndate, txntime;
        Coupon coupon;
    }

    static final class Offer {
        String coupon_id, coupon_name, coupon_deduct_amt;
        int coupon_quota;
    }

    static final class Coupon {
        String coupon_id, coupon_name, coupon_deduct_amt, coupon_status, coupon_cardno, coupon_orderno,
                coupon_valid_beg_time, coupon_valid_end_time;
        transient String customerno;
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Offer> offers = new LinkedHashMap<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1);
    private final Gson gson = new Gson();

    static void register(StubServer s) {
        SimCardBackend b = new SimCardBackend();
        Offer offer = new Offer();
        offer.coupon_id = "CP10001";
        offer.coupon_name = "移动交通卡充值礼包";
        offer.coupon_deduct_amt = "500";
        offer.coupon_quota = 100;
        b.offers.put(offer.coupon_id, offer);
        s.route(GATEWAY + "order_create", r -> b.create(json(r)));
        s.route(GATEWAY + "pay_notify", r -> b.notifyPaid(r.form));
        s.route(GATEWAY + "order_recharge_request", r -> b.rechargeRequest(json(r)));
        s.route(GATEWAY + "order_recharge_complete", r -> b.rechargeComplete(json(r)));
        s.route(GATEWAY + "order_dtl_query", r -> b.query(json(r)));
        s.route(COUPONS + "queryCoupons/V1", r -> b.queryCoupons(json(r)));
        s.route(COUPONS + "collect/V1", r -> b.collect(json(r)));
        s.route(COUPONS + "queryMyCoupons/V1", r -> b.queryMyCoupons(json(r)));
    }

    private static JsonObject json(StubServer.Request r) {
        return JsonParser.parseString(r.body.isEmpty() ? "{}" : r.body).getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private String reply(String code, String desc, Map<String, Object> extra) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responsecode", code);
        m.put("responsedesc", desc);
        if (extra != null) m.putAll(extra);
        return gson.toJson(m);
    }

    private static String now(String fmt) {
        return new SimpleDateFormat(fmt).format(new Date());
    }

    private synchronized String create(JsonObject p) {
        String customerno = str(p, "customerno");
        if (customerno.isEmpty()) return reply("100001", "用户未登录", null);
        Order o = new Order();
        o.customerno = customerno;
        o.acqpan = str(p, "acqpan");
        o.txnamt = str(p, "txnamt");
        o.paypantype = str(p, "paypantype");
        if ("04".equals(o.paypantype)) {
            Coupon c = null;
            for (Coupon x : coupons) {
                if (x.coupon_orderno.equals(str(p, "orderid")) && x.customerno.equals(customerno)) c = x;
            }
            if (c == null || !"0".equals(c.coupon_status) || !c.coupon_cardno.equals(o.acqpan)
                    || !c.coupon_deduct_amt.equals(o.txnamt)) {
                return reply("300001", "优惠券不可用", null);
            }
            o.orderid = c.coupon_orderno;
            o.coupon = c;
            o.paid = true;
        } else {
            o.orderid = now("yyyyMMdd") + String.format("%08d", ids.getAndIncrement());
        }
        if (orders.containsKey(o.orderid)) return reply("300003", "订单已存在", null);
        long n = ids.getAndIncrement();
        o.posid = String.format("%012X", 0x100000000L + n);
        o.orderdate = now("yyyyMMdd");
        o.ordertime = now("HHmmss");
        orders.put(o.orderid, o);
        String notify = "http://app.cardservice.example:" + StubServer.PORT + GATEWAY + "pay_notify";
        Map<String, Object> spec = new LinkedHashMap<>();
        spec.put("posid", o.posid);
        spec.put("orderinfo", "out_trade_no=" + o.orderid + "&total_amount=" + o.txnamt
                + "&notify_url=" + enc(notify));
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("orderid", o.orderid);
        extra.put("txnspec", gson.toJson(spec));
        return reply("000000", "成功", extra);
    }

    private synchronized String notifyPaid(Map<String, String> form) {
        Order o = orders.get(form.get("out_trade_no"));
        if (o == null) return "fail";
        if (!o.txnamt.equals(form.get("total_amount"))) return "fail";
        o.paid = true;
        return "success";
    }

    private Order orderFor(JsonObject p) {
        Order o = orders.get(str(p, "orderid"));
        if (o == null || !o.acqpan.equals(str(p, "acqpan")) || !o.txnamt.equals(str(p, "txnamt"))) return null;
        return o;
    }

    private synchronized String rechargeRequest(JsonObject p) {
        Order o = orderFor(p);
        if (o == null) return reply("200001", "订单不存在", null);
        if (!o.paid) return reply("200002", "订单未支付", null);
        if (o.completed) return reply("200003", "订单已完成", null);
        JsonObject spec = JsonParser.parseString(str(p, "txnspec")).getAsJsonObject();
        long bef = Long.parseLong(str(spec, "befbalance"));
        if (bef + Long.parseLong(o.txnamt) > MAX_BALANCE) return reply("200004", "充值后余额超过上限", null);
        String cnt = String.format("%04X", Integer.parseInt(str(spec, "cardcnt")));
        String amount = String.format("%08X", Long.parseLong(o.txnamt));
        String rand = str(spec, "cardrand");
        String mac1 = TransitSim.mac(String.format("%08X", bef) + amount + "02" + o.posid + rand + cnt);
        String cardMac1 = TransitCard.mac("MAC1" + rand + cnt + String.format("%08X", bef) + amount + "02" + o.posid);
        if (mac1.equalsIgnoreCase(str(spec, "mac1"))) {
            o.physical = false;
        } else if (cardMac1.equalsIgnoreCase(str(spec, "mac1"))) {
            o.physical = true;
        } else {
            return reply("200005", "MAC1校验失败", null);
        }
        o.requested = true;
        o.befbalance = str(spec, "befbalance");
        o.cardrand = rand;
        o.cardcnt = cnt;
        o.txndate = now("yyyyMMdd");
        o.txntime = now("HHmmss");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("txndate", o.txndate);
        out.put("txntime", o.txntime);
        out.put("mac2", o.physical ? TransitCard.mac2(rand, cnt, amount, "02", o.posid, o.txndate + o.txntime)
                : TransitSim.mac(rand + cnt + amount + "02" + o.posid + o.txndate + o.txntime));
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("orderid", o.orderid);
        extra.put("txnspec", gson.toJson(out));
        return reply("000000", "成功", extra);
    }

    private synchronized String rechargeComplete(JsonObject p) {
        Order o = orderFor(p);
        if (o == null) return reply("200001", "订单不存在", null);
        if (!o.requested) return reply("200006", "订单未发起充值", null);
        if (o.completed) return reply("000000", "成功", null);
        JsonObject spec = JsonParser.parseString(str(p, "txnspec")).getAsJsonObject();
        long after = Long.parseLong(o.befbalance) + Long.parseLong(o.txnamt);
        String tac = o.physical
                ? TransitCard.mac("TAC" + o.cardcnt + String.format("%08X", Long.parseLong(o.txnamt)) + "02" + o.posid + o.txndate + o.txntime)
                : TransitSim.mac("TAC" + String.format("%08X", after) + o.cardcnt + o.txndate + o.txntime);
        if (!tac.equalsIgnoreCase(str(spec, "tac"))) return reply("200007", "TAC校验失败", null);
        o.completed = true;
        if (o.coupon != null) o.coupon.coupon_status = "3";
        return reply("000000", "成功", null);
    }

    private synchronized String query(JsonObject p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.customerno.equals(str(p, "customerno")) || !o.paid) continue;
            if (!str(p, "acqpan").isEmpty() && !o.acqpan.equals(str(p, "acqpan"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("acqpan", o.acqpan);
            m.put("orderid", o.orderid);
            m.put("acqpantype", o.completed ? "01" : "00");
            m.put("txnamt", o.txnamt);
            m.put("orderdate", o.orderdate);
            m.put("ordertime", o.ordertime);
            m.put("acqtermid", o.posid);
            m.put("paypantype", o.paypantype);
            list.add(m);
        }
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("orderlist", gson.toJson(list));
        return reply("000000", "成功", extra);
    }

    private String result(String code, String desc, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", code);
        m.put("resultdesc", desc);
        if (data != null) m.put("data", data);
        return gson.toJson(m);
    }

    private boolean claimed(String customerno, String couponId) {
        for (Coupon c : coupons) {
            if (c.customerno.equals(customerno) && c.coupon_id.equals(couponId)) return true;
        }
        return false;
    }

    private synchronized String queryCoupons(JsonObject p) {
        String customerno = str(p, "customerno");
        if (customerno.isEmpty()) return result("1001", "用户未登录", null);
        List<Map<String, Object>> list = new ArrayList<>();
        if ("10001".equals(str(p, "activity_id"))) {
            for (Offer o : offers.values()) {
                if (o.coupon_quota <= 0 || claimed(customerno, o.coupon_id)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("coupon_id", o.coupon_id);
                m.put("coupon_name", o.coupon_name);
                m.put("coupon_deduct_amt", o.coupon_deduct_amt);
                m.put("coupon_quota", String.valueOf(o.coupon_quota));
                list.add(m);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("couponlist", list);
        return result("0000", "成功", data);
    }

    private synchronized String collect(JsonObject p) {
        String customerno = str(p, "customerno");
        Offer o = offers.get(str(p, "coupon_id"));
        if (customerno.isEmpty()) return result("1001", "用户未登录", null);
        if (o == null || !"10001".equals(str(p, "activity_id"))) return result("1002", "活动不存在", null);
        if (str(p, "cardno").isEmpty()) return result("1003", "请先读取卡片", null);
        if (claimed(customerno, o.coupon_id)) return result("1004", "已领取过该优惠券", null);
        if (o.coupon_quota <= 0) return result("1005", "优惠券已领完", null);
        o.coupon_quota--;
        Coupon c = new Coupon();
        c.customerno = customerno;
        c.coupon_id = o.coupon_id;
        c.coupon_name = o.coupon_name;
        c.coupon_deduct_amt = o.coupon_deduct_amt;
        c.coupon_status = "0";
        c.coupon_cardno = str(p, "cardno");
        c.coupon_orderno = "CP" + now("yyyyMMdd") + String.format("%08d", ids.getAndIncrement());
        c.coupon_valid_beg_time = now("yyyyMMddHHmmss");
        c.coupon_valid_end_time = new SimpleDateFormat("yyyyMMddHHmmss")
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        coupons.add(c);
        return result("0000", "成功", null);
    }

    private synchronized String queryMyCoupons(JsonObject p) {
        String customerno = str(p, "customerno");
        String status = str(p, "coupon_status");
        String nowTime = now("yyyyMMddHHmmss");
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if ("0".equals(c.coupon_status) && c.coupon_valid_end_time.compareTo(nowTime) < 0) c.coupon_status = "2";
            if (c.customerno.equals(customerno) && c.coupon_status.equals(status)
                    && (str(p, "cardno").isEmpty() || c.coupon_cardno.equals(str(p, "cardno")))) {
                list.add(c);
            }
        }
        int size = Integer.parseInt(str(p, "page_size").isEmpty() ? "10" : str(p, "page_size"));
        int page = Integer.parseInt(str(p, "page_index").isEmpty() ? "1" : str(p, "page_index"));
        int from = Math.min(list.size(), (page - 1) * size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("couponlist", list.subList(from, Math.min(list.size(), from + size)));
        return result("0000", "成功", data);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
