// Stand-in for GalleryFinal's own screens: asks the system camera or picker for one photo, copies it
// into the app's cache and hands its path to the waiting callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickActivity extends Activity {
    static final String EXTRA_MODE = "galleryfinal.mode";
    static final String EXTRA_REQUEST_CODE = "galleryfinal.requestCode";
    static final String MODE_CAMERA = "camera";
    static final String MODE_GALLERY = "gallery";
    private static final int PICK = 1;

    private int requestCode;
    private boolean camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        camera = MODE_CAMERA.equals(getIntent().getStringExtra(EXTRA_MODE));
        if (savedInstanceState != null) {
            return;
        }
        // The capture intent carries no MediaStore.EXTRA_OUTPUT, so the camera app returns only a
        // small thumbnail in the data extra, and that thumbnail is what gets saved. GalleryFinal
        // instead has the camera write the full-size photo to a file.
        Intent intent = camera ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(intent, PICK);
        } catch (ActivityNotFoundException e) {
            finishWith(null, camera ? "no camera app" : "no gallery app");
        }
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            finishWith(null, "cancelled");
            return;
        }
        try {
            File dir = new File(getCacheDir(), "galleryfinal");
            dir.mkdirs();
            File file;
            if (camera) {
                Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (bitmap == null) {
                    finishWith(null, "no photo");
                    return;
                }
                file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else {
                String name = data.getData() == null ? null : data.getData().getLastPathSegment();
                file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (name == null ? "photo" : new File(name).getName()));
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
            PhotoInfo info = new PhotoInfo();
            info.setPhotoPath(file.getAbsolutePath());
            List<PhotoInfo> list = new ArrayList<>();
            list.add(info);
            finishWith(list, null);
        } catch (Exception e) {
            finishWith(null, String.valueOf(e.getMessage()));
        }
    }

    private void finishWith(List<PhotoInfo> photos, String error) {
        GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.takeCallback();
        if (callback != null) {
            if (photos != null) {
                callback.onHanlderSuccess(requestCode, photos);
            } else {
                callback.onHanlderFailure(requestCode, error);
            }
        }
        finish();
    }
}
