/*
 * Routes into the phone-wallet card screen and checks what each wallet shows. route sets
 * Build.BRAND and starts SelectCardActivity with an optional metaData extra. cardScreen expects
 * SelectCardActivity to finish after starting MobileTrafficCardActivity, and returns that screen.
 * The tests cover each phone and watch route, opening a card in a wallet that has none, metaData
 * values and a brand that end the route with no screen, and the transaction list.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.follow;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.lastToast;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardorderListActivity;
import com.aldatra.weex.yktApp.activity.SelectCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.dcloud.uniplugin.activity.MobileTrafficCardActivity;
import stubdevices.PhoneWallet;

/** The phone-wallet card screen, reached as JS's openNativePage("SelectCardActivity", metaData) reaches it. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest extends WalletTestSupport {

    @Before
    public void setUp() throws Exception {
        setUpPhone();
    }

    @After
    public void tearDown() {
        tearDownPhone();
    }

    /** Starts SelectCardActivity as AppNavigatorModule.openNativePage does, on a phone of the given brand. */
    static SelectCardActivity route(String metaData, String brand) {
        // BRAND is a static field, set by reflection before the activity is created so the routing
        // sees the given brand.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCardActivity.class);
        // A null metaData leaves the extra out entirely, which one case of the unsupported-route
        // test needs.
        if (metaData != null) intent.putExtra("metaData", metaData);
        return open(SelectCardActivity.class, intent);
    }

    public static MobileTrafficCardActivity cardScreen(String metaData, String brand) {
        SelectCardActivity select = route(metaData, brand);
        // The selection screen only forwards, so it must already be finishing when follow looks
        // for the screen it started.
        assertTrue(select.isFinishing());
        return follow(select, MobileTrafficCardActivity.class);
    }

    @Test
    public void eachPhoneAndWatchRouteShowsItsWalletCard() throws Exception {
        String[][] routes = {{"mobile", "HUAWEI", "HUAWEI"}, {"mobile", "OPPO", "OPPO"}, {"mobile", "vivo", "vivo"},
                {"OppoWatch", "OPPO", "OppoWatch"}, {"HuaweiWatch", "HUAWEI", "HwMotion"},
                {"HuaweiChildrenWatch", "HUAWEI", "HuaweiChildrenWatch"}};
        // Each row gives metaData, Build.BRAND, and the wallet type whose card is filled for that
        // route.
        for (String[] r : routes) {
            // Every row uses one stored number. Its tail BC614E read as hex is 12345678, so types
            // starting with H, whose wallet reports the printed form, must show 3104500012345678;
            // the others show the number as stored.
            PhoneWallet.Card card = wallet.card(r[2]).put("3104500000BC614E", 1234);
            MobileTrafficCardActivity screen = cardScreen(r[0], r[1]);
            // Both the info panel and the card panel must be visible before the texts are read.
            waitFor(() -> screen.findViewById(R.id.ll_cardinfo).getVisibility() == View.VISIBLE
                    && screen.findViewById(R.id.ll_card).getVisibility() == View.VISIBLE);
            assertEquals(r[2], r[2].startsWith("H") ? "3104500012345678" : card.cardNo, text(screen, R.id.tv_cardno));
            assertEquals(r[2], "12.34", text(screen, R.id.tv_balance));
            // The validity 20991231 that put() sets must show as 2099-12-31 after the prefix.
            assertEquals(r[2], "卡有效期:" + card.validity.substring(0, 4) + "-" + card.validity.substring(4, 6) + "-"
                    + card.validity.substring(6), text(screen, R.id.tv_time));
        }
    }

    @Test
    public void withNoCardTheOpenCardPageIssuesOneInTheWallet() throws Exception {
        // Neither wallet had a card put in it, so each screen starts on the open-card panel.
        for (String brand : new String[]{"OPPO", "vivo"}) {
            MobileTrafficCardActivity screen = cardScreen("mobile", brand);
            waitFor(() -> screen.findViewById(R.id.ll_opencard).getVisibility() == View.VISIBLE);
            screen.findViewById(R.id.tv_opencard).performClick();
            waitFor(() -> dialogView(screen) != null);
            dialogView(screen).findViewById(R.id.tv_ascertain).performClick();
            waitFor(() -> screen.findViewById(R.id.ll_card).getVisibility() == View.VISIBLE);
            // After confirming, the wallet card is issued and its new number is shown.
            assertTrue(brand, wallet.card(brand).issued);
            assertEquals(brand, wallet.card(brand).cardNo, text(screen, R.id.tv_cardno));
        }
    }

    @Test
    public void aMissingOrUnknownDeviceTypeEndsTheRouteAsAnUnsupportedPhoneDoes() {
        // A missing and an unknown metaData both end the route with the unsupported-phone toast
        // and start no screen; an unknown brand with valid metaData also ends it, with no toast
        // check.
        for (String metaData : new String[]{null, "tablet"}) {
            SelectCardActivity select = route(metaData, "HUAWEI");
            assertTrue(select.isFinishing());
            assertNull(shadowOf(select).getNextStartedActivity());
            assertEquals("当前手机不支持该功能", lastToast());
        }
        SelectCardActivity select = route("mobile", "UNKNOWN");
        assertTrue(select.isFinishing());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void theRecordsListShowsTheCardsTransactions() {
        // 5000 less a 150 ride leaves 4850, shown as 48.50. The wallet records the ride as 150,
        // and the list shows it as - ¥1.50.
        wallet.card("vivo").put("3104500000BC614E", 5000).spend(150);
        MobileTrafficCardActivity screen = cardScreen("mobile", "vivo");
        waitFor(() -> "48.50".equals(text(screen, R.id.tv_balance)));
        screen.findViewById(R.id.ll_order).performClick();
        MobileTrafficCardorderListActivity records = follow(screen, MobileTrafficCardorderListActivity.class);
        View first = row(records.findViewById(R.id.rv_list));
        assertEquals("洪城一卡通-卡片消费", ((TextView) first.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("- ¥1.50", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
    }
}
