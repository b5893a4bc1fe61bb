package stubserver;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The card platform's senior bus QR code (qrcode/..., face/...) and lost-and-found (lost/...)
 * services; JSON body, result "0000". A code is given only for a user's open card whose yearly
 * check is current; opening a card and the yearly check each take a face check that the
 * verification service passed, for this user, used once. Found items are listed newest first,
 * paged and filtered as asked.
 */
public final class QrCodeBackend {
    private static final Map<StubServer, QrCodeBackend> ON = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Gson GSON = new Gson();

    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, SeniorCard> cards = new HashMap<>();
    private final Map<String, FaceCheck> faceChecks = new HashMap<>();
    private final Map<String, List<String>> codes = new HashMap<>();
    private final List<CheckService> checkServices = new ArrayList<>();
    private final List<JsonObject> losts = new ArrayList<>();

    static final class SeniorCard {
        String customerno, cardType, cardNo;
        LocalDate checkedUntil;
    }

    static final class FaceCheck {
        String orderNo, certifyId, customerno, idNo, status = "1";
        boolean used;
    }

    static final class CheckService {
        String name, address;
        double latitude, longitude;
    }

    public static QrCodeBackend on(StubServer server) {
        return ON.get(server);
    }

    static void register(StubServer s) {
        QrCodeBackend b = new QrCodeBackend();
        ON.put(s, b);
        s.route("/qrcode/info/qrcodeQuery/V1", r -> b.qrcodeQuery(body(r)));
        s.route("/qrcode/info/qrcodeApply/V1", r -> b.qrcodeApply(body(r)));
        s.route("/qrcode/info/qrcodeOpen/V1", r -> b.qrcodeOpen(body(r)));
        s.route("/qrcode/info/qcodeCheck/V1", r -> b.qcodeCheck(body(r)));
        s.route("/qrcode/info/queryCheckServices/V1", r -> b.queryCheckServices(body(r)));
        s.route("/face/info/faceApply/V1", r -> b.faceApply(body(r)));
        s.route("/face/info/faceQuery/V1", r -> b.faceQuery(body(r)));
        s.route("/lost/info/getLosts/V1", r -> b.getLosts(body(r)));
    }

    // ---- what the counter staff do, and what tests read back ----

    /** A senior card opened at the counter, its yearly check valid until the given day. */
    public synchronized String issueCard(String customerno, LocalDate checkedUntil) {
        SeniorCard c = new SeniorCard();
        c.customerno = customerno;
        c.cardType = "0901";
        c.cardNo = "0901" + ids.incrementAndGet();
        c.checkedUntil = checkedUntil;
        cards.put(customerno, c);
        return c.cardNo;
    }

    public synchronized String cardOf(String customerno) {
        SeniorCard c = cards.get(customerno);
        return c == null ? null : c.cardNo;
    }

    public synchronized LocalDate checkedUntil(String customerno) {
        return cards.get(customerno).checkedUntil;
    }

    /** The QR codes given to this user, oldest first. */
    public synchronized List<String> codesOf(String customerno) {
        return new ArrayList<>(codes.getOrDefault(customerno, Collections.emptyList()));
    }

    public synchronized void addCheckService(String name, String address, double latitude, double longitude) {
        CheckService c = new CheckService();
        c.name = name;
        c.address = address;
        c.latitude = latitude;
        c.longitude = longitude;
        checkServices.add(c);
    }

    /** A found item registered by the staff; picktime is yyyyMMddHHmmss. */
    public synchronized void addLost(String name, String picktime, String place, String desc, boolean claimed,
                                     String... photoUrls) {
        JsonObject o = new JsonObject();
        o.addProperty("lostid", "L" + ids.incrementAndGet());
        o.addProperty("loststatus", claimed ? "01" : "00");
        o.addProperty("lostname", name);
        o.addProperty("lostpicktime", picktime);
        o.addProperty("lostpickplace", place);
        o.addProperty("lostdesc", desc);
        JsonArray urls = new JsonArray();
        for (String url : photoUrls) {
            JsonObject u = new JsonObject();
            u.addProperty("losturl", url);
            urls.add(u);
        }
        o.add("losturllist", urls);
        losts.add(o);
    }

    // ---- senior QR code ----

