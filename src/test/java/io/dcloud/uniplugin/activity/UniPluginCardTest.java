/*
 * Base for the other host's card screen tests, on top of NfcCardTest. Before each test it stores a
 * signed-in user under customerno and registers an Alipay activity that answers VIEW intents with
 * the alipays scheme; after each test it clears the paid flags of both payment stubs so that one
 * test's payment does not carry into the next.
 */
package io.dcloud.uniplugin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.card.NfcCardTest;
import com.alipay.sdk.app.PayTask;
import com.symetor.ccbnetpay.platform.CcbPayPlatform;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The other host's card screens: a signed-in user ("customerno", as that host keeps it) and Alipay installed. */
public abstract class UniPluginCardTest extends NfcCardTest {

    @Before
    public void signInAndInstallAlipay() throws Exception {
        // This host keeps its user under customerno, not the userid key the wallet tests use.
        SPUtils.put("customerno", "U2001");
        // The activity is registered with a VIEW filter in the default category for the alipays
        // scheme, so an intent of that kind resolves on the shadow package manager.
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(Uri.parse("alipays://platformapi/startApp").getScheme());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, filter);
    }

    @After
    public void unpay() {
        // setPaid is called on the classes, so the flags are class-wide state and would otherwise
        // stay set for the next test.
        PayTask.setPaid(false);
        CcbPayPlatform.setPaid(false);
    }
}
