/*
 * Weex module that gives JavaScript two ways to get one picture: takePhoto opens the camera, and
 * selectPhoto opens a single-choice gallery, both through GalleryFinal with request code 1. Either
 * way, the first returned photo is compressed to a PNG file. That file is decoded again into a
 * bitmap and turned into Base64. The callback then receives a JSON object with the compressed
 * file's absolute path under file and the Base64 text under base64. An empty result, a picker
 * failure or an exception during compression reports the plain string "error" instead, so the JS
 * side must tell the two shapes apart.
 */
package com.aldatra.weex.yktApp.model;

import android.graphics.Bitmap;
import android.util.Log;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSONObject;
import com.aldatra.weex.uitil.BitmapUtil;
import com.nanchen.compresshelper.CompressHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.util.List;

public class ImageSelectModule extends WXModule {

    @JSMethod
    public void takePhoto(String str, final JSCallback callback) {

        GalleryFinal.openCamera(1, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                // Only the first photo is used; an empty list is reported as an error before any
                // file work.
                if (resultList.isEmpty() || resultList.size() < 1) {
                    callback.invoke("error");
                    return;
                }
                String newURL = resultList.get(0).getPhotoPath();
                try {
                    File file = new File(newURL);
                    // Scales the photo down to fit within 360 by 480 and writes a PNG copy whose
                    // path is returned to JS.
                    File compresFile = new CompressHelper.Builder(mWXSDKInstance.getContext())
                            .setMaxWidth(360f)
                            .setMaxHeight(480f)
                            .setQuality(80)
                            .setCompressFormat(Bitmap.CompressFormat.PNG)
                            .build()
                            .compressToFile(file);

                    // A second helper with default settings decodes the already compressed file,
                    // so the Base64 is built from it rather than from the original photo.
                    Bitmap compressedBitmap = new CompressHelper.Builder(mWXSDKInstance.getContext())
                            .setCompressFormat(Bitmap.CompressFormat.PNG)
                            .build()
                            .compressToBitmap(compresFile);
                    //转化为压缩后的base64
                    String base64 = BitmapUtil.bitmap2Base64(compressedBitmap);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("file", compresFile.getAbsolutePath());
                    jsonObject.put("base64", base64);
                    Log.e("拍照返回Base64", base64);
                    Log.e("拍照返回文件路径", compresFile.getAbsolutePath());
                    callback.invoke(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.invoke("error");
                }

            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                // Cancellation or a picker error reaches JS as the same "error" string as a
                // compression failure.
                callback.invoke("error");
            }
        });
    }

    @JSMethod
    public void selectPhoto(String str, final JSCallback callback) {
        GalleryFinal.openGallerySingle(1, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int i, List<PhotoInfo> list) {
                if (list.isEmpty() || list.size() < 1) {
                    callback.invoke("error");
                    return;
                }
                String newURL = list.get(0).getPhotoPath();
                try {
                    File file = new File(newURL);

                    // Unlike takePhoto, no size or quality is set here, so the gallery image is
                    // compressed with CompressHelper's default limits.
                    File compresFile = new CompressHelper.Builder(mWXSDKInstance.getContext())
                            .setCompressFormat(Bitmap.CompressFormat.PNG)
                            .build()
                            .compressToFile(file);

                    Bitmap compressedBitmap = new CompressHelper.Builder(mWXSDKInstance.getContext())
                            .setCompressFormat(Bitmap.CompressFormat.PNG)
                            .build()
                            .compressToBitmap(compresFile);
                    //转化为压缩后的base64
                    String base64 = BitmapUtil.bitmap2Base64(compressedBitmap);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("file", compresFile.getAbsolutePath());
                    jsonObject.put("base64", base64);
                    Log.e("拍照返回Base64", base64);
                    Log.e("拍照返回文件路径", compresFile.getAbsolutePath());
                    callback.invoke(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.invoke("error");
                }
            }

            @Override
            public void onHanlderFailure(int i, String s) {
                callback.invoke("error");
            }
        });
    }


}
