/*
 * Checks SupplementActivity for each wallet type. paidUnwrittenOrder places a signed 1000 recharge
 * order for the card and sends its payment notice. openSupplement starts the screen with the JSON
 * data a card screen would pass. The test then confirms the write and checks the result page, the
 * card's balance and the last EventBus refresh. Refreshes is registered in setUp and unregistered
 * in tearDown so that events from one test never land in another test's list. Further tests cover
 * a watch wallet whose service cannot be bound, and the unbinding of every wallet service when the
 * screen is destroyed.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.shown;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.lastToast;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.Config;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.activity.PaySuccessActivity;
import com.aldatra.weex.yktApp.activity.SupplementActivity;
import com.aldatra.weex.yktApp.bean.EventbusBean;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.pay.PayNotice;
import stubdevices.PhoneWallet;

/** The supplement screen writes a paid recharge that never reached the card, for each wallet that opens it. */
@RunWith(RobolectricTestRunner.class)
public class SupplementScreenTest extends WalletScreenSupport {
    /** The card screens' refresh events, as they receive them. */
    public static class Refreshes {
        /**
         * Entries have the form classname:action, e.g. HawweiActivity:query; the tests compare
         * only the latest entry.
         */
        final List<String> seen = new ArrayList<>();

        /**
         * With no threadMode given, EventBus calls this on whichever thread posts the event.
         */
        @Subscribe
        public void on(EventbusBean bean) {
            seen.add(bean.classname + ":" + bean.action);
        }
    }

    private final Refreshes refreshes = new Refreshes();

    @Before
    public void setUp() throws Exception {
        setUpScreens();
        EventBus.getDefault().register(refreshes);
    }

    @After
    public void tearDown() {
        // Unregistered first, so the default EventBus does not keep this test's subscriber and
        // deliver later tests' events to it.
        EventBus.getDefault().unregister(refreshes);
        tearDownScreens();
    }

    /** A 10 yuan recharge order of the card, paid but not written. */
    private void paidUnwrittenOrder(PhoneWallet.Card card, String orderNo) throws Exception {
        Map<String, Object> order = new HashMap<>();
        order.put("currentStep", "BOF");
        order.put("walletId", Config.walletId);
        order.put("cardNo", card.cardNo);
        order.put("orderNo", orderNo);
        order.put("cplc", card.cplc);
        // orderType 1 is the type the wallets send to the platform's execute for a recharge, and
        // 1000 is the paid amount; the first test expects a 1250 balance to end at 2250.
        order.put("orderType", "1");
        order.put("userId", "U1001");
        order.put("channelType", "01");
        order.put("topupPayMoney", "1000");
        order.put("topupDestMoney", "1000");
        // The order is signed with Config.Md5Key and posted to HttpUtils.mUrl2, and the reply's
        // orderInfo becomes the payment notice. The order then counts as paid while the card
        // balance is untouched.
        JSONObject applied = postSigned(HttpUtils.mUrl2, order, Config.Md5Key);
        PayNotice.send(PayNotice.parse(applied.getString("orderInfo")));
    }

    /** Opens the supplement screen as a card screen does: the wallet type, the card and its balance as that screen sends them. */
    private static SupplementActivity openSupplement(PhoneWallet.Card card, String type, String balance) {
        return open(SupplementActivity.class, supplementIntent(card, type, balance));
    }

