/*
 * Exercises MobileCardActivity and the screens it opens against a SIM card set up through
 * SimCardTestSupport. setUpPhone places a card before a screen opens, and tearDown clears the
 * phone after every test. Tests wait for the screen's asynchronous read to fill the balance or
 * error views, then check the card number, balance, validity, record rows, help link, and the
 * blocked actions of a card that is not enabled. The last test drives SmartCardManager directly,
 * with SDK_INT forced to 27, and checks that a mode change after a failed start opens the session.
 */
package com.aldatra.weex.yktApp.simcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.WebViewActivity;
import com.aldatra.weex.yktApp.activity.MobileCardActivity;
import com.aldatra.weex.yktApp.activity.ShowCardOrderActivity;
import com.mellebex.cmisdk.core.CMISDK;
import com.mellebex.cmisdk.core.SmartCardMode;
import com.mellebex.cmisdk.smartcard.OMAInitCallback;
import com.mellebex.cmisdk.smartcard.SmartCardManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.se.SimSlot;

@RunWith(RobolectricTestRunner.class)
public class MobileCardActivityTest extends SimCardTestSupport {

    @After
    public void tearDown() {
        tearDownPhone();
    }

    @Test
    public void showsTheSimCardsNumberValidityAndBalance() throws Exception {
        setUpPhone(card(1234, true));
        MobileCardActivity a = open(MobileCardActivity.class, null);
        TextView balance = a.findViewById(R.id.tv_balance);
        waitFor(() -> balance.getText().length() > 0);
        assertEquals(CARD_NO, ((TextView) a.findViewById(R.id.tv_cardno)).getText().toString());
        // The card's 1234 shows as 12.34, with two decimal places.
        assertEquals("12.34", balance.getText().toString());
        assertEquals("卡有效期至：2099-12-31", ((TextView) a.findViewById(R.id.tv_cardtime)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_card).getVisibility());
    }

    @Test
    public void theRecordsScreenListsTheSimsRecords() throws Exception {
        setUpPhone(card(5000, true));
        // Two purchases of 200 and 150 are taken from a balance of 5000, so the record list has
        // exactly two rows.
        sim.purchase(200, "000000001234", "20240301081500");
        sim.purchase(150, "000000001234", "20240302181000");
        MobileCardActivity a = open(MobileCardActivity.class, null);
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_balance)).getText().length() > 0);
        a.findViewById(R.id.ll_orderlist).performClick();
        ShowCardOrderActivity records = follow(a, ShowCardOrderActivity.class);
        RecyclerView list = records.findViewById(R.id.rv_list);
        // The records load asynchronously, so the test waits for both rows before reading the
        // first.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list);
        assertEquals("消费", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // The first row is the later purchase: 150 shows as 1.50元, and stamp 20240302181000 is
        // written as 2024-03-02 18:10:00, so the newest record comes first.
        assertEquals("1.50元", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("2024-03-02 18:10:00", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(View.GONE, records.findViewById(R.id.ll_nodata).getVisibility());
    }

    @Test
    public void theHelpLinkOpensTheWebPage() throws Exception {
        setUpPhone(card(1234, true));
        MobileCardActivity a = open(MobileCardActivity.class, null);
        a.findViewById(R.id.tv_instructions).performClick();
        WebViewActivity web = follow(a, WebViewActivity.class);
        // The WebView is the second child of the first child of the container view; the test
        // depends on that nesting.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(R.id.container)).getChildAt(0)).getChildAt(1);
        assertEquals("https://yzhk.cmccsim.com/simpub/jxydjtk/#/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aCardThatIsNotEnabledBlocksTheCardActions() throws Exception {
        setUpPhone(card(1234, false));
        MobileCardActivity a = open(MobileCardActivity.class, null);
        TextView tips = a.findViewById(R.id.tv_tips1);
        // A card that is not enabled shows its tip text and error panel; a recharge click then
        // gives only a toast and starts no activity.
        waitFor(() -> "卡片未启用".equals(tips.getText().toString()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_error).getVisibility());
        a.findViewById(R.id.ll_recharge).performClick();
        assertEquals("功能暂不支持", lastToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aSimThatRefusesTheChannelShowsTheError() throws Exception {
        setUpPhone(card(1234, true));
        sim.refuseChannel = true;
        MobileCardActivity a = open(MobileCardActivity.class, null);
        // With the channel refused, the error panel shows while the card panel stays hidden and
        // the card number empty.
        waitFor(() -> a.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_card).getVisibility());
        assertEquals("", ((TextView) a.findViewById(R.id.tv_cardno)).getText().toString());
    }

    @Test
    public void onAPhoneBeforeAndroidPAReaderModeSwitchAfterAFailedStartOpensTheSession() {
        // SDK_INT is a static field seen by every later test in the same JVM, so the real value is
        // saved here and put back in finally.
        int sdk = Build.VERSION.SDK_INT;
        // O_MR1 is API 27, one step below Android P.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            // The slot starts with no card, so the first start must fail before a card is inserted
            // and changeMode runs; the last code reported must then be OPEN_SESSION_SUCCESS.
            SimSlot.insert(null);
            CMISDK.INSTANCE.initSDK(RuntimeEnvironment.getApplication());
            // Collects each result code the manager reports, in order.
            List<Integer> codes = new ArrayList<>();
            SmartCardManager manager = new SmartCardManager();
            manager.setupService(SmartCardMode.SIM1, (code, message) -> codes.add(code));
            waitFor(() -> codes.contains(OMAInitCallback.OPEN_SESSION_FAIL));
            SimSlot.insert(card(100, true));
            manager.changeMode(SmartCardMode.SIM1);
            assertEquals(OMAInitCallback.OPEN_SESSION_SUCCESS, (int) codes.get(codes.size() - 1));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
