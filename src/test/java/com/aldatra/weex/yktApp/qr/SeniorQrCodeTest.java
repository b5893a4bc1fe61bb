/*
 * Tests the senior bus QR code flow against QrCodeBackend. The cases are showing the code of an
 * issued card, opening a card, opening nothing after a failed face check, and a due yearly check
 * that blocks the code until it is renewed. Before each test, the fixture resets ServiceFactory,
 * binds the backend to the server and stores a signed-in user in SPUtils. openNative, which the
 * other qr tests also use, starts a screen with a metaData extra. A face check here passes when
 * its certificate was marked verified through ServiceFactory before the check starts. decode reads
 * the displayed QR bitmap back, so it can be compared with the codes the backend issued.
 */
package com.aldatra.weex.yktApp.qr;

import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.dialogView;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.waitFor;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.text;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.shown;
import static com.aldatra.weex.yktApp.simcard.SimCardTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.aldatra.weex.yktApp.R;
import com.aldatra.weex.yktApp.Utils.SPUtils;
import com.aldatra.weex.yktApp.activity.BusQCodeActivity;
import com.aldatra.weex.yktApp.activity.OldQCodeOpenActivity;
import com.aldatra.weex.yktApp.activity.QCodeBillActivity;
import com.aldatra.weex.yktApp.card.NfcCardTest;
import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.QrCodeBackend;

/** The senior bus QR code: the code for an open card, opening a card and the yearly check, each behind a face check. */
public class SeniorQrCodeTest extends NfcCardTest {
    private static final String USER = "U2001";
    private QrCodeBackend backend;

    @Before
    public void signedIn() {
        // ServiceFactory holds static state that the tests set with markVerified, so it is reset
        // first.
        ServiceFactory.reset();
        backend = QrCodeBackend.on(server);
        SPUtils.put("userid", USER);
        SPUtils.put("phone", "13800000000");
        SPUtils.put("idNumber", "360102195001011234");
        SPUtils.put("trueName", "李四");
    }

