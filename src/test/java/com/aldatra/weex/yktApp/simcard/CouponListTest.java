/*
 * Follows a coupon from the offer dialog on the mobile card screen, through the coupon list tabs,
 * to its use as a top-up. The card starts at 1000, shown as 10.00. Using the 5.00 coupon raises it
 * to 1500, shown as 15.00, empties the tab with status "0" and puts one coupon on the tab with
 * status "3". tab finds a tab's fragment by its coupon_status argument.
 */
package com.aldatra.weex.yktApp.simcard;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.CouponListActivity;
import com.aldatra.weex.yktApp.activity.MobileCardActivity;
import com.aldatra.weex.yktApp.fragment.CouponListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponListTest extends SimCardTestSupport {

    @After
    public void tearDown() {
        // Pairs with the setUpPhone call at the start of each test.
        tearDownPhone();
    }

    @Test
    public void aCouponIsOfferedClaimedListedAndUsedAsATopUp() throws Exception {
        setUpPhone(card(1000, true));
        MobileCardActivity a = open(MobileCardActivity.class, null);
        waitFor(() -> dialogView(a) != null);
        View offer = dialogView(a);
        assertEquals("价值5.00元的充值礼包", ((TextView) offer.findViewById(R.id.tv_text2)).getText().toString());
        offer.findViewById(R.id.iv_lq).performClick();
        waitFor(() -> "优惠券领取成功，请到优惠券页面使用".equals(lastToast()));

        a.findViewById(R.id.ll_coupon).performClick();
        CouponListActivity coupons = follow(a, CouponListActivity.class);
        CouponListFragment unused = tab(coupons, "0");
        RecyclerView list = unused.getView().findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list);
        assertEquals("移动交通卡充值礼包", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());

        row.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> dialogView(unused) != null);
        dialogView(unused).findViewById(R.id.tv_ascertain).performClick();
        // 1000 + 500 = 1500: the top-up has been written to the card and the used coupon has left
        // the unused list.
        waitFor(() -> sim.balance() == 1500 && list.getAdapter().getItemCount() == 0);
        // The card screen's balance text must follow the new balance as well.
        waitFor(() -> "15.00".equals(((TextView) a.findViewById(R.id.tv_balance)).getText().toString()));

        CouponListFragment used = tab(coupons, "3");
        // Marks the tab visible, as a tab switch would, before waiting on its list.
        used.setUserVisibleHint(true);
        RecyclerView usedList = used.getView().findViewById(R.id.rv_list);
        waitFor(() -> usedList.getAdapter().getItemCount() == 1);
    }

    private static CouponListFragment tab(CouponListActivity activity, String status) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Matches a tab by the coupon_status string in the fragment's arguments.
            if (f instanceof CouponListFragment && status.equals(f.getArguments().getString("coupon_status"))) {
                return (CouponListFragment) f;
            }
        }
        throw new AssertionError("no tab " + status);
    }

}
