/*
 * Checks that DES3Util.decode restores what DES3Util.encode produced with the same key.
 */
package com.aldatra.weex.uitil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DES3UtilTest {
    @Test
    public void encodeThenDecodeGivesThePlainTextBack() throws Exception {
        // 24 ASCII characters, so 24 bytes; the plain text mixes Chinese characters and digits to
        // cover multi-byte input.
        String key = "0123456789abcdefghijklmn";
        String secret = DES3Util.encode("卡号3100123456", key);
        assertEquals("卡号3100123456", DES3Util.decode(secret, key));
    }
}
