/*
 * Runs the card platform's withdrawal and annual check end to end against the stub backend and a
 * simulated transit card. Each test uses card(), tap() and server from NfcCardTest and prepares
 * the backend account or application. It then puts the customer data in DataModule.data, delivers
 * the card tap to the running page with newIntent and follows the started intent to the result
 * screen.
 */
package com.aldatra.weex.yktApp.card;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.AlipayVerifyActivity;
import com.aldatra.weex.yktApp.activity.CardExamineActivity;
import com.aldatra.weex.yktApp.activity.CardexamineResultActivity;
import com.aldatra.weex.yktApp.activity.OperationCardActivity;
import com.aldatra.weex.yktApp.activity.PayResultActivity;
import com.aldatra.weex.yktApp.Utils.HttpUtils;
import com.aldatra.weex.yktApp.module.DataModule;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import okhttp3.OkHttpClient;
import stubdevices.TransitCard;
import stubserver.PhysicalCardBackend;

/** The card platform's jobs: withdrawal (圈提) and the annual check, each to its result screen. */
public class CardServiceTest extends NfcCardTest {

    @Test
    public void withdrawalMovesTheAmountFromCardToAccountAndShowsTheResult() {
        TransitCard card = card();
        // Backend state lives on the shared stub server; openAccount returns the account id that
        // the result screen is expected to show.
        PhysicalCardBackend backend = PhysicalCardBackend.on(server);
        String accuid = backend.openAccount("C1001");
        // Set before the page is built, under the same customer number as the account opened
        // above.
        DataModule.data = "C1001";
        ActivityController<OperationCardActivity> c = Robolectric.buildActivity(OperationCardActivity.class).setup();
        OperationCardActivity page = c.get();

        // newIntent delivers the tap to the already running page, as a card tap does when the page
        // is in front.
        c.newIntent(tap(card));
        assertEquals("3150000100001000", text(page, R.id.tv_cardnum));
        page.findViewById(R.id.tv_next).performClick(); // 10 yuan is preselected
        View confirm = dialogView(page);
        ((CheckBox) confirm.findViewById(R.id.cb_select)).setChecked(true);
        confirm.findViewById(R.id.tv_ascertain).performClick();

        Intent result = started(page, PayResultActivity.class);
        // The card starts at 2580 and the preselected 10 yuan is 1000 in these units: 2580 - 1000
        // = 1580 on the card, and the account ends at 1000, shown as 10.00 below.
        assertEquals(1580, card.balance());
        assertEquals(1000, backend.accountBalance("C1001"));
        PayResultActivity shown = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals("交易成功", text(shown, R.id.tv_tips));
        assertEquals("10.00", text(shown, R.id.tv_text2));
        assertEquals(accuid, text(shown, R.id.tv_text5));
    }

    @Test
    public void closingTheWithdrawalScreenWhileItsOrderIsUnderwayDoesNotCrash() {
        TransitCard card = card();
        PhysicalCardBackend.on(server).openAccount("C1001");
        DataModule.data = "C1001";
        ActivityController<OperationCardActivity> c = Robolectric.buildActivity(OperationCardActivity.class).setup();
        OperationCardActivity page = c.get();
        c.newIntent(tap(card));
        page.findViewById(R.id.tv_next).performClick();
        View confirm = dialogView(page);
        ((CheckBox) confirm.findViewById(R.id.cb_select)).setChecked(true);
        confirm.findViewById(R.id.tv_ascertain).performClick();
        // The screen is destroyed right after confirming, while the order's requests may still be
        // running.
        c.pause().stop().destroy();

        // waitFor polls until the card shows the debit and the shared HTTP client has no running
        // calls; idling the main looper last delivers any reply queued for the destroyed screen,
        // and the test passes only if that throws nothing.
        waitFor(() -> card.balance() == 1580);
        // Reads the static OkHttp client of HttpUtils, whose dispatcher counts the calls in
        // flight.
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtils.class, "client");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the last reply of the closed screen
    }

    @Test
    public void annualCheckAfterTheFaceCheckWritesTheNewExpiryAndShowsTheResult() {
        TransitCard card = card();
        PhysicalCardBackend backend = PhysicalCardBackend.on(server);
        // fileAnnualCheck returns the application number the pages pass along.
        String applyno = backend.fileAnnualCheck("C1001", card.cardNo(), "张三", "110101199001011234");
        JSONObject data = new JSONObject();
        data.put("cardno", card.cardNo());
        data.put("applyno", applyno);
        data.put("customerno", "C1001");
        data.put("username", "张三");
        data.put("idno", "110101199001011234");
        data.put("certifyurl", "https://verify.example/certify");
        data.put("certifyid", "CERT-1");
        DataModule.data = data.toJSONString();
        // CERT-1 is the certifyid put into the data above.
        ServiceFactory.markVerified("CERT-1");

        AlipayVerifyActivity verify = Robolectric.buildActivity(AlipayVerifyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the status query waits 1 s
        // Polls until the dialog fragment tagged BaseDialog is added.
        waitFor(() -> verify.getSupportFragmentManager().findFragmentByTag("BaseDialog") != null);
        View goCheck = dialogView(verify);
        assertEquals("去年审", ((TextView) goCheck.findViewById(R.id.tv_ascertain)).getText().toString());
        goCheck.findViewById(R.id.tv_ascertain).performClick();

        Intent examine = started(verify, CardExamineActivity.class);
        ActivityController<CardExamineActivity> c = Robolectric.buildActivity(CardExamineActivity.class, examine).setup();
        // The tap reaches the running check page, which writes the new expiry to the card.
        c.newIntent(tap(card));

        Intent result = started(c.get(), CardexamineResultActivity.class);
        CardexamineResultActivity shown = Robolectric.buildActivity(CardexamineResultActivity.class, result).setup().get();
        assertEquals("年审成功", text(shown, R.id.tv_tips));
        // The expected expiry is one year from today in yyyyMMdd form.
        assertEquals(LocalDate.now().plusYears(1).format(DateTimeFormatter.BASIC_ISO_DATE), card.expiry());
    }
}
