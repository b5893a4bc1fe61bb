package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;

import android.content.Intent;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.OppoCardActivity;
import com.aldatra.weex.yktApp.activity.OppoRechargeActivity;
import com.aldatra.weex.yktApp.activity.PaySuccessActivity;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubdevices.PhoneWallet;

/** The OPPO wallet card screen and its recharge screen. */
@RunWith(RobolectricTestRunner.class)
public class OppoWalletScreenTest extends WalletScreenSupport {
    private PhoneWallet.Card card;

    @Before
    public void setUp() throws Exception {
        setUpScreens();
        card = wallet.card("OPPO");
    }

    @After
    public void tearDown() {
        tearDownScreens();
    }

    /** Asks for a 20 yuan Alipay recharge on the recharge screen and confirms it. */
    private OppoRechargeActivity recharge(Intent intent, boolean paid) {
        OppoRechargeActivity screen = open(OppoRechargeActivity.class, intent);
        // A condition that is already true still idles the main looper once for 100 ms, letting
        // the new screen's startup posts run before the click.
        waitFor(() -> true);
        // Set right before the confirm click, so each call's flag governs only its own payment.
        PayTask.setPaid(paid);
        screen.findViewById(R.id.tv_next).performClick();
        clickDialog(screen, R.id.tv_ascertain);
        return screen;
    }

    @Test
    public void opensTheCardRechargesItOnlyWhenPaidAndDeletesIt() throws Exception {
        OppoCardActivity screen = open(OppoCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), OppoCardActivity.class));
        waitFor(() -> shown(screen, R.id.ll_opencard) && "立即开卡".equals(text(screen, R.id.tv_next)));
        screen.findViewById(R.id.tv_next).performClick();
        clickDialog(screen, R.id.tv_ascertain);
        // The card must be issued and its number shown raw after the prefix, both awaited in one
        // condition.
        waitFor(() -> card.issued && ("卡号：" + card.cardNo).equals(text(screen, R.id.tv_cardno)));
        assertEquals("0.00", text(screen, R.id.tv_balance));

        screen.findViewById(R.id.ll_recharge).performClick();
        Intent rechargeIntent = started(screen, OppoRechargeActivity.class);
        assertEquals(card.cardNo, rechargeIntent.getStringExtra("cardno"));
        // The same intent, carrying the card number checked above, is reused for both attempts.
        OppoRechargeActivity unpaid = recharge(rechargeIntent, false);
        settle();
        // After settle() the unpaid attempt must have started no screen and written nothing.
        assertNull(shadowOf(unpaid).getNextStartedActivity());
        assertEquals(0, card.balance);
        OppoRechargeActivity paid = recharge(rechargeIntent, true);
        // The paid attempt must start PaySuccessActivity with JSON data holding status Y; the
        // balance is read right after without waiting, so the write has to be done by the time
        // that screen is started.
        assertTrue(started(paid, PaySuccessActivity.class).getStringExtra("data").contains("\"status\":\"Y\""));
        assertEquals(2000, card.balance);

        screen.findViewById(R.id.ll_removecard).performClick();
        clickDialog(screen, R.id.tv_next);
        waitFor(screen::isFinishing);
        assertFalse(card.issued);
    }
}
