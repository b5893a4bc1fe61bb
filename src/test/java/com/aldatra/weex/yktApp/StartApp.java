/*
 * Drives one cold start in Robolectric and records the screens it reaches. start() brings up the
 * stub server, grants permissions and opens the launcher intent through open(), which builds each
 * activity and drains the main looper before the next intent is read. An open consent dialog is
 * recorded and accepted; then each activity the current one starts is opened in turn. show() draws
 * the consent and the final screen to PNG and prints the texts collect() gathers from the visible
 * view tree.
 */
package com.aldatra.weex.yktApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the program here: Robolectric is its host, the stubs/ server runs on loopback. It launches
 * the manifest's launcher activity as a first start would, agrees to the consent, grants the
 * permissions, follows each screen the program opens, and writes what each screen shows (a PNG
 * under target/start/ and the visible texts). Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Relative to the working directory and created at the start of each run.
     */
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        // Stopped in the finally block, so a failing step still releases the server.
        StubServer server = new StubServer().start();
        try {
            out.mkdirs();
            Application app = RuntimeEnvironment.getApplication();
            stubdevices.PhoneWallet.attach(app);
            // Grants every permission the package info lists as requested, so permission checks in
            // the screens pass without a system prompt.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = open(launch);
            // Null when the launcher showed no dialog, as on a start after consent was stored.
            Dialog consent = ShadowDialog.getLatestDialog();
            // The step number prefixes each PNG name: the consent is 1 and the final screen 2, or
            // 1 when no consent appeared.
            int step = 1;
            if (consent != null && consent.isShowing()) {
                show(step++, "consent", consent.getWindow().getDecorView());
                consent.findViewById(R.id.btn_enter).performClick();
            }
            Intent next;
            // getNextStartedActivity removes each intent it returns, so the loop follows the chain
            // until a screen starts nothing; screens passed through on the way are not drawn.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = open(next);
            }
            show(step, activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs main-thread tasks posted during setup, so intents started from posted work are
        // queued before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void show(int step, String name, View root) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, step + "-" + name + ".png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + " (" + png + ")");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped and line breaks become spaces, so each text prints on one line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
