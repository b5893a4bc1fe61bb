// Part of the payment stand-ins (Alipay, CCB): sends the merchant's server the paid notice that the
// payment service would send, to the notify_url named in the order string.
package standin.pay;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PayNotice {
    private PayNotice() {
    }

    public static Map<String, String> parse(String orderInfo) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : orderInfo.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                try {
                    m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (Exception e) {
                    m.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return m;
    }

    /** Posts the paid notice; true when the merchant answered "success". */
    public static boolean send(Map<String, String> order) {
        String url = order.get("notify_url");
        if (url == null) return false;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "trade_status=TRADE_SUCCESS&out_trade_no=" + order.get("out_trade_no")
                    + "&total_amount=" + order.get("total_amount");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            return "success".equals(in.hasNext() ? in.next().trim() : "");
        } catch (Exception e) {
            return false;
        }
    }
}