    private synchronized String qrcodeQuery(JsonObject req) {
        JsonArray list = new JsonArray();
        SeniorCard c = cards.get(str(req, "third_user_id"));
        if (c != null && c.cardType.equals(str(req, "card_type"))) {
            JsonObject o = new JsonObject();
            o.addProperty("card_type", c.cardType);
            o.addProperty("card_no", c.cardNo);
            o.addProperty("check_date", c.checkedUntil.format(DateTimeFormatter.BASIC_ISO_DATE));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("user_card_info", list);
        return platform("0000", "成功", data);
    }

    private synchronized String qrcodeApply(JsonObject req) {
        String customerno = str(req, "third_user_id");
        SeniorCard c = cards.get(customerno);
        if (c == null || !c.cardNo.equals(str(req, "card_no")) || !c.cardType.equals(str(req, "card_type"))) {
            return platform("QD011", "未开通老年乘车码", null);
        }
        if (c.checkedUntil.isBefore(LocalDate.now())) {
            return platform("QD013", "老年乘车码未年审", null);
        }
        String code = c.cardNo + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + ids.incrementAndGet();
        codes.computeIfAbsent(customerno, k -> new ArrayList<>()).add(code);
        JsonArray qr = new JsonArray();
        qr.add(code);
        JsonObject data = new JsonObject();
        data.add("qr_data", qr);
        return platform("0000", "成功", data);
    }

    private synchronized String qrcodeOpen(JsonObject req) {
        String customerno = str(req, "third_user_id");
        JsonObject auth = req.getAsJsonObject("user_auth_info");
        if (cards.containsKey(customerno)) return platform("QD012", "已开通老年乘车码", null);
        FaceCheck f = passedCheck(customerno, auth == null ? "" : str(auth, "id_no"));
        if (f == null) return platform("QD010", "人脸验证未通过", null);
        f.used = true;
        SeniorCard c = new SeniorCard();
        c.customerno = customerno;
        c.cardType = str(req, "card_type");
        c.cardNo = c.cardType + ids.incrementAndGet();
        c.checkedUntil = LocalDate.now().plusYears(1);
        cards.put(customerno, c);
        return platform("0000", "成功", null);
    }

    private synchronized String qcodeCheck(JsonObject req) {
        String customerno = str(req, "third_user_id");
        SeniorCard c = cards.get(customerno);
        if (c == null || !c.cardNo.equals(str(req, "card_no")) || !c.cardType.equals(str(req, "card_type"))) {
            return platform("QD011", "未开通老年乘车码", null);
        }
        FaceCheck f = faceChecks.get(str(req, "certify_order_no"));
        if (f == null || f.used || !"3".equals(f.status) || !f.customerno.equals(customerno)) {
            return platform("QD010", "人脸验证未通过", null);
        }
        f.used = true;
        LocalDate from = c.checkedUntil.isAfter(LocalDate.now()) ? c.checkedUntil : LocalDate.now();
        c.checkedUntil = from.plusYears(1);
        return platform("0000", "成功", null);
    }

    /** The check-service points nearest to the given position, paged. */
    private synchronized String queryCheckServices(JsonObject req) {
        final double lat = Double.parseDouble(str(req, "latitude"));
        final double lon = Double.parseDouble(str(req, "longitude"));
        List<CheckService> sorted = new ArrayList<>(checkServices);
        sorted.sort(Comparator.comparingDouble(c -> Math.hypot(c.latitude - lat, c.longitude - lon)));
        JsonArray list = new JsonArray();
        for (CheckService c : page(sorted, req)) {
            JsonObject o = new JsonObject();
            o.addProperty("name", c.name);
            o.addProperty("address", c.address);
            o.addProperty("latitude", String.valueOf(c.latitude));
            o.addProperty("longitude", String.valueOf(c.longitude));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("services", list);
        return platform("0000", "成功", data);
    }

    // ---- face check ----

    private synchronized String faceApply(JsonObject req) {
        if (str(req, "id_no").isEmpty() || str(req, "user_name").isEmpty()) {
            return platform("FC002", "实名信息不完整", null);
        }
        FaceCheck f = new FaceCheck();
        f.orderNo = "F" + ids.incrementAndGet();
        f.customerno = str(req, "customerno");
        long earlier = faceChecks.values().stream().filter(c -> c.customerno.equals(f.customerno)).count();
        f.certifyId = "CERT-" + f.customerno + "-" + (earlier + 1); // the user's n-th face check
        f.idNo = str(req, "id_no");
        faceChecks.put(f.orderNo, f);
        JsonObject data = new JsonObject();
        data.addProperty("certify_order_no", f.orderNo);
        data.addProperty("certify_id", f.certifyId);
        data.addProperty("certify_url", "https://verify.example/certify?id=" + f.certifyId);
        return platform("0000", "成功", data);
    }

    /** certify_status: 1 not yet known, 2 failed, 3 passed; as the verification service records it. */
    private synchronized String faceQuery(JsonObject req) {
        FaceCheck f = faceChecks.get(str(req, "certify_order_no"));
        if (f == null) return platform("FC001", "验证流水不存在", null);
        String outcome = ServiceFactory.resultOf(f.certifyId);
        if (outcome != null) f.status = "9000".equals(outcome) ? "3" : "2";
        JsonObject data = new JsonObject();
        data.addProperty("certify_order_no", f.orderNo);
        data.addProperty("certify_status", f.status);
        return platform("0000", "成功", data);
    }

    private FaceCheck passedCheck(String customerno, String idNo) {
        for (FaceCheck f : faceChecks.values()) {
            if (!f.used && "3".equals(f.status) && f.customerno.equals(customerno) && f.idNo.equals(idNo)) return f;
        }
        return null;
    }

    // ---- lost and found ----

    private synchronized String getLosts(JsonObject req) {
        String place = str(req, "lostpickplace");
        String name = str(req, "lostname");
        String begin = str(req, "lostpickbegtime").replaceAll("\\D", "");
        String end = str(req, "lostpickendtime").replaceAll("\\D", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : losts) {
            String time = str(o, "lostpicktime");
            if (!str(o, "lostpickplace").contains(place) || !str(o, "lostname").contains(name)) continue;
            if (!begin.isEmpty() && time.substring(0, Math.min(time.length(), begin.length())).compareTo(begin) < 0) continue;
            if (!end.isEmpty() && time.substring(0, Math.min(time.length(), end.length())).compareTo(end) > 0) continue;
            found.add(o);
        }
        found.sort((a, b) -> str(b, "lostpicktime").compareTo(str(a, "lostpicktime")));
        JsonArray list = new JsonArray();
        for (JsonObject o : page(found, req)) list.add(o);
        JsonObject data = new JsonObject();
        data.add("lostlist", list);
        return platform("0000", "成功", data);
    }

    // ---- helpers ----

    private static <T> List<T> page(List<T> all, JsonObject req) {
        int size = Integer.parseInt(str(req, "page_size"));
        int from = (Integer.parseInt(str(req, "page_index")) - 1) * size;
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static String platform(String result, String desc, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("resultdesc", desc);
        if (data != null) o.add("data", data);
        return GSON.toJson(o);
    }

    private static JsonObject body(StubServer.Request r) {
        return JsonParser.parseString(r.body).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
