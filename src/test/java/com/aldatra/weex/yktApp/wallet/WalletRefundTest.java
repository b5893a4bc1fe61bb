/*
 * Drives one wallet card from deletion to a refund application through the app's own screens,
 * against the stub back end and the stub phone wallet. setUp starts both through WalletTestSupport
 * and sets DataModule.data to a signed-in user's profile; tearDown clears it and stops them. The
 * test deletes the card on the card screen without giving a refund account, follows the refund
 * order list into the refund screen, submits an account there, then opens the application list and
 * checks the stored application field by field.
 */
package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.follow;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.lastToast;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.open;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.row;
import static com.aldatra.weex.yktApp.wallet.WalletScreensTest.cardScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.DeleteCardOrderActivity;
import com.aldatra.weex.yktApp.activity.DeletecardActivity;
import com.aldatra.weex.yktApp.activity.DeletecardListActivity;
import com.aldatra.weex.yktApp.module.DataModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.uniplugin.activity.MobileTrafficCardActivity;
import stubdevices.PhoneWallet;

/** Deleting a wallet card and the refund of its balance: refund orders, refund query, the refund application and its list. */
@RunWith(RobolectricTestRunner.class)
public class WalletRefundTest extends WalletTestSupport {

    @Before
    public void setUp() throws Exception {
        setUpPhone();
        // The application list later asserts this profile's mobile and ID number, so a field
        // changed here must be changed in those assertions too; tearDown sets it back to null so
        // no other test starts signed in.
        DataModule.data = "{\"userid\":\"U1001\",\"name\":\"张三\",\"idno\":\"110101199001011234\",\"mobile\":\"13800000000\"}";
    }

    @After
    public void tearDown() {
        DataModule.data = null;
        tearDownPhone();
    }

    /**
     * Reads one TextView inside a list row; an id that is not a TextView in that row fails here
     * with a cast or null error, not an assertion.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aDeletedCardWithNoRefundAccountIsAppliedForOnTheRefundScreenAndListed() {
        // A wallet balance of 1500 is shown as 15.00, so the screen shows it divided by 100 to two
        // decimals, as the waitFor below expects.
        PhoneWallet.Card card = wallet.card("HUAWEI").put("3104500000BC614E", 1500);
        MobileTrafficCardActivity screen = cardScreen("mobile", "HUAWEI");
        waitFor(() -> "15.00".equals(text(screen, R.id.tv_balance)));

        // The first dialog's tv_next opens a second dialog holding et_zfb; closing that one with
        // tv_close instead of filling it deletes the card with no refund account, which is what
        // sends the refund down the application path below.
        screen.findViewById(R.id.ll_delete).performClick();
        waitFor(() -> dialogView(screen) != null);
        dialogView(screen).findViewById(R.id.tv_next).performClick();
        waitFor(() -> dialogView(screen) != null && dialogView(screen).findViewById(R.id.et_zfb) != null);
        dialogView(screen).findViewById(R.id.tv_close).performClick();
        // card.issued and ll_opencard are checked only after the success toast, because deletion
        // completes asynchronously.
        waitFor(() -> "卡片删除成功".equals(lastToast()));
        assertFalse(card.issued);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_opencard).getVisibility());

        // The right-hand menu is a PopupWindow, so its item is reached through Robolectric's
        // latest popup rather than through the activity's views.
        screen.findViewById(R.id.iv_rightimg).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_progress).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        DeleteCardOrderActivity orders = follow(screen, DeleteCardOrderActivity.class);
        // The list loads asynchronously, so the wait is for both the RecyclerView and its adapter
        // before a row is read.
        waitFor(() -> orders.findViewById(R.id.rl_list) != null && ((android.support.v7.widget.RecyclerView) orders.findViewById(R.id.rl_list)).getAdapter() != null);
        View first = row(orders.findViewById(R.id.rl_list));
        assertEquals("卡片编号：3104500012345678", rowText(first, R.id.tv_text1));
        // The refund amount is the whole 15.00 balance the card held when deleted.
        assertEquals("退款金额：15.00元", rowText(first, R.id.tv_text3));

        // No refund account was given, so the platform cannot pay the balance back: apply at the gateway.
        first.findViewById(R.id.ll_qj).performClick();
        DeletecardActivity refund = follow(orders, DeletecardActivity.class);
        // ll_refundapply becomes visible only once the refund screen has loaded the order;
        // tv_balance then shows the refundable balance.
        waitFor(() -> refund.findViewById(R.id.ll_refundapply).getVisibility() == View.VISIBLE);
        assertEquals("可退余额：15.00", text(refund, R.id.tv_balance));
        assertTrue(refund.findViewById(R.id.tv_balance).isShown());
        assertFalse(refund.findViewById(R.id.ll_bankname).isShown()); // starts as an Alipay refund, as returnType does
        ((EditText) refund.findViewById(R.id.et_account)).setText("user@example.com");
        // Submitting shows the success toast and finishes the refund screen, which isFinishing
        // confirms.
        refund.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> "申请退款成功,请等待退款结果".equals(lastToast()));
        assertTrue(refund.isFinishing());

        // The list is opened directly rather than followed from the refund screen, so it has to
        // fetch the new application on its own.
        DeletecardListActivity list = open(DeletecardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeletecardListActivity.class));
        waitFor(() -> ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.rl_list)).getAdapter() != null);
        View application = row(list.findViewById(R.id.rl_list));
        assertEquals("手机号码：13800000000", rowText(application, R.id.tv_text1));
        // A new application stands as pending, and its channel is Alipay, matching the hidden
        // ll_bankname on the refund screen.
        assertEquals("退款状态：退款申请中", rowText(application, R.id.tv_text2));
        assertEquals("退款渠道：支付宝退款", rowText(application, R.id.tv_text8));
        assertEquals("支付宝账号：user@example.com", rowText(application, R.id.tv_text6));
        assertEquals("身份证号：110101199001011234", rowText(application, R.id.tv_text3));
        assertEquals("退款申请金额：15.00", rowText(application, R.id.tv_text7));
    }
}
