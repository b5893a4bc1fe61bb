/*
 * Checks that ShowImgActivity loads an image through Picasso from the stub server into iv_img and
 * shows it as a decoded bitmap. The server starts before each test and stops after it, and
 * Picasso's provider is set up by hand. The test polls in real time, moving the simulated clock
 * each round, until the drawable turns into a bitmap, then checks its width.
 */
package io.dcloud.uniplugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;
import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class ShowImgActivityTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        // the platform starts the manifest's providers with the app; Picasso takes its context there
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        // Stops the server so the next test's StubServer starts fresh.
        server.stop();
    }

    @Test
    public void showsTheStudentCertificateImage() throws Exception {
        ShowImgActivity a = Robolectric.buildActivity(ShowImgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowImgActivity.class)).setup().get();
        ImageView image = a.findViewById(R.id.iv_img);
        // The loop is capped at 15 seconds of real time so a missing image fails the assertion
        // instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!(image.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
            // Picasso hands decoded images on in batches after a delay on the (simulated) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives Picasso's background threads time to fetch and decode, while
            // idleFor above moves the simulated clock for the hand-off.
            Thread.sleep(20);
        }
        // The loop can also end on the time cap, so the bitmap check is repeated here as the real
        // assertion before the width is read.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
