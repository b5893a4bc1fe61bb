/*
 * Checks that a recharge paid while the card was away is kept as an unwritten order, listed on
 * OrderListActivity, and written later only to the card it was paid for. payWithTheCardGone pays
 * with rbt1 after arranging the card's removal, so the write fails and ll_whire shows. The test
 * then opens the list, starts RechargeWriteCardActivity from its row, taps a different card to get
 * the mismatch dialog and finally taps the right card.
 */
package io.dcloud.uniplugin.activity;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldatra.weex.yktApp.simcard.SimCardTestSupport;
import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubdevices.TransitCard;
import uni.dcloud.io.uniplugin_module.R;

public class OrderListActivityTest extends UniPluginCardTest {

    /** A recharge paid while the card was already taken away: paid, not written. */
    private void payWithTheCardGone(TransitCard card) {
        ActivityController<CardRechargeAllActivity> c = Robolectric.buildActivity(CardRechargeAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardRechargeAllActivity.class)).setup();
        c.newIntent(tap(card));
        // removeAfter(0) takes the card away before the write, so the payment succeeds while the
        // balance stays 2580, as the caller checks.
        card.removeAfter(0);
        ((RadioButton) c.get().findViewById(R.id.rbt1)).setChecked(true);
        PayTask.setPaid(true);
        c.get().findViewById(R.id.tv_submit).performClick();
        waitFor(() -> c.get().findViewById(R.id.ll_whire).getVisibility() == View.VISIBLE);
        // The recharge screen is destroyed, leaving the list as the only way to write the paid
        // order.
        c.destroy();
    }

    private static String dialogText(RechargeWriteCardActivity w) {
        return ((TextView) dialogView(w).findViewById(R.id.tv_context)).getText().toString();
    }

    @Test
    public void aPaidUnwrittenOrderIsWrittenFromTheListToItsCardOnly() {
        TransitCard card = card();
        // A second card with its own number and a balance of 700 plays the wrong card.
        TransitCard other = new TransitCard("31500001", 2000, 700);
        payWithTheCardGone(card);
        assertEquals(2580, card.balance());

        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_list);
        // Exactly one row is expected: the single paid, unwritten order.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        View row = SimCardTestSupport.row(rows);
        assertEquals(card.cardNo(), ((TextView) row.findViewById(R.id.tv_text1)).getText().toString());
        // rbt1 pays 10.00, the same 1000 it adds in CardRechargeAllActivityTest.
        assertEquals("10.00", ((TextView) row.findViewById(R.id.tv_text2)).getText().toString());
        row.findViewById(R.id.ll_bl).performClick();
        ActivityController<RechargeWriteCardActivity> write = Robolectric.buildActivity(RechargeWriteCardActivity.class,
                started(list, RechargeWriteCardActivity.class)).setup();

        write.newIntent(tap(other));
        waitFor(() -> dialogView(write.get()) != null);
        // The mismatch dialog says the two reads gave different card numbers; the other card keeps
        // 700 and no activity starts.
        assertEquals("两次读卡卡号不一致,是否再次尝试靠卡？", dialogText(write.get()));
        assertEquals(700, other.balance());
        assertNull(org.robolectric.Shadows.shadowOf(write.get()).getNextStartedActivity());
        // Confirming the dialog leaves the screen waiting for another tap.
        dialogView(write.get()).findViewById(R.id.tv_ascertain).performClick();

        write.newIntent(tap(card));
        Intent shown = started(write.get(), ShowCardOrderActivity.class);
        assertEquals(card.cardNo(), shown.getStringExtra("cardno"));
        assertEquals("3580", shown.getStringExtra("balance"));
        // The right card gets 2580 + 1000 = 3580, which is passed to ShowCardOrderActivity as the
        // string extra balance, while the other card stays at 700.
        assertEquals(3580, card.balance());
        assertEquals(700, other.balance());
    }
}
