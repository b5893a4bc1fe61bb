package com.aldatra.weex.yktApp.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.dcloud.uniplugin.nfc.MobileTrafficCardUtils;
import stubdevices.PhoneWallet;

/** The wallet card rules the wallet screens rest on, through MobileTrafficCardUtils as they call it. */
@RunWith(RobolectricTestRunner.class)
public class WalletCardTest extends WalletTestSupport {
    private MobileTrafficCardUtils utils;
    private final Answer answer = new Answer();

    @Before
    public void setUp() throws Exception {
        setUpPhone();
        utils = new MobileTrafficCardUtils(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        tearDownPhone();
    }

    private JSONObject cardInfo(String type) throws Exception {
        utils.getCardInfo(type, answer);
        return answer.await();
    }

    @Test
    public void openingIssuesTheCardThatCardInfoShowsAndASignedDeleteRemovesIt() throws Exception {
        utils.bindService("HUAWEI", answer);
        assertTrue(answer.await().getBoolean("ok"));
        assertEquals("H0005", cardInfo("HUAWEI").getString("resultCode"));
        utils.getCplc("HUAWEI", answer);
        String cplc = answer.await().getString("data");

        Map<String, Object> open = new HashMap<>();
        open.put("imei", "860000000000001");
        open.put("cplc", cplc);
        open.put("userId", "U1001");
        open.put("cardno", "");
        utils.openCard(open, "HUAWEI", answer);
        assertTrue(answer.await().getBoolean("ok"));
        PhoneWallet.Card card = wallet.card("HUAWEI");
        assertTrue(card.issued);

        JSONObject info = new JSONObject(cardInfo("HUAWEI").getString("data"));
        assertEquals(StringUtils.getCardNo(card.cardNo), info.getString("cardNo"));
        assertEquals("0.00", info.getString("balance"));
        assertEquals(card.validity, info.getString("cardValidity"));

        Map<String, Object> delete = new HashMap<>();
        delete.put("cplc", cplc);
        utils.deleteCard(delete, "HUAWEI", answer);
        assertTrue(answer.await().getBoolean("ok"));
        assertFalse(card.issued);
    }

    @Test
    public void aRechargeOrderIsWrittenOnlyOnceAndOnlyWhenPaid() throws Exception {
        PhoneWallet.Card card = wallet.card("OPPO").put("3104500000BC614E", 1000);
        utils.bindService("OPPO", answer);
        answer.await();

        Map<String, Object> order = new HashMap<>();
        order.put("currentStep", "BOF");
        order.put("walletId", Config.walletId);
        order.put("cardNo", card.cardNo);
        order.put("orderNo", "20260101120000001");
        order.put("cplc", card.cplc);
        order.put("orderType", "1");
        order.put("userId", "U1001");
        order.put("channelType", "01");
        order.put("topupPayMoney", "2000");
        order.put("topupDestMoney", "2000");
        assertEquals("1002", postSigned(HttpUtils.mUrl2, order, "WRONG_KEY").getString("respCode"));
        JSONObject applied = postSigned(HttpUtils.mUrl2, order, Config.Md5Key);
        assertEquals("0000", applied.getString("respCode"));

        Map<String, Object> recharge = new HashMap<>();
        recharge.put("orderNo", "20260101120000001");
        utils.cardRechare(recharge, "OPPO", answer);
        assertFalse(answer.await().getBoolean("ok"));
        assertEquals(1000, card.balance);

        PayTask.setPaid(true);
        new PayTask(null).payV2(applied.getString("orderInfo"), true);
        Map<String, Object> query = new HashMap<>();
        query.put("currentStep", "BOF");
        query.put("orderNo", "20260101120000001");
        assertEquals("3", postSigned(HttpUtils.mUrl3, query, Config.Md5Key).getString("orderStatus"));

        utils.cardRechare(recharge, "OPPO", answer);
        assertTrue(answer.await().getBoolean("ok"));
        utils.cardRechare(recharge, "OPPO", answer);
        assertFalse(answer.await().getBoolean("ok"));
        JSONObject info = new JSONObject(cardInfo("OPPO").getString("data"));
        assertEquals("30.00", info.getString("balance"));

        Map<String, Object> unfinished = new HashMap<>();
        unfinished.put("currentStep", "BOF");
        unfinished.put("actionType", "1");
        unfinished.put("cplc", card.cplc);
        assertFalse(postSigned(HttpUtils.mUrl7, unfinished, Config.Md5Key).has("orderNo"));
    }
}
