package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.wallet.WalletScreensTest.cardScreen;
import static com.aldatra.weex.yktApp.wallet.WalletScreensTest.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardAgainRechareActivity;
import com.google.gson.Gson;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.dcloud.uniplugin.activity.MobileTrafficCardActivity;
import standin.pay.PayNotice;
import stubdevices.PhoneWallet;

/** The rules under the wallet screens: wallet result codes shown as the maker's messages, order states. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest extends WalletTestSupport {

    @Before
    public void setUp() throws Exception {
        setUpPhone();
    }

    @After
    public void tearDown() {
        tearDownPhone();
    }

    @Test
    public void openingACardTheWalletAlreadyHoldsShowsTheWalletsCodeAndTheMakersMessage() {
        String[][] cases = {{"OPPO", "开卡失败（10406）", "目标卡片已存在，不用再开通(10406)"},
                {"HUAWEI", "开卡失败（10406）", "不支持开卡条件"}, {"vivo", "开卡失败（1406）", "卡片已开通"}};
        for (String[] c : cases) {
            MobileTrafficCardActivity screen = cardScreen("mobile", c[0]);
            waitFor(() -> screen.findViewById(R.id.ll_opencard).getVisibility() == View.VISIBLE);
            wallet.card(c[0]).put("3104500000BC614E", 0);    // opened meanwhile in the maker's wallet app
            screen.findViewById(R.id.tv_opencard).performClick();
            waitFor(() -> dialogView(screen) != null);
            dialogView(screen).findViewById(R.id.tv_ascertain).performClick();
            waitFor(() -> screen.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
            assertEquals(c[0], c[1], text(screen, R.id.tv_tips1));
            assertEquals(c[0], c[2], text(screen, R.id.tv_tips2));
        }
    }

    /** Re-submission offers only a paid recharge order not yet written: not an unpaid one, not a written one. */
    @Test
    public void reSubmissionOffersOnlyAPaidUnwrittenOrder() throws Exception {
        PhoneWallet.Card card = wallet.card("OPPO").put("3104500000BC614E", 1000);
        Map<String, Object> order = new HashMap<>();
        order.put("currentStep", "BOF");
        order.put("orderNo", "20261214100000001");
        order.put("cplc", card.cplc);
        order.put("cardNo", card.cardNo);
        order.put("orderType", "1");
        order.put("channelType", "01");
        order.put("topupPayMoney", "2000");
        JSONObject applied = postSigned(HttpUtils.mUrl2, order, Config.Md5Key);
        assertEquals("当前无充值异常订单", text(reSubmission(card), R.id.tv_tips));

        assertTrue(PayNotice.send(PayNotice.parse(applied.getString("orderInfo"))));
        MobileTrafficCardAgainRechareActivity again = reSubmission(card);
        assertEquals("20.00", text(again, R.id.tv_show5));
        again.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> dialogView(again) != null);
        dialogView(again).findViewById(R.id.tv_ascertain).performClick();
        waitFor(() -> again.isFinishing());
        assertEquals(3000, card.balance);
        assertEquals("当前无充值异常订单", text(reSubmission(card), R.id.tv_tips));
    }

    private MobileTrafficCardAgainRechareActivity reSubmission(PhoneWallet.Card card) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", "OPPO");
        data.put("cplc", card.cplc);
        data.put("cardNo", card.cardNo);
        data.put("balance", "10.00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileTrafficCardAgainRechareActivity.class)
                .putExtra("data", new Gson().toJson(data));
        MobileTrafficCardAgainRechareActivity again = open(MobileTrafficCardAgainRechareActivity.class, intent);
        waitFor(() -> again.findViewById(R.id.bt_ok).getVisibility() == View.VISIBLE
                || !text(again, R.id.tv_tips).isEmpty());
        return again;
    }
}
