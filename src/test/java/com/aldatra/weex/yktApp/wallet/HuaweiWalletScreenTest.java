package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;

import android.content.Intent;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.StringUtils;
import com.aldatra.weex.yktApp.activity.DeleteCardOrderActivity;
import com.aldatra.weex.yktApp.activity.DeletecardActivity;
import com.aldatra.weex.yktApp.activity.HawweiActivity;
import com.aldatra.weex.yktApp.activity.HuaweiRechargeActivity;
import com.aldatra.weex.yktApp.activity.OrderListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubdevices.PhoneWallet;

/** The Huawei wallet card screen, opened as JS openNativePage opens it. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiWalletScreenTest extends WalletScreenSupport {
    private PhoneWallet.Card card;

    @Before
    public void setUp() throws Exception {
        setUpScreens();
        card = wallet.card("HUAWEI");
    }

    @After
    public void tearDown() {
        tearDownScreens();
    }

    private HawweiActivity openFromJs() {
        // Only an empty JSON metaData extra is passed, so the card number, balance and validity
        // checked below cannot come from the intent.
        return open(HawweiActivity.class, new Intent(RuntimeEnvironment.getApplication(), HawweiActivity.class)
                .putExtra("metaData", "{}"));
    }

    @Test
    public void opensTheCardSetsItDefaultRechargesItAndDeletesIt() throws Exception {
        HawweiActivity screen = openFromJs();
        // Waits for the open-card panel and its button label together, so the click below happens
        // only once the screen shows the unopened state.
        waitFor(() -> shown(screen, R.id.ll_opencard) && "立即开卡".equals(text(screen, R.id.tv_next)));
        screen.findViewById(R.id.tv_next).performClick();
        clickDialog(screen, R.id.tv_ascertain);
        waitFor(() -> "默认卡".equals(text(screen, R.id.tv_isDefault)));
        assertTrue(card.issued && card.isDefault);
        // The card number here is formatted by StringUtils.getCardNo, whereas the OPPO screen
        // shows it raw.
        assertEquals("卡号：" + StringUtils.getCardNo(card.cardNo), text(screen, R.id.tv_cardno));
        assertEquals("余额：0.00", text(screen, R.id.tv_balance));
        // Only the shape of the validity date is checked: the prefix, then four, two and two
        // digits separated by slashes.
        assertTrue(text(screen, R.id.tv_eddective).matches("卡有效期：\\d{4}/\\d{2}/\\d{2}"));

        screen.findViewById(R.id.ll_balance).performClick();
        Intent rechargeIntent = started(screen, HuaweiRechargeActivity.class);
        assertEquals(card.cplc, rechargeIntent.getStringExtra("cplc"));
        HuaweiRechargeActivity recharge = open(HuaweiRechargeActivity.class, rechargeIntent);
        // 2000 fen on a card opened at zero must show as 20.00 on the card screen, which was not
        // reopened.
        payAndAwaitWritten(recharge, card, 2000);
        waitFor(() -> "余额：20.00".equals(text(screen, R.id.tv_balance)));

        screen.findViewById(R.id.ll_orderlist).performClick();
        // started() only checks and returns each intent; none of the three target screens is
        // actually opened.
        assertEquals("huawei", started(screen, OrderListActivity.class).getStringExtra("type"));
        clickPopup(screen, R.id.tv_artificial);
        assertEquals("0", started(screen, DeletecardActivity.class).getStringExtra("type"));
        clickPopup(screen, R.id.tv_progress);
        assertEquals(card.cplc, started(screen, DeleteCardOrderActivity.class).getStringExtra("cplc"));

        screen.findViewById(R.id.ll_removecard).performClick();
        clickDialog(screen, R.id.tv_next);
        waitFor(screen::isFinishing);
        assertFalse(card.issued);
    }
}
