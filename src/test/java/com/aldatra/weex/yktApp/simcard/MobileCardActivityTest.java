package com.aldatra.weex.yktApp.simcard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.MobileCardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals("12.34", balance.getText().toString());
        assertEquals("卡有效期至：2099-12-31", ((TextView) a.findViewById(R.id.tv_cardtime)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_card).getVisibility());
    }
}
