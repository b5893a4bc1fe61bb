package com.aldatra.weex.yktApp.simcard;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.MobileCardActivity;
import com.aldatra.weex.yktApp.activity.RechargeAgainActivity;
import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RechargeAgainActivityTest extends SimCardTestSupport {

    @After
    public void tearDown() {
        tearDownPhone();
    }

    @Test
    public void aResubmissionCompletesAStuckOrder() throws Exception {
        setUpPhone(card(1000, true));
        // An earlier recharge was paid but never written to the card.
        JSONObject order = new JSONObject(post("{\"customerno\":\"U1001\",\"txnamt\":\"3000\",\"acqpan\":\""
                + CARD_NO + "\",\"acqpantype\":\"00\",\"paypantype\":\"01\"}"));
        PayTask.setPaid(true);
        // payV2 is given the orderinfo nested inside the order's txnspec JSON; with setPaid(true)
        // set first, the order ends up paid while the card still holds 1000.
        new PayTask(null).payV2(new JSONObject(order.getString("txnspec")).getString("orderinfo"), true);

        MobileCardActivity a = open(MobileCardActivity.class, null);
        // The card screen must show the starting 1000 fen as 10.00 before the re-submission entry
        // is clicked.
        waitFor(() -> "10.00".equals(((TextView) a.findViewById(R.id.tv_balance)).getText().toString()));
        a.findViewById(R.id.ll_bl).performClick();
        RechargeAgainActivity again = follow(a, RechargeAgainActivity.class);
        RecyclerView list = again.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list);
        assertEquals("订单状态：未完成", ((TextView) row.findViewById(R.id.tv_text2)).getText().toString());
        row.findViewById(R.id.ll_bl).performClick();
        waitFor(() -> dialogView(again) != null);
        dialogView(again).findViewById(R.id.tv_ascertain).performClick();

        waitFor(() -> sim.balance() == 4000);
        // Lays the list out again on each check, so the status is read from the row now at
        // position 0 rather than from the view captured above.
        waitFor(() -> "订单状态：已完成".equals(((TextView) row(list).findViewById(R.id.tv_text2)).getText().toString()));
        waitFor(() -> "40.00".equals(((TextView) a.findViewById(R.id.tv_balance)).getText().toString()));
    }


    /**
     * Posts the JSON body to the gateway's order_create endpoint and returns the whole response
     * body; the \\A delimiter makes Scanner take the stream as one token, so an empty body throws
     * NoSuchElementException.
     */
    private static String post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://gateway.example:52001/gateway/api2/order_create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
