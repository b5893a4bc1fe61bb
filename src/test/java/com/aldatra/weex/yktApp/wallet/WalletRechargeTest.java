/*
 * Covers recharges of a Huawei wallet card from the generic card screen. The cases are paid
 * Alipay, the same with the device id refused, a paid order whose screen is destroyed before its
 * query, an unpaid Alipay attempt, WeChat with its result coming back through WXPayEntryActivity,
 * and re-submission of a paid but unwritten order. setUp puts 1000 fen on the card, so a 2000
 * recharge gives 3000 and a 5000 order 6000. The recharge helper confirms the default amount and
 * pay way, and result follows whatever screen is started next.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.follow;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.lastToast;
import static com.aldatra.weex.yktApp.wallet.WalletScreensTest.cardScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardAgainRechareActivity;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardPayResultActivty;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardRechareActivity;
import com.aldatra.weex.yktApp.wxapi.WXPayEntryActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import io.dcloud.uniplugin.activity.MobileTrafficCardActivity;
import standin.pay.PayNotice;
import stubdevices.PhoneWallet;

/** Recharge of a wallet card from its card screen: pay, order, write, result; and the re-submission of a paid order. */
@RunWith(RobolectricTestRunner.class)
public class WalletRechargeTest extends WalletTestSupport {
    private PhoneWallet.Card card;
    private MobileTrafficCardActivity cardScreen;

    @Before
    public void setUp() throws Exception {
        setUpPhone();
        card = wallet.card("HUAWEI").put("3104500000BC614E", 1000);
        cardScreen = cardScreen("mobile", "HUAWEI");
        // Waits until the screen shows the 1000 fen from the wallet, so each test starts from a
        // known displayed balance.
        waitFor(() -> "10.00".equals(text(cardScreen, R.id.tv_balance)));
    }

    @After
    public void tearDown() {
        tearDownPhone();
    }

    /** Opens the recharge screen, which shows its default amount (20 yuan) and pay way chosen, and confirms them. */
    private MobileTrafficCardRechareActivity recharge(boolean weChat) {
        cardScreen.findViewById(R.id.ll_recharge).performClick();
        MobileTrafficCardRechareActivity r = follow(cardScreen, MobileTrafficCardRechareActivity.class);
        assertEquals("¥ 20.00", text(r, R.id.tv_allmoney));
        // Asserts the defaults before anything changes: the first amount button and Alipay are
        // checked.
        assertTrue(((RadioButton) r.findViewById(R.id.rb_bt1)).isChecked() && ((CheckBox) r.findViewById(R.id.cb_zfb)).isChecked());
        // Only cb_wx is checked for WeChat; the Alipay box is left as the screen has it.
        if (weChat) ((CheckBox) r.findViewById(R.id.cb_wx)).setChecked(true);
        // While no dialog is showing, the next button is clicked again on every looper tick, so a
        // click that has not yet brought up the confirm dialog is retried until the 15 s limit.
        waitFor(() -> {
            if (dialogView(r) == null) r.findViewById(R.id.tv_next).performClick();
            return dialogView(r) != null;
        });
        dialogView(r).findViewById(R.id.tv_ascertain).performClick();
        return r;
    }

