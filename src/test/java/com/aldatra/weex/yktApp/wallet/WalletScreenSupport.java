package com.aldatra.weex.yktApp.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.module.DataModule;

import org.robolectric.RuntimeEnvironment;


/** The wallet screens as the app starts them: NFC on, the looper's clock running, their dialogs and popup at hand. */
abstract class WalletScreenSupport extends WalletTestSupport {

    void setUpScreens() throws Exception {
        setUpPhone();
        DataModule.data = "{\"userid\":\"U1001\"}"; // what the JS side hands setData once signed in
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    void tearDownScreens() {
        DataModule.data = null;
        tearDownPhone();
    }


    /** Runs the main looper for a while, for steps that end in nothing to wait for. */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }


    /** The screen that the given one started, checked by class. */
    static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the screen that the given one starts, checked by class. */
    static Intent awaitStarted(Activity from, Class<?> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from, type);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks a view of the dialog (BaseDialog) that the screen shows last. */
    static void clickDialog(AppCompatActivity a, int id) {
        waitFor(() -> dialog(a) != null && dialog(a).findViewById(id) != null);
        dialog(a).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View dialog(AppCompatActivity a) {
        View last = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && !f.isRemoving() && f.getView() != null) last = f.getView();
        }
        return last;
    }

    /** Opens the top-right popup (iv_more) and clicks one of its items. */
    static void clickPopup(Activity a, int id) {
        a.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

}
