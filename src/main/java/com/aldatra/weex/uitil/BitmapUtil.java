/*
 * Converts a Bitmap to Base64 text and back. Encoding compresses to PNG before Base64, and
 * decoding reverses those steps.
 */
package com.aldatra.weex.uitil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Returns null for a null bitmap or on an IOException. The output uses NO_WRAP, so it contains
     * no line breaks. PNG is lossless, so the quality value 100 has no effect.
     */
    public static String bitmap2Base64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {

                baos = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                // Reading the bytes after close still works, because closing a
                // ByteArrayOutputStream does not discard its buffer. The repeat close in finally
                // is likewise without effect.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public static Bitmap base642Bitmap(String info) {
        // Flag 0 is Base64.DEFAULT. Malformed Base64 makes decode throw. Bytes that are not an
        // image make decodeByteArray return null.
        byte[] decodedByte = Base64.decode(info, 0);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

}
