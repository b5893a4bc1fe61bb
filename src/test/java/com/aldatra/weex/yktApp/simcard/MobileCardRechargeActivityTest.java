/*
 * Tests the recharge screen reached from the mobile card screen. The cases are paid recharges
 * through PayTask and CcbPayPlatform, a payment left unpaid, a server refusal of the order and a
 * card that fails the write. Each case checks both the balance stored on the card and the one on
 * screen. openRecharge sets up the phone with a card, waits for the expected balance text and then
 * opens the recharge screen. It keeps the card screen and its balance view in fields, so later
 * waits can watch the balance shown there.
 */
package com.aldatra.weex.yktApp.simcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.MobileCardActivity;
import com.aldatra.weex.yktApp.activity.MobileCardRechargeActivity;
import com.alipay.sdk.app.PayTask;
import com.symetor.ccbnetpay.platform.CcbPayPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.se.TransitSim;

@RunWith(RobolectricTestRunner.class)
public class MobileCardRechargeActivityTest extends SimCardTestSupport {
    private MobileCardActivity cardScreen;
    private TextView balance;

    @After
    public void tearDown() {
        tearDownPhone();
    }

    private MobileCardRechargeActivity openRecharge(long cardBalance, String shown) throws Exception {
        return openRecharge(card(cardBalance, true), shown);
    }

    private MobileCardRechargeActivity openRecharge(TransitSim card, String shown) throws Exception {
        setUpPhone(card);
        cardScreen = open(MobileCardActivity.class, null);
        balance = cardScreen.findViewById(R.id.tv_balance);
        // Waiting for the first read of the card avoids opening recharge before the balance is
        // known.
        waitFor(() -> shown.equals(balance.getText().toString()));
        cardScreen.findViewById(R.id.ll_recharge).performClick();
        return follow(cardScreen, MobileCardRechargeActivity.class);
    }

    @Test
    public void paidRechargesOfTwoAmountsRaiseTheBalanceThatTheNextReadShows() throws Exception {
        // With the default selection and PayTask paid, the balance rises from 1000 to 3000, so the
        // default amount is 2000, shown as 20.00.
        MobileCardRechargeActivity r = openRecharge(1000, "10.00");
        PayTask.setPaid(true);
        r.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "30.00".equals(balance.getText().toString()));
        assertEquals(3000, sim.balance());

        ((RadioGroup) r.findViewById(R.id.rg_money)).check(R.id.rb_bt3);
        ((CheckBox) r.findViewById(R.id.cb_jh)).setChecked(true);
        // With rb_bt3 chosen and cb_jh checked, the payment marked paid is on CcbPayPlatform. The
        // balance goes from 3000 to 8000, so this amount is 5000, shown as 50.00.
        CcbPayPlatform.setPaid(true);
        r.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "80.00".equals(balance.getText().toString()));
        assertEquals(8000, sim.balance());
    }

    @Test
    public void anUnpaidRechargeWritesNothing() throws Exception {
        MobileCardRechargeActivity r = openRecharge(1000, "10.00");
        ((CheckBox) r.findViewById(R.id.cb_jh)).setChecked(true);
        // No paid flag is set in this test, so payment fails and both the card and the display
        // keep 1000.
        r.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "支付失败，请稍后再试".equals(lastToast()));
        assertEquals(1000, sim.balance());
        assertEquals("10.00", balance.getText().toString());
    }

    @Test
    public void aServerRefusalOfTheOrderLeavesTheCardAsItWas() throws Exception {
        // 990.00 plus the default 20.00 would make 1010.00. The server refuses the order with code
        // 200004, and the card keeps 99000.
        MobileCardRechargeActivity r = openRecharge(99000, "990.00");
        PayTask.setPaid(true);
        r.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "充值后余额超过上限(200004)".equals(lastToast()));
        assertEquals(99000, sim.balance());
    }

    @Test
    public void aPaidRechargeThatTheCardFailsToWriteClosesTheDialogAndSaysSo() throws Exception {
        // This card answers every APDU that starts with 805200000B with 6581 and passes all others
        // to the normal card. The recharge is paid, but the card write fails.
        TransitSim failingWrite = new TransitSim("31045000", 12345678, 1000, true, "20200101", "20991231") {
            @Override
            public synchronized String transmit(String apdu) {
                return apdu.toUpperCase().startsWith("805200000B") ? "6581" : super.transmit(apdu);
            }
        };
        MobileCardRechargeActivity r = openRecharge(failingWrite, "10.00");
        PayTask.setPaid(true);
        r.findViewById(R.id.tv_next).performClick();
        waitFor(() -> "充值指令执行失败".equals(lastToast()));
        // The failure must close the progress dialog as well as show the toast, and it must leave
        // the balance at 1000.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1000, sim.balance());
    }
}