    private static Intent supplementIntent(PhoneWallet.Card card, String type, String balance) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("cplc", card.cplc);
        data.put("balance", balance);
        data.put("cardNo", card.cardNo);
        // All four values travel as one JSON string under the data extra.
        return new Intent(RuntimeEnvironment.getApplication(), SupplementActivity.class)
                .putExtra("data", new Gson().toJson(data));
    }

    @Test
    public void writesThePaidOrderToEachWalletsCardAndRefreshesItsScreen() throws Exception {
        // wallet, type the card screen sends, balance as that screen sends it, the refresh it gets
        String[][] wallets = {
                {"HUAWEI", "HUAWEI", "12.50", "HawweiActivity:query"},
                {"vivo", "VIVO", "12.50", "VivoCardActivity:query"},
                {"OPPO", "OPPO", "1250", null},
                {"OppoWatch", "OPPOWatch", "1250", "OppoWatchIndexActivity:updata"}};
        // n numbers each row's card and order. Row 1 gets card 3104500000000001 (%08X of 1) and
        // order 20260101120000001, so no two rows share a card or an order.
        int n = 0;
        for (String[] w : wallets) {
            PhoneWallet.Card card = wallet.card(w[0]).put(String.format("31045000%08X", ++n), 1250);
            paidUnwrittenOrder(card, "2026010112000000" + n);
            // Balances go in as the card screens send them: 12.50 for two types and 1250 for the
            // other two, while the card itself holds 1250 in every row.
            SupplementActivity screen = openSupplement(card, w[1], w[2]);
            // Waits for the confirm button before reading the order number the screen shows.
            waitFor(() -> shown(screen, R.id.bt_ok));
            assertEquals("2026010112000000" + n, text(screen, R.id.tv_show3));
            screen.findViewById(R.id.bt_ok).performClick();
            // Confirming in the dialog starts the write. The result page's data must carry status
            // Y and the new balance under the key balane: 1250 + 1000 = 2250.
            clickDialog(screen, R.id.tv_ascertain);
            JSONObject result = new JSONObject(started(screen, PaySuccessActivity.class).getStringExtra("data"));
            assertEquals(w[1], "Y", result.getString("status"));
            assertEquals(w[1], "2250", result.getString("balane"));
            assertEquals(w[1], 2250, card.balance);
            // One row expects no refresh and skips this check; the others compare the latest event
            // seen.
            if (w[3] != null) assertEquals(w[3], refreshes.seen.get(refreshes.seen.size() - 1));
        }
    }

    @Test
    public void aWatchRechargeWithoutTheHealthAppSaysSoInsteadOfCrashing() throws Exception {
        // Making the watch wallet's action unbindable makes its bind fail; the screen must end
        // with its empty-data toast and leave the balance at 1250.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.heytap.health.wallet.sdk.nfc.action.TRANSIT_OPEN_SERVICE");
        PhoneWallet.Card card = wallet.card("OppoWatch").put("3104500000000001", 1250);
        paidUnwrittenOrder(card, "20260101120000009");
        SupplementActivity screen = openSupplement(card, "OPPOWatch", "1250");
        waitFor(() -> shown(screen, R.id.bt_ok));
        screen.findViewById(R.id.bt_ok).performClick();
        clickDialog(screen, R.id.tv_ascertain);
        waitFor(() -> "返回数据为空".equals(lastToast()));
        assertEquals(1250, card.balance);
    }

    @Test
    public void leavingTheScreenUnbindsTheWalletServiceItBound() {
        Application app = RuntimeEnvironment.getApplication();
        // vivo last: Robolectric reports an unbind to the connection as a disconnect, on which the vivo one binds again
        String[][] wallets = {{"HUAWEI", "HUAWEI"}, {"OPPO", "OPPO"}, {"OppoWatch", "OPPOWatch"}, {"vivo", "VIVO"}};
        int n = 0;
        for (String[] w : wallets) {
            PhoneWallet.Card card = wallet.card(w[0]).put(String.format("31045000%08X", ++n), 1250);
            ActivityController<SupplementActivity> page = Robolectric.buildActivity(SupplementActivity.class,
                    supplementIntent(card, w[1], "1250")).setup();
            // Copied because unbinding removes entries from the shadow's bound list; every
            // connection bound during setup must later appear among the unbound ones.
            List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
            page.pause().stop().destroy();
            // The unbound list keeps earlier rows' connections too, so the check is containsAll
            // rather than equality.
            assertTrue(w[1], shadowOf(app).getUnboundServiceConnections().containsAll(bound));
        }
    }
}
