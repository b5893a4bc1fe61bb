package io.dcloud.uniplugin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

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
        SPUtils.put("customerno", "U2001");
        ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(Uri.parse("alipays://platformapi/startApp").getScheme());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, filter);
    }

    @After
    public void unpay() {
        PayTask.setPaid(false);
        CcbPayPlatform.setPaid(false);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the activity has started the given screen, and returns its intent. */
    protected static Intent started(Activity from, Class<?> type) {
        await(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }
}
