/*
 * Checks the recharge screen that the other host opens with no extras: it reads the tapped card,
 * writes a paid amount to it and opens the order display, writes nothing when payment fails, and
 * gives up after about two minutes without a card. Cards are stub TransitCards from NfcCardTest, a
 * tap arrives as a new intent, and payment outcomes are set on the Alipay and CcbPayPlatform
 * stubs, which UniPluginCardTest resets after each test.
 */
package io.dcloud.uniplugin.activity;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.symetor.ccbnetpay.platform.CcbPayPlatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubdevices.TransitCard;
import uni.dcloud.io.uniplugin_module.R;

public class CardRechargeAllActivityTest extends UniPluginCardTest {

    /** Opened by the other host with no extras; the card is then held to the phone. */
    private ActivityController<CardRechargeAllActivity> openAndTap(TransitCard card) {
        // setup runs the activity through create, start and resume, so it is waiting for a card
        // before newIntent delivers the tap.
        ActivityController<CardRechargeAllActivity> c = Robolectric.buildActivity(CardRechargeAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardRechargeAllActivity.class)).setup();
        c.newIntent(tap(card));
        return c;
    }

    @Test
    public void aPaidAmountIsWrittenToTheTappedCard() {
        TransitCard card = card();
        CardRechargeAllActivity a = openAndTap(card).get();
        assertEquals(card.cardNo(), text(a, R.id.tv_cardno));
        // The stub card starts at 2580, shown as 25.80.
        assertEquals("25.80", text(a, R.id.tv_balance));

        ((RadioButton) a.findViewById(R.id.rbt3)).setChecked(true);
        PayTask.setPaid(true);
        a.findViewById(R.id.tv_submit).performClick();
        ShowCardOrderActivity shown = Robolectric.buildActivity(ShowCardOrderActivity.class,
                started(a, ShowCardOrderActivity.class)).setup().get();
        // rbt3 paid through Alipay adds 3000: 2580 becomes 5580, shown as 55.80 on the order
        // screen.
        assertEquals(5580, card.balance());
        assertEquals("55.80", text(shown, R.id.tv_money));
        // The recharge screen finishes once it hands over to the order screen.
        assertTrue(a.isFinishing());

        CardRechargeAllActivity again = openAndTap(card).get();
        ((RadioButton) again.findViewById(R.id.rbt1)).setChecked(true);
        ((CheckBox) again.findViewById(R.id.cb_jh)).setChecked(true);
        // With rbt1 and cb_jh chosen and the CcbPayPlatform stub paid, the same card gains 1000:
        // 5580 becomes 6580.
        CcbPayPlatform.setPaid(true);
        again.findViewById(R.id.tv_submit).performClick();
        started(again, ShowCardOrderActivity.class);
        assertEquals(6580, card.balance());
    }

    @Test
    public void anUnpaidOrderWritesNothing() {
        TransitCard card = card();
        CardRechargeAllActivity a = openAndTap(card).get();
        ((RadioButton) a.findViewById(R.id.rbt2)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cb_jh)).setChecked(true);
        // Neither stub has been set paid, so the failure toast appears, the balance stays 2580 and
        // no activity is started.
        a.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "支付失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2580, card.balance());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withoutACardTheWaitEndsAfterTwoMinutes() {
        ActivityController<CardRechargeAllActivity> c = Robolectric.buildActivity(CardRechargeAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardRechargeAllActivity.class)).setup();
        // 119 seconds of looper time leave the screen open and 2 more, 121 in all, finish it, so
        // the timeout lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(false, c.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(c.get().isFinishing());
    }
}
