/*
 * Checks that opening a card the phone's wallet already holds ends on the card screen's error
 * panel, with a wallet result code line and a message line that both differ by maker. The single
 * test loops over three maker keys; setUp and tearDown only start and stop the stub phone and
 * server.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.wallet.WalletScreensTest.cardScreen;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.aldatra.weex.yktApp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.uniplugin.activity.MobileTrafficCardActivity;

/** The rules under the wallet screens: wallet result codes shown as the maker's messages. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest extends WalletTestSupport {

    @Before
    public void setUp() throws Exception {
        setUpPhone();
    }

    @After
    public void tearDown() {
        tearDownPhone();
    }

    @Test
    public void openingACardTheWalletAlreadyHoldsShowsTheWalletsCodeAndTheMakersMessage() {
        // Each row is maker key, expected tv_tips1, expected tv_tips2; the third row's code is
        // 1406 where the others show 10406, so codes are shown as each wallet returns them rather
        // than brought to one form.
        String[][] cases = {{"OPPO", "开卡失败（10406）", "目标卡片已存在，不用再开通(10406)"},
                {"HUAWEI", "开卡失败（10406）", "不支持开卡条件"}, {"vivo", "开卡失败（1406）", "卡片已开通"}};
        for (String[] c : cases) {
            // The card is put into the wallet only after ll_opencard is shown, so the screen still
            // offers opening and the conflict surfaces only when the open call reaches the wallet.
            MobileTrafficCardActivity screen = cardScreen("mobile", c[0]);
            waitFor(() -> screen.findViewById(R.id.ll_opencard).getVisibility() == View.VISIBLE);
            wallet.card(c[0]).put("3104500000BC614E", 0);    // opened meanwhile in the maker's wallet app
            screen.findViewById(R.id.tv_opencard).performClick();
            waitFor(() -> dialogView(screen) != null);
            dialogView(screen).findViewById(R.id.tv_ascertain).performClick();
            waitFor(() -> screen.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
            // The maker key is the assertion message, so a failure names the row it came from.
            assertEquals(c[0], c[1], text(screen, R.id.tv_tips1));
            assertEquals(c[0], c[2], text(screen, R.id.tv_tips2));
        }
    }
}
