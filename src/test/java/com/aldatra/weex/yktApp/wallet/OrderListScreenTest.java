/*
 * Checks that the records screen shows the same two rows for Huawei, OPPO and vivo cards, even
 * though the wallets store the top-up amount in different units. All three wallet cards are filled
 * before any screen opens. Each card screen is then opened and its records entry clicked. The
 * started OrderListActivity is opened and laid out by hand so its rows exist to be read. Each row
 * becomes its type, money and time texts joined by spaces.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.HawweiActivity;
import com.aldatra.weex.yktApp.activity.OppoCardActivity;
import com.aldatra.weex.yktApp.activity.OrderListActivity;
import com.aldatra.weex.yktApp.activity.VivoCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubdevices.PhoneWallet;

/** The records screen as each card screen opens it, with that wallet's records. */
@RunWith(RobolectricTestRunner.class)
public class OrderListScreenTest extends WalletScreenSupport {

    @Before
    public void setUp() throws Exception {
        setUpScreens();
        PackageInfo vivoWallet = new PackageInfo();
        vivoWallet.packageName = "com.vivo.wallet";
        vivoWallet.versionCode = 27000;
        // Registers a vivo wallet package with versionCode 27000 in the shadow package manager,
        // before the vivo card screen is opened later in the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vivoWallet);
    }

    @After
    public void tearDown() {
        tearDownScreens();
    }

    /** A card with a 20 yuan top-up and then a 2 yuan ride, amounts as this wallet writes them. */
    private void cardWithRecords(String type, String topUpAmount) {
        // put then spend leaves 2000 - 200 = 1800 fen, the 18.00 that records() waits for; the 2
        // yuan ride row expected below is not added here.
        PhoneWallet.Card card = wallet.card(type).put("3104500000BC614E", 2000).spend(200);
        PhoneWallet.Record topUp = new PhoneWallet.Record();
        topUp.transAmount = topUpAmount;
        // The test expects a record of transType 10 to be listed as the top-up row.
        topUp.transType = 10;
        // This 14-digit timestamp is expected back in the top-up row as a date with dashes and a
        // time with colons.
        topUp.transDate = "20260101083000";
        card.records.add(topUp);
    }

    /** Opens the records from the card screen once it shows the card; returns the rows' texts. */
    private List<String> records(Activity screen) {
        // contains is used because the Huawei screen puts a prefix before its balance, while the
        // OPPO and vivo screens show the bare amount.
        waitFor(() -> text(screen, R.id.tv_balance).contains("18.00"));
        screen.findViewById(R.id.ll_orderlist).performClick();
        RecyclerView list = open(OrderListActivity.class, started(screen, OrderListActivity.class)).findViewById(R.id.rv_list);
        // Measures the list and lays it out at 1000 by 2000 so the rows are bound as child views
        // before the loop reads them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_type)).getText() + " " + ((TextView) row.findViewById(R.id.tv_money)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_time)).getText());
        }
        return rows;
    }

    @Test
    public void listsTopUpsAndRidesInEachWalletsUnit() {
        cardWithRecords("HUAWEI", "20.00");
        cardWithRecords("OPPO", "2000");
        cardWithRecords("vivo", "2000");
        Intent fromJs = new Intent(RuntimeEnvironment.getApplication(), HawweiActivity.class).putExtra("metaData", "{}");
        List<List<String>> lists = new ArrayList<>();
        lists.add(records(open(HawweiActivity.class, fromJs)));
        lists.add(records(open(OppoCardActivity.class, null)));
        lists.add(records(open(VivoCardActivity.class, null)));
        for (List<String> rows : lists) {
            assertEquals(2, rows.size());
            // The ride row's time is not fixed by the test, so everything from the last space
            // followed by 20 onward is cut off before comparing.
            assertEquals("洪城一卡通-卡片消费 - ¥2.00", rows.get(0).substring(0, rows.get(0).lastIndexOf(" 20")));
            // The top-up row must read 20.00 whether the wallet stored "20.00" or "2000", and its
            // time must match the record's timestamp.
            assertEquals("洪城一卡通-卡片充值 + ¥20.00 2026-01-01 08:30:00", rows.get(1));
        }
    }
}
