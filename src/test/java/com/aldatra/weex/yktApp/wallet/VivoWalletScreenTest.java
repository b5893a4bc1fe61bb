/*
 * Runs VivoCardActivity and VivoRechargeActivity against the test wallet under Robolectric. setUp
 * installs a wallet package with version code 27000 and keeps that wallet's card for the checks.
 * One test walks through opening the card, a 2000 recharge and deleting it. Another stops the
 * server before the open-card click and checks the toast and the progress dialog. The last checks
 * that the screen holds one service connection while up and none once destroyed.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.VivoCardActivity;
import com.aldatra.weex.yktApp.activity.VivoRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubdevices.PhoneWallet;

/** The vivo wallet card screen, on a phone with a vivo wallet new enough for transit cards. */
@RunWith(RobolectricTestRunner.class)
public class VivoWalletScreenTest extends WalletScreenSupport {
    private PhoneWallet.Card card;

    @Before
    public void setUp() throws Exception {
        setUpScreens();
        PackageInfo walletApp = new PackageInfo();
        walletApp.packageName = "com.vivo.wallet";
        walletApp.versionCode = 27000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(walletApp);
        card = wallet.card("vivo");
    }

    @After
    public void tearDown() {
        tearDownScreens();
    }

    @Test
    public void opensTheCardRechargesItAndDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VivoCardActivity screen = open(VivoCardActivity.class, new Intent(app, VivoCardActivity.class));
        // The open-card text is waited for before clicking, so the click does not run ahead of the
        // screen's first query.
        waitFor(() -> "立即开卡".equals(text(screen, R.id.tv_opencard)));
        screen.findViewById(R.id.tv_opencard).performClick();
        // Opening issues the card in the wallet; the screen then shows the new number and a
        // starting balance of 0.00.
        waitFor(() -> card.issued && ("卡号：" + card.cardNo).equals(text(screen, R.id.tv_cardno)));
        assertEquals("余额：0.00", text(screen, R.id.tv_balance));

        screen.findViewById(R.id.ll_balance).performClick();
        Intent rechargeIntent = started(screen, VivoRechargeActivity.class);
        // The recharge screen is built from the intent the card screen started, so it gets the
        // cplc the card screen passed.
        assertEquals(card.cplc, rechargeIntent.getStringExtra("cplc"));
        VivoRechargeActivity recharge = open(VivoRechargeActivity.class, rechargeIntent);
        payAndAwaitWritten(recharge, card, 2000);
        // 2000 paid shows as 20.00 once the card screen refreshes.
        waitFor(() -> "余额：20.00".equals(text(screen, R.id.tv_balance)));

        screen.findViewById(R.id.ll_removecard).performClick();
        // Deletion asks for confirmation in a dialog; afterwards the screen finishes and the
        // wallet card is no longer issued.
        clickDialog(screen, R.id.tv_next);
        waitFor(screen::isFinishing);
        assertFalse(card.issued);
    }

    @Test
    public void aFailedOpenCardOrderRequestClosesTheProgressDialog() {
        Application app = RuntimeEnvironment.getApplication();
        VivoCardActivity screen = open(VivoCardActivity.class, new Intent(app, VivoCardActivity.class));
        waitFor(() -> "立即开卡".equals(text(screen, R.id.tv_opencard)));
        server.stop();
        screen.findViewById(R.id.tv_opencard).performClick();
        // With the server stopped, the order request fails and the toast names the failing path;
        // the progress dialog must be closed and no card issued.
        waitFor(() -> "接口请求失败/proxy/order/apply".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(card.issued);
    }

    @Test
    public void leavingTheScreenUnbindsTheWalletService() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VivoCardActivity> page = Robolectric.buildActivity(VivoCardActivity.class,
                new Intent(app, VivoCardActivity.class)).setup();
        waitFor(() -> "立即开卡".equals(text(page.get(), R.id.tv_opencard)));
        // Exactly one connection while the screen is up, and none after destroy.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        page.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
