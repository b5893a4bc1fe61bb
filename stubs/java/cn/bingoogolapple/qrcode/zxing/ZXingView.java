// Stand-in for the BGA QR code scanner's zxing view (not served): decodes the camera frames with
// zxing, with the hints set for BarcodeType.CUSTOM, else QR codes only for ONLY_QR_CODE, else all.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ZXingView extends QRCodeView {
    private Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(BarcodeType type, Map<DecodeHintType, Object> customHints) {
        hints = new EnumMap<>(DecodeHintType.class);
        // In this stub, narrowing types other than CUSTOM and ONLY_QR_CODE, such as ONE_DIMENSION,
        // fall through to decoding every format. The library limits the formats for them.
        if (type == BarcodeType.CUSTOM && customHints != null) {
            hints.putAll(customHints);
        } else if (type == BarcodeType.ONLY_QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (Exception notFound) {
            return null;
        }
    }
}
