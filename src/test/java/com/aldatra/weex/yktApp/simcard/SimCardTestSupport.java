package com.aldatra.weex.yktApp.simcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;


import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.alipay.sdk.app.PayTask;
import com.symetor.ccbnetpay.platform.CcbPayPlatform;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSecureElementService;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.se.SimSlot;
import standin.se.TransitSim;
import stubserver.StubServer;

/**
 * Puts a transit SIM in the phone (reached through the platform Open Mobile API, which Robolectric
 * shadows at API 28+), the back end up and a user signed in.
 */
public abstract class SimCardTestSupport {
    /**
     * Must match the issuer prefix and serial that card() passes to TransitSim.
     */
    static final String CARD_NO = "31045000" + "12345678";
    StubServer server;
    TransitSim sim;

    void setUpPhone(TransitSim card) throws Exception {
        sim = card;
        SimSlot.insert(card);
        // Clears applets left from an earlier test before this card's applet is added.
        ShadowSecureElementService.reset();
        ShadowSecureElementService.addMockApplet(new TransitSimApplet(card));
        server = new StubServer().start();
        // Tests that create orders themselves send this same id as customerno.
        SPUtils.put("userid", "U1001");
    }

    static TransitSim card(long balance, boolean enabled) {
        return new TransitSim("31045000", 12345678, balance, enabled, "20200101", "20991231");
    }

    void tearDownPhone() {
        // The pay flags are static and would otherwise carry into the next test.
        PayTask.setPaid(false);
        CcbPayPlatform.setPaid(false);
        // server is null when setUpPhone failed before starting it.
        if (server != null) server.stop();
    }

    /**
     * Runs the main looper, letting the SE, wallet, pay and HTTP threads post back, until the condition holds;
     * the looper's clock moves on with it, so delayed posts (order and face-check polls) run too.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall time. Each turn moves the looper clock 100 ms, then
        // sleeps 20 ms so background threads can post.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The check runs after idling, so even a condition that is already true runs the
            // looper once.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start and resume, so its first reads begin
        // here.
        return c.setup().get();
    }

    /** Starts the activity that the given one asked for, with the extras it sent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // This takes the intent off the queue, so a second follow for the same start fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getName() + " got " + next);
        }
        return open(type, next);
    }

    /** Waits for the screen that the given one starts, checked by class. */
    public static Intent started(Activity from, Class<?> type) {
        // peek leaves the intent queued so that the get below can take it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The view of the dialog (BaseDialog) that the activity shows last, once the looper has shown it, or null. */
    public static View dialogView(AppCompatActivity a) {
        return dialogView(a.getSupportFragmentManager());
    }

    static View dialogView(Fragment fragment) {
        return dialogView(fragment.getFragmentManager());
    }

    private static View dialogView(FragmentManager fragments) {
        // Idles first so pending dialog transactions are committed. The last added dialog that is
        // not being removed and has a view wins.
        shadowOf(Looper.getMainLooper()).idle();
        View last = null;
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && !f.isRemoving() && f.getView() != null) last = f.getView();
        }
        return last;
    }

    /** Lays the list out and returns its first row. */
    public static View row(android.support.v7.widget.RecyclerView list) {
        // Without an explicit measure and layout, no rows are bound and position 0 is null. It is
        // also null when the list is empty.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getLayoutManager().findViewByPosition(0);
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Robolectric's OMA applet hook, answered by the SIM stand-in. */
    static class TransitSimApplet extends ShadowSecureElementService.MockApplet {
        private final TransitSim card;

        TransitSimApplet(TransitSim card) {
            super(SimSlot.READER, TransitSim.bytes(TransitSim.AID));
            this.card = card;
        }

        @Override
        public byte[] getSelectResponse() {
            // A null answer from the card is passed on as null.
            String fci = card.select(TransitSim.AID);
            return fci == null ? null : TransitSim.bytes(fci);
        }

        @Override
        public byte[] processRequestApdu(byte[] apdu) {
            return TransitSim.bytes(card.transmit(TransitSim.hex(apdu)));
        }
    }
}
