package com.aldatra.weex.yktApp.wallet;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.started;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.activity.MobileTrafficCardPayResultActivty;
import com.aldatra.weex.yktApp.module.DataModule;
import com.alipay.sdk.app.PayTask;

import org.robolectric.RuntimeEnvironment;

import stubdevices.PhoneWallet;


/** The wallet screens as the app starts them: NFC on, the looper's clock running, their dialogs and popup at hand. */
abstract class WalletScreenSupport extends WalletTestSupport {

    void setUpScreens() throws Exception {
        setUpPhone();
        DataModule.data = "{\"userid\":\"U1001\"}"; // what the JS side hands setData once signed in
        Application app = RuntimeEnvironment.getApplication();
        // Both the NFC system feature and the adapter's enabled state are set, since either one
        // saying no could stop a screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    void tearDownScreens() {
        // DataModule.data is static, so clearing it keeps the signed-in state out of the next
        // test.
        DataModule.data = null;
        tearDownPhone();
    }


    /** Runs the main looper for a while, for steps that end in nothing to wait for. */
    static void settle() {
        // Waits on wall-clock time, 1.5 s, because there is no condition to wait on; waitFor keeps
        // the looper running meanwhile.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }


    /** Clicks a view of the dialog (BaseDialog) that the screen shows last. */
    static void clickDialog(AppCompatActivity a, int id) {
        waitFor(() -> dialogView(a) != null && dialogView(a).findViewById(id) != null);
        dialogView(a).findViewById(id).performClick();
        // Idles the main looper so that the work posted by the click has run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pays the open recharge screen's amount by Alipay (paid by this test's own call), waits until the
     * wallet card holds the given balance, checks that the result page reports success and gives its intent.
     */
    static Intent payAndAwaitWritten(AppCompatActivity recharge, PhoneWallet.Card card, long balance) {
        waitFor(() -> true);
        // Set before the click so the stubbed PayTask reports the order as paid. The flag is
        // static and is reset in tearDownPhone.
        PayTask.setPaid(true);
        recharge.findViewById(R.id.tv_next).performClick();
        clickDialog(recharge, R.id.tv_ascertain);
        // The balance is in fen. It reaches the target only once the wallet has written the paid
        // recharge.
        waitFor(() -> card.balance == balance);
        Intent result = started(recharge, MobileTrafficCardPayResultActivty.class);
        // "status":"Y" in the result page's data marks a successful recharge.
        assertTrue(result.getStringExtra("data").contains("\"status\":\"Y\""));
        return result;
    }

    /** Opens the top-right popup (iv_more) and clicks one of its items. */
    static void clickPopup(Activity a, int id) {
        a.findViewById(R.id.iv_more).performClick();
        // The popup opened by the click is the latest one Robolectric recorded, so its content
        // holds the item.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

}
