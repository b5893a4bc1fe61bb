/*
 * Opens the camera in onResume and takes each preview frame in onPreviewFrame. Decoding stays off
 * until restartPreviewAfterDelay turns it on, and the first zxing decode of a whole frame turns it
 * off again. That result, its parsed form and a thumbnail then reach the listener on the main
 * thread. onPause stops the preview and releases the camera.
 */
package com.mylhyl.zxing.scanner;

// Stand-in for the mylhyl zxing scanner view (not served): a camera preview whose frames are
// decoded with zxing; the first code found goes to the listener, then decoding waits for
// restartPreviewAfterDelay.

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.client.result.ResultParser;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ScannerView extends FrameLayout implements Camera.PreviewCallback {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView tip;
    private OnScannerCompletionListener listener;
    private ScannerOptions options = new ScannerOptions.Builder().build();
    private Camera camera;
    private volatile boolean decoding;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tip = new TextView(context);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        tip.setText(options.tipText);
        tip.setTextColor(options.tipTextColor);
    }

    public void onResume() {
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewCallback(this);
                camera.startPreview();
            }
        } catch (RuntimeException e) {
            camera = null; // no camera, or it is in use
        }
    }

    public void onPause() {
        decoding = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Starts decoding preview frames again after delay ms. */
    public void restartPreviewAfterDelay(long delay) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                decoding = true;
            }
        }, delay);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!decoding || data == null) return;
        Camera.Size size = cam != null ? cam.getParameters().getPreviewSize() : null;
        int width = size != null && size.width > 0 ? size.width : 640;
        int height = size != null && size.height > 0 ? size.height : 480;
        if (data.length < width * height) return;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (options.scanMode != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.valueOf(options.scanMode)));
        }
        final Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (Exception notFound) {
            return;
        }
        decoding = false;
        final Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onScannerCompletion(result, ResultParser.parseResult(result), thumbnail);
                }
            }
        });
    }
}
