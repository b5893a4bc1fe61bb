package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;

import android.content.Intent;
import android.view.ViewGroup;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardPayResultActivty;
import com.aldatra.weex.yktApp.activity.OppoWatchIndexActivity;
import com.aldatra.weex.yktApp.activity.OppoWatchRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubdevices.PhoneWallet;

/** The OPPO watch card screen (through the Heytap health service), opened as JS openNativePage opens it. */
@RunWith(RobolectricTestRunner.class)
public class OppoWatchScreenTest extends WalletScreenSupport {
    private PhoneWallet.Card card;

    @Before
    public void setUp() throws Exception {
        setUpScreens();
        // Set in setUp, before the screen is created, so the build already reports OPPO when the
        // screen starts.
        ShadowBuild.setBrand("OPPO");
        card = wallet.card("OppoWatch");
    }

    @After
    public void tearDown() {
        tearDownScreens();
    }

    @Test
    public void showsTheAdOpensTheCardRechargesItAndDeletesIt() throws Exception {
        OppoWatchIndexActivity screen = open(OppoWatchIndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OppoWatchIndexActivity.class).putExtra("metaData", "{}"));
        // Waits for both the open-card panel and exactly one view in the ad container.
        waitFor(() -> shown(screen, R.id.ll_opencard) && ((ViewGroup) screen.findViewById(R.id.ll_ad)).getChildCount() == 1);
        screen.findViewById(R.id.tv_next).performClick();
        // Unlike the phone screens, no dialog is confirmed here: the click alone must open the
        // card, and the number is shown with no prefix.
        waitFor(() -> shown(screen, R.id.ll_cardinfo) && card.cardNo.equals(text(screen, R.id.tv_cardno)));
        assertEquals("0.00", text(screen, R.id.tv_balance));

        screen.findViewById(R.id.ll_recharge).performClick();
        OppoWatchRechargeActivity recharge = open(OppoWatchRechargeActivity.class, started(screen, OppoWatchRechargeActivity.class));
        // The intent returned by payAndAwaitWritten is opened directly as the result screen, so it
        // must target MobileTrafficCardPayResultActivty.
        MobileTrafficCardPayResultActivty result = open(MobileTrafficCardPayResultActivty.class, payAndAwaitWritten(recharge, card, 2000));
        assertEquals("OPPO穿戴设备充值", text(result, R.id.tv_text3));
        // The 0 fen opening balance plus 2000 fen gives 20.00, shown without a prefix.
        waitFor(() -> "20.00".equals(text(screen, R.id.tv_balance)));

        // Deletion uses ll_delete on this screen, not ll_removecard, and is confirmed with
        // tv_next.
        screen.findViewById(R.id.ll_delete).performClick();
        clickDialog(screen, R.id.tv_next);
        waitFor(screen::isFinishing);
        assertFalse(card.issued);
    }
}