    /** Opens a screen as AppNavigatorModule.openNativePage does. */
    static <T extends Activity> T openNative(Class<T> page, String metaData) {
        // metaData carries the JSON the JS side would pass. setup() takes the activity through
        // create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("metaData", metaData);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static String decode(ImageView view) throws Exception {
        // Compresses the shown bitmap to PNG and reads it back through ImageIO as a BufferedImage.
        // Its ARGB pixels feed ZXing's RGBLuminanceSource, and HybridBinarizer thresholds them
        // before QRCodeReader decodes the text.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        int w = image.getWidth();
        int h = image.getHeight();
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w))))).getText();
    }

    /** On the open/check screen: the confirmation, then "下一步" starts the face check. */
    private static void confirmAndStartFaceCheck(OldQCodeOpenActivity open) {
        open.findViewById(R.id.tv_opencard).performClick();
        View confirm = dialogView(open);
        // The name in the confirmation comes from the trueName value stored in signedIn.
        assertEquals("真实姓名：李四", text(confirm, R.id.tv_text1));
        confirm.findViewById(R.id.tv_next).performClick();
    }

    @Test
    public void openCardShowsTheServersCodeAndItsRecordPages() throws Exception {
        // The card is checked until six months ahead, so no yearly check is due and a code is
        // shown.
        backend.issueCard(USER, LocalDate.now().plusMonths(6));
        BusQCodeActivity page = openNative(BusQCodeActivity.class, "{}");
        waitFor(() -> shown(page, R.id.ll_qcodeshow));

        // The screen must show the most recent code the backend issued for the user, which is the
        // last one in the list.
        List<String> given = backend.codesOf(USER);
        assertEquals(given.get(given.size() - 1), decode(page.findViewById(R.id.iv_qcode)));
        assertTrue(shown(page, R.id.ll_cd));

        // The travel-record entry and the bill entry both open QCodeBillActivity.
        page.findViewById(R.id.ll_travelrecord).performClick();
        QCodeBillActivity records = follow(page, QCodeBillActivity.class);
        assertEquals("乘车记录", text(records.getWindow().getDecorView(), R.id.tv_title));
        page.findViewById(R.id.ll_mybill).performClick();
        follow(page, QCodeBillActivity.class);
    }

    @Test
    public void withoutCardThePageOffersOpeningAndAPassedFaceCheckOpensIt() {
        BusQCodeActivity page = openNative(BusQCodeActivity.class, "{}");
        // With no card issued, the get-card section shows and no code has been issued.
        waitFor(() -> shown(page, R.id.ll_qcodeget));
        assertTrue(backend.codesOf(USER).isEmpty());

        page.findViewById(R.id.tv_opencard).performClick();
        dialogView(page).findViewById(R.id.tv_bt2).performClick();
        OldQCodeOpenActivity open = follow(page, OldQCodeOpenActivity.class);
        assertEquals("立即领卡", text(open.getWindow().getDecorView(), R.id.tv_opencard));

        // Marks the certificate for this user's first check as verified before the check starts.
        ServiceFactory.markVerified("CERT-" + USER + "-1"); // the user's first face check passes
        confirmAndStartFaceCheck(open);
        waitFor(() -> dialogView(open) != null);
        assertEquals("老年乘车卡电子码开通成功", text(dialogView(open), R.id.tv_context));
        // Success issues a card number, and the first code on the next visit starts with it.
        String cardNo = backend.cardOf(USER);

        BusQCodeActivity again = openNative(BusQCodeActivity.class, "{}");
        waitFor(() -> shown(again, R.id.ll_qcodeshow));
        assertTrue(backend.codesOf(USER).get(0).startsWith(cardNo));
    }

    @Test
    public void faceCheckNotPassedOpensNothing() {
        // Opens the screen directly with type "open", without going through the bus code screen.
        OldQCodeOpenActivity open = Robolectric.buildActivity(OldQCodeOpenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OldQCodeOpenActivity.class).putExtra("type", "open"))
                .setup().get();

        confirmAndStartFaceCheck(open); // nobody marked the check verified
        waitFor(() -> "人脸验证失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the main looper runs six more seconds, so any delayed work is
        // done before the checks that no card was issued and no dialog is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertNull(backend.cardOf(USER));
        assertNull(dialogView(open));
    }

    @Test
    public void yearlyCheckDueStopsTheCodeUntilAPassedFaceCheckRenewsIt() {
        // The card is checked until yesterday, so the yearly check is due and the screen shows the
        // error with no code issued.
        String cardNo = backend.issueCard(USER, LocalDate.now().minusDays(1));
        BusQCodeActivity page = openNative(BusQCodeActivity.class, "{}");
        waitFor(() -> shown(page, R.id.ll_error));
        assertEquals("老年乘车码未年审（QD013）", text(page.getWindow().getDecorView(), R.id.tv_error));
        assertTrue(backend.codesOf(USER).isEmpty());

        page.findViewById(R.id.tv_again).performClick(); // "去年审"
        OldQCodeOpenActivity check = follow(page, OldQCodeOpenActivity.class);
        assertEquals("立即年审", text(check.getWindow().getDecorView(), R.id.tv_opencard));
        ServiceFactory.markVerified("CERT-" + USER + "-1");
        confirmAndStartFaceCheck(check);
        waitFor(() -> dialogView(check) != null);

        assertEquals("老年乘车卡电子码年审成功", text(dialogView(check), R.id.tv_context));
        // A passed renewal moves the checked-until date to one year from today.
        assertEquals(LocalDate.now().plusYears(1), backend.checkedUntil(USER));
        BusQCodeActivity again = openNative(BusQCodeActivity.class, "{}");
        waitFor(() -> shown(again, R.id.ll_qcodeshow));
        assertTrue(backend.codesOf(USER).get(0).startsWith(cardNo));
    }
}
