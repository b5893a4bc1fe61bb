// Stand-in for GalleryFinal (not served): takes a photo with the system camera or picks one with the
// system picker (through PhotoPickActivity) and hands back its file.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    private static Context context;
    /** Kept as the library keeps it; the system camera and picker show their own thumbnails. */
    private static ImageLoader imageLoader;
    private static OnHanlderResultCallback callback;

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    public static void init(Context appContext, ImageLoader loader) {
        context = appContext.getApplicationContext();
        imageLoader = loader;
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback resultCallback) {
        open(PhotoPickActivity.MODE_CAMERA, requestCode, resultCallback);
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback resultCallback) {
        open(PhotoPickActivity.MODE_GALLERY, requestCode, resultCallback);
    }

    private static void open(String mode, int requestCode, OnHanlderResultCallback resultCallback) {
        if (context == null) {
            if (resultCallback != null) {
                resultCallback.onHanlderFailure(requestCode, "GalleryFinal is not initialized");
            }
            return;
        }
        callback = resultCallback;
        Intent intent = new Intent(context, PhotoPickActivity.class)
                .putExtra(PhotoPickActivity.EXTRA_MODE, mode)
                .putExtra(PhotoPickActivity.EXTRA_REQUEST_CODE, requestCode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static OnHanlderResultCallback takeCallback() {
        OnHanlderResultCallback c = callback;
        callback = null;
        return c;
    }
}