    /**
     * Waits until the given screen has started another one, then follow consumes that intent and
     * fails unless it targets the pay result screen.
     */
    private MobileTrafficCardPayResultActivty result(android.app.Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, MobileTrafficCardPayResultActivty.class);
    }

    @Test
    public void aPaidAlipayRechargeIsWrittenAndTheResultShowsTheNewBalance() {
        PayTask.setPaid(true);
        MobileTrafficCardPayResultActivty result = result(recharge(false));
        assertEquals("交易成功", text(result, R.id.tv_tips));
        assertEquals("30.00元", text(result, R.id.tv_text4));
        assertEquals("支付宝支付", text(result, R.id.tv_text1));
        assertEquals(3000, card.balance);
        // The card screen, still open underneath, must refresh to 30.00 without being reopened.
        waitFor(() -> "30.00".equals(text(cardScreen, R.id.tv_balance)));
    }

    @Test
    public void aPhoneThatRefusesTheDeviceIdStillRecharges() {
        // Android 10 and later refuse the device id to an ordinary app with a SecurityException.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // With READ_PHONE_STATE denied, the recharge must still reach the same successful result
        // and the 3000 fen write.
        PayTask.setPaid(true);
        MobileTrafficCardPayResultActivty result = result(recharge(false));
        assertEquals("交易成功", text(result, R.id.tv_tips));
        assertEquals(3000, card.balance);
    }

    @Test
    public void aPaidRechargeIsStillWrittenWhenTheUserLeavesBeforeTheOrderQuery() {
        PayTask.setPaid(true);
        cardScreen.findViewById(R.id.ll_recharge).performClick();
        // The controller is built here rather than through follow, so the test keeps it and can
        // run pause, stop and destroy itself.
        ActivityController<MobileTrafficCardRechareActivity> screen = Robolectric.buildActivity(
                MobileTrafficCardRechareActivity.class, shadowOf(cardScreen).getNextStartedActivity()).setup();
        MobileTrafficCardRechareActivity r = screen.get();
        waitFor(() -> {
            if (dialogView(r) == null) r.findViewById(R.id.tv_next).performClick();
            return dialogView(r) != null;
        });
        dialogView(r).findViewById(R.id.tv_ascertain).performClick();
        waitFor(() -> (int) ReflectionHelpers.getField(r, "mNum") == 3);    // paid; the order query runs 3 s later
        // Tears the screen down between the payment and the delayed query; the card must still
        // reach 3000 fen afterwards.
        screen.pause().stop().destroy();
        waitFor(() -> card.balance == 3000);
    }

    @Test
    public void anUnpaidAlipayRechargeWritesNothingAndStaysOnTheRechargeScreen() throws Exception {
        MobileTrafficCardRechareActivity r = recharge(false);
        // Lets at least 2 s of wall time pass; each waitFor round also moves the looper clock on
        // by 100 ms, so the screen's delayed posts get to run.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        Map<String, Object> query = new HashMap<>();
        query.put("currentStep", "BOF");
        query.put("orderNo", ReflectionHelpers.getField(r, "mOrderNo"));
        // Asks the back end directly, signed with the same Md5Key, about the order number the
        // screen holds in mOrderNo, and expects orderStatus "1".
        assertEquals("1", postSigned(HttpUtils.mUrl3, query, Config.Md5Key).getString("orderStatus"));
        assertNull(shadowOf(r).getNextStartedActivity());
        assertFalse(r.isFinishing());
        assertEquals(1000, card.balance);
    }

    @Test
    public void weChatsPayResultReachesTheRechargeScreenThroughWXPayEntryActivity() {
        MobileTrafficCardRechareActivity r = recharge(true);
        // With WeChat chosen, the screen must show this toast, and the card still holds 1000 at
        // this point.
        waitFor(() -> "当前版本不支持".equals(lastToast()));
        String orderNo = ReflectionHelpers.getField(r, "mOrderNo");
        assertEquals(1000, card.balance);

        // The user pays in WeChat; WeChat pay tells the card platform, then WeChat hands the app the result.
        Map<String, String> notice = new HashMap<>();
        // The notice goes to the platform's pay_notify endpoint for the screen's own order number,
        // with 2000 fen.
        notice.put("notify_url", "http://app.card-service.example:52001/proxy/order/pay_notify");
        notice.put("out_trade_no", orderNo);
        notice.put("total_amount", "2000");
        assertTrue(PayNotice.send(notice));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        // errCode 0 goes into a Bundle through PayResp.toBundle, the form in which WeChat hands
        // the result to the app.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The content names the app's WeChat app id, and the target class is the app's
        // wxapi.WXPayEntryActivity.
        args.content = "weixin://sendresp?appid=" + Config.WxApp_Id;
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        Application app = RuntimeEnvironment.getApplication();
        // The wrapper reports WeChat's package name, so the message is sent as if from WeChat.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent fromWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), fromWeChat.getComponent().getClassName());
        // WXPayEntryActivity is set up from that intent and must already be finishing once setup
        // returns.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get().isFinishing());

        // The result screen must then be started by the recharge screen itself, not by
        // WXPayEntryActivity.
        MobileTrafficCardPayResultActivty result = result(r);
        assertEquals("交易成功", text(result, R.id.tv_tips));
        assertEquals("微信支付", text(result, R.id.tv_text1));
        assertEquals(3000, card.balance);
    }

    @Test
    public void reSubmissionWritesAPaidOrderThatWasNotWritten() throws Exception {
        // Applies for a 5000 fen order with the card's cplc and number by posting to mUrl2 signed
        // with Md5Key, without going through the recharge screen.
        Map<String, Object> order = new HashMap<>();
        order.put("currentStep", "BOF");
        order.put("orderNo", "20261214090000001");
        order.put("cplc", card.cplc);
        order.put("cardNo", card.cardNo);
        order.put("orderType", "1");
        order.put("channelType", "01");
        order.put("topupPayMoney", "5000");
        JSONObject applied = postSigned(HttpUtils.mUrl2, order, Config.Md5Key);
        // The notice is built by parsing the orderInfo the back end returned, so the order becomes
        // paid while nothing is written to the card.
        assertTrue(PayNotice.send(PayNotice.parse(applied.getString("orderInfo"))));

        cardScreen.findViewById(R.id.ll_supplement).performClick();
        MobileTrafficCardAgainRechareActivity again = follow(cardScreen, MobileTrafficCardAgainRechareActivity.class);
        // Waits for bt_ok to show before reading the order's number and pay status.
        waitFor(() -> again.findViewById(R.id.bt_ok).getVisibility() == View.VISIBLE);
        assertEquals("20261214090000001", text(again, R.id.tv_show3));
        assertEquals("支付成功", text(again, R.id.tv_show4));
        again.findViewById(R.id.bt_ok).performClick();
        waitFor(() -> dialogView(again) != null);
        dialogView(again).findViewById(R.id.tv_ascertain).performClick();

        MobileTrafficCardPayResultActivty result = result(again);
        assertEquals("交易成功", text(result, R.id.tv_tips));
        // 1000 + 5000 = 6000 fen, shown as 60.00 yuan.
        assertEquals("60.00元", text(result, R.id.tv_text4));
        assertEquals(6000, card.balance);
        waitFor(() -> "60.00".equals(text(cardScreen, R.id.tv_balance)));
    }
}
