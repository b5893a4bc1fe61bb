/*
 * Checks rules shared by the per-maker card screens: a balance over twenty yuan blocks deletion, a
 * paid open order that was never issued is offered again and completed with the same order, the
 * supplement screen offers nothing without a paid order, and two screens refuse a phone that lacks
 * the needed maker or wallet version. setUpScreens from WalletScreenSupport starts the stub server
 * and wallet, signs a user in and turns NFC on. Tests that open VivoCardActivity first install a
 * fake wallet package, because its version decides whether that screen stays open.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.lastToast;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.activity.HawweiActivity;
import com.aldatra.weex.yktApp.activity.OppoCardActivity;
import com.aldatra.weex.yktApp.activity.OppoWatchIndexActivity;
import com.aldatra.weex.yktApp.activity.SupplementActivity;
import com.aldatra.weex.yktApp.activity.VivoCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubdevices.PhoneWallet;

/** The rules the wallet card screens rest on: the refund limit, retrying an open order, what a phone must have. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreenRulesTest extends WalletScreenSupport {

    @Before
    public void setUp() throws Exception {
        setUpScreens();
    }

    @After
    public void tearDown() {
        tearDownScreens();
    }

    /**
     * Installs a shadow package under the wallet app's name with the given versionCode; 27000 lets
     * VivoCardActivity run, while 26999 makes it show a dialog and finish, so its cutoff lies
     * between the two.
     */
    private void vivoWalletVersion(int versionCode) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.vivo.wallet";
        app.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /**
     * Every screen gets metaData "{}", an empty JSON object, and is opened through the shared open
     * helper.
     */
    private static AppCompatActivity screen(Class<? extends AppCompatActivity> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("metaData", "{}"));
    }

    @Test
    public void aCardHoldingMoreThanTwentyYuanIsNotDeleted() {
        // Installed although only VivoCardActivity checks it, so that screen does not close before
        // the loop reaches it.
        vivoWalletVersion(27000);
        Map<String, Class<? extends AppCompatActivity>> screens = new HashMap<>();
        screens.put("HUAWEI", HawweiActivity.class);
        screens.put("OPPO", OppoCardActivity.class);
        screens.put("vivo", VivoCardActivity.class);
        for (Map.Entry<String, Class<? extends AppCompatActivity>> s : screens.entrySet()) {
            // 2001 shows as 20.01, one hundredth above the twenty-yuan limit, the smallest balance
            // the rule has to refuse.
            PhoneWallet.Card card = wallet.card(s.getKey()).put("3104500000BC614E", 2001);
            AppCompatActivity screen = screen(s.getValue());
            waitFor(() -> text(screen, R.id.tv_balance).contains("20.01"));
            screen.findViewById(R.id.ll_removecard).performClick();
            waitFor(() -> dialogView(screen) != null);
            assertEquals(s.getKey(), "卡内余额高于20元不能退钱删卡", ((TextView) dialogView(screen).findViewById(R.id.tv_context)).getText().toString());
            // Nothing signals that deletion was skipped, so settle runs the looper a while before
            // card.issued is checked as still true.
            settle();
            assertTrue(s.getKey(), card.issued);
        }
    }

    @Test
    public void aPaidOpenOrderThatWasNeverIssuedIsRetriedWithTheSameOrder() throws Exception {
        vivoWalletVersion(27000);
        // Each row is maker key, screen class, and the id of the view that carries the retry label
        // and is clicked: tv_opencard on VivoCardActivity, tv_next on the other two.
        Object[][] screens = {{"HUAWEI", HawweiActivity.class, R.id.tv_next}, {"OPPO", OppoCardActivity.class, R.id.tv_next},
                {"vivo", VivoCardActivity.class, R.id.tv_opencard}};
        int n = 0;
        for (Object[] s : screens) {
            PhoneWallet.Card card = wallet.card((String) s[0]);
            Map<String, Object> order = new HashMap<>();
            // Creates an open order at step BOF for this card's cplc directly at the back end,
            // signed as the screens sign, with an empty card number; respCode 0000 confirms the
            // back end accepted it.
            order.put("currentStep", "BOF");
            order.put("walletId", Config.walletId);
            order.put("cardNo", "");
            // ++n gives each screen its own order number, ending in 1, 2 and 3, so the three
            // orders do not collide.
            order.put("orderNo", "2026010209000000" + ++n);
            order.put("cplc", card.cplc);
            order.put("orderType", "0");
            order.put("userId", "U1001");
            order.put("channelType", "02");
            order.put("persoPayMoney", "0");
            assertEquals("0000", postSigned(HttpUtils.mUrl2, order, Config.Md5Key).getString("respCode"));

            @SuppressWarnings("unchecked")
            AppCompatActivity screen = screen((Class<? extends AppCompatActivity>) s[1]);
            int open = (Integer) s[2];
            // The screen finds the pending order on load and relabels its open button 重试开卡 (retry
            // opening).
            waitFor(() -> "重试开卡".equals(text(screen, open)));
            screen.findViewById(open).performClick();
            // Only VivoCardActivity opens straight away; the other two ask for confirmation in a
            // dialog first.
            if (!"vivo".equals(s[0])) clickDialog(screen, R.id.tv_ascertain);
            waitFor(() -> card.issued);

            // Asks mUrl7 for an unfinished BOF order on this cplc; a reply without orderNo means
            // the retried order was completed rather than left open beside a new one.
            Map<String, Object> unfinished = new HashMap<>();
            unfinished.put("currentStep", "BOF");
            unfinished.put("actionType", "0");
            unfinished.put("cplc", card.cplc);
            assertFalse((String) s[0], postSigned(HttpUtils.mUrl7, unfinished, Config.Md5Key).has("orderNo"));
        }
    }

    @Test
    public void withNoPaidOrderTheSupplementOffersNothing() {
        // The wallet's 1000 and the extra's 10.00 agree; with no paid order at the back end the
        // screen shows the no-abnormal-order tip and hides bt_ok.
        PhoneWallet.Card card = wallet.card("HUAWEI").put("3104500000BC614E", 1000);
        SupplementActivity screen = open(SupplementActivity.class, new Intent(RuntimeEnvironment.getApplication(), SupplementActivity.class)
                .putExtra("data", "{\"type\":\"HUAWEI\",\"cplc\":\"" + card.cplc + "\",\"balance\":\"10.00\",\"cardNo\":\"3104500000BC614E\"}"));
        waitFor(() -> "当前无充值异常订单".equals(text(screen, R.id.tv_tips)));
        assertEquals(View.GONE, screen.findViewById(R.id.bt_ok).getVisibility());
    }

    @Test
    public void theWatchScreenNeedsAnOppoPhoneAndTheVivoScreenANewEnoughWallet() {
        // The test device is not set up as the maker's phone this screen requires, so it toasts
        // and finishes as soon as it opens.
        AppCompatActivity watch = screen(OppoWatchIndexActivity.class);
        assertTrue(watch.isFinishing());
        assertEquals("当前只支持OPPO手机", lastToast());

        // One below the 27000 the other tests install, so VivoCardActivity shows a dialog and
        // finishes once tv_ascertain confirms it.
        vivoWalletVersion(26999);
        AppCompatActivity vivo = screen(VivoCardActivity.class);
        clickDialog(vivo, R.id.tv_ascertain);
        assertTrue(vivo.isFinishing());
    }
}
