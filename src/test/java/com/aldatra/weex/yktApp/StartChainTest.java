/*
 * Exercises the start chain and the main screen in Robolectric. Gate tests build
 * PermissionActivity directly, read the consent state back through SPUtils under the isAgree key
 * and follow the intents each activity queues. MainActivity tests cover tab switching, the scan
 * button, events posted on the default EventBus, the double back press, the location fix and the
 * update offer. A fresh stub server is started before each test and stopped after it.
 */
package com.aldatra.weex.yktApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.activity.PermissionActivity;
import com.aldatra.weex.yktApp.activity.PrivacyActivity;
import com.aldatra.weex.yktApp.activity.SplashActivity;
import com.aldatra.weex.yktApp.activity.UserAgreementActivity;
import com.aldatra.weex.yktApp.model.EventBusBean;
import com.aldatra.weex.yktApp.module.DataModule;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    /**
     * Grant results passed to onRequestPermissionsResult follow this order, so {0, -1, 0} refuses
     * only WRITE_EXTERNAL_STORAGE.
     */
    private static final String[] GATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs create, start and resume, so the gate has shown its dialog or queued its next
     * intent when this returns.
     */
    private PermissionActivity startGate() {
        return Robolectric.buildActivity(PermissionActivity.class).setup().get();
    }

    @Test
    public void firstStartShowsConsentAndStoresAgreement() {
        // Granted up front so that, once consent is given, the gate can move on to the splash
        // instead of asking for them.
        shadowOf(app()).grantPermissions(GATE_PERMISSIONS);
        PermissionActivity gate = startGate();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        privacy.findViewById(R.id.btn_enter).performClick();

        // SPUtils.get returns the stored value or the given default, so this passes only if true
        // was written.
        assertTrue((boolean) SPUtils.get("isAgree", false));
        assertEquals(SplashActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void decliningClosesGateWithoutStoringConsent() {
        PermissionActivity gate = startGate();
        // Permissions are not granted here; declining must still finish the gate and start
        // nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();

        assertTrue(gate.isFinishing());
        assertFalse((boolean) SPUtils.get("isAgree", false));
        assertEquals(null, shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void consentLinksOpenTheTwoDocuments() {
        PermissionActivity gate = startGate();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();

        // The offsets are character positions in the tips text, each range six characters wide,
        // the length of a bracketed title such as 《用户协议》; rewording the text moves them.
        text.getSpans(212, 218, ClickableSpan.class)[0].onClick(tips);
        // Read right after each click, since getNextStartedActivity removes the intent it returns.
        Intent agreement = shadowOf(gate).getNextStartedActivity();
        text.getSpans(219, 225, ClickableSpan.class)[0].onClick(tips);
        Intent privacy = shadowOf(gate).getNextStartedActivity();

        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void laterStartsSkipConsentAndReachMainActivity() {
        SPUtils.put("isAgree", true);
        shadowOf(app()).grantPermissions(GATE_PERMISSIONS);
        PermissionActivity gate = startGate();
        // Null means no dialog was shown during this test.
        assertEquals(null, ShadowDialog.getLatestDialog());

        Intent splash = shadowOf(gate).getNextStartedActivity();
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Intent main = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(mainActivity.findViewById(R.id.frame_container));
    }

    @Test
    public void deniedPermissionOpensAppSettingsAndCloses() {
        SPUtils.put("isAgree", true);
        PermissionActivity gate = startGate();
        // 1024 is passed as the request code; in the results 0 is
        // PackageManager.PERMISSION_GRANTED and -1 PERMISSION_DENIED, so the storage permission is
        // the refused one.
        gate.onRequestPermissionsResult(1024, GATE_PERMISSIONS, new int[]{0, -1, 0});

        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(gate).getNextStartedActivity().getAction());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void emulatorPromptAsksBeforeGoingOn() {
        // This fingerprint makes the gate hold back the splash and show its emulator prompt, as
        // the assertions below check.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_phone/generic:15/test-keys");
        SPUtils.put("isAgree", true);
        shadowOf(app()).grantPermissions(GATE_PERMISSIONS);
        PermissionActivity gate = startGate();
        // Runs posted main-thread work, so a prompt shown from a posted task is up before it is
        // looked for.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, shadowOf(gate).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Confirming the prompt lets the gate go on to the splash.
        prompt.findViewById(R.id.tv_ascertain).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchHomeAndProfile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView homeLabel = main.findViewById(R.id.home_label);
        TextView profileLabel = main.findViewById(R.id.profile_label);
        int selected = main.getResources().getColor(R.color.tab_selected_textColor);

        main.findViewById(R.id.profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is taken as home and 1 as profile, which holds only if MainActivity adds the
        // fragments in that order.
        WxFragment home = (WxFragment) main.getSupportFragmentManager().getFragments().get(0);
        WxFragment profile = (WxFragment) main.getSupportFragmentManager().getFragments().get(1);
        assertTrue(home.isHidden());
        assertFalse(profile.isHidden());
        assertEquals(MainActivity.PROFILE, profile.getWXSDKInstance().getBundleUrl());
        assertEquals(selected, profileLabel.getCurrentTextColor());

        main.findViewById(R.id.home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isHidden());
        assertTrue(profile.isHidden());
        assertEquals(MainActivity.HOME, home.getWXSDKInstance().getBundleUrl());
        assertEquals(selected, homeLabel.getCurrentTextColor());
    }

    @Test
    public void scanButtonOpensBusQrCodePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scan).performClick();
        assertEquals(ScanWxActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jsEventsReachMainActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // Each event names MainActivity as its target plus an action: gotonfc opens the NFC
        // settings, Toast shows its text in a dialog and finish closes the activity.
        EventBus.getDefault().post(new EventBusBean("MainActivity", "gotonfc", ""));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        EventBus.getDefault().post(new EventBusBean("MainActivity", "Toast", "卡片余额不足"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_context);
        assertEquals("卡片余额不足", message.getText().toString());
        EventBus.getDefault().post(new EventBusBean("MainActivity", "finish", ""));
        assertTrue(main.isFinishing());
        // Destroying the activity runs its teardown before the next test, since the default
        // EventBus is a process-wide singleton.
        controller.destroy();
    }

    @Test
    public void backPressedTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first press only shows the hint toast; the second, with no time passing in between,
        // finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出一卡通", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void grantedLocationFillsTheAddressThatJsReads() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The fix is fed to the location manager before MainActivity is built, and its coordinates
        // are expected back in DataModule as the strings 28.68 and 115.86.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.68);
        fix.setLongitude(115.86);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("28.68", DataModule.mLatitude);
        assertEquals("115.86", DataModule.mLongitude);
    }

    @Test
    public void updateEventFetchesVersionFileAndOffersNewerVersion() throws Exception {
        // The published version file offers appVersion 12, which the offer dialog is expected to
        // show as 1.2.
        server.publish("/gateway/weex/version.txt", "{\"genTime\":\"2026-12-01\",\"log\":\"修复问题\","
                + "\"app\":{\"appVersion\":12,\"url\":\"http://updates.example:52001/gateway/weex/app.apk\"},"
                + "\"res\":{},\"resMd5\":{}}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        EventBus.getDefault().post(new EventBusBean("MainActivity", "updata", ""));
        // idleFor advances the paused clock by one second for delayed tasks; the loop then waits
        // up to 100 times 50 ms, about 5 s of real time, for the fetch reply, idling the looper
        // after each wait so a posted dialog gets shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog offer = null;
        for (int i = 0; i < 100 && offer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            offer = ShadowDialog.getLatestDialog();
        }

        assertNotNull(offer);
        // android.R.id.message is the message view of a platform AlertDialog.
        TextView message = offer.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("1.2"));
        controller.destroy();
    }
}
