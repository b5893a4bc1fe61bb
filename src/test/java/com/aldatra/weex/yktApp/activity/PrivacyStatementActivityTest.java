/*
 * Tests the consent gate of the second host. On a first start it shows the consent dialog, and
 * agreeing stores isAgree with edition 1 and opens PandoraEntry. A stored consent goes straight on
 * only when its edition matches. The dialog's two links open WebViewActivity with the agreement
 * and policy URLs. start() builds the gate and startedClass() reads the class of the intent it
 * queued.
 */
package com.aldatra.weex.yktApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.dcloud.PandoraEntry;

@RunWith(RobolectricTestRunner.class)
public class PrivacyStatementActivityTest {

    /** The other host starts its gate as its launcher: no extras. */
    private static PrivacyStatementActivity start() {
        return Robolectric.buildActivity(PrivacyStatementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacyStatementActivity.class)).setup().get();
    }

    /**
     * Null when nothing was started; like every getNextStartedActivity call, this removes the
     * intent it reads.
     */
    private static String startedClass(PrivacyStatementActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void agreeingOnTheFirstStartIsKeptForThisVersionAndOpensTheHostEntry() {
        PrivacyStatementActivity a = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is started before the user answers.
        assertNull(startedClass(a));

        dialog.findViewById(R.id.btn_enter).performClick();

        assertEquals(PandoraEntry.class.getName(), startedClass(a));
        assertTrue(a.isFinishing());
        assertEquals(true, SPUtils.get("isAgree", false));
        // The default 147 differs from the expected 1, so the assertion fails unless an edition
        // was stored.
        assertEquals(1, SPUtils.get("edition", 147));
    }

    @Test
    public void aConsentOfThisVersionGoesStraightOnAndOneOfAnotherVersionIsAskedAgain() {
        SPUtils.put("isAgree", true);
        // A stored edition of 1 matches the current one, so the gate forwards at once and shows no
        // dialog.
        SPUtils.put("edition", 1);
        PrivacyStatementActivity a = start();
        assertEquals(PandoraEntry.class.getName(), startedClass(a));
        assertNull(ShadowDialog.getLatestDialog());

        SPUtils.put("edition", 147);
        PrivacyStatementActivity updated = start();
        // The first start showed no dialog, so the latest dialog belongs to this second start.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(startedClass(updated));
        // With a default of true only a stored false passes: the mismatched edition clears the old
        // consent.
        assertEquals(false, SPUtils.get("isAgree", true));
    }

    @Test
    public void theTwoLinksOpenTheAgreementAndThePolicy() {
        PrivacyStatementActivity a = start();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        // The assertions below take links[0] as the agreement and links[1] as the policy, relying
        // on the order getSpans returns.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        links[0].onClick(tips);
        Intent agreement = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("https://api.transitcard.example/cardapp/RegisterProtocol/#/", agreement.getStringExtra("url"));
        links[1].onClick(tips);
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals("https://api.transitcard.example/cardapp/PrivacyPolicy/#/", policy.getStringExtra("url"));
        // Following a link leaves the gate open.
        assertFalse(a.isFinishing());
    }
}
