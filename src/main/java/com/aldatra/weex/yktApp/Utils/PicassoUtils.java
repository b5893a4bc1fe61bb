/*
 * Loads the image at url into the view asynchronously through Picasso's shared instance.
 */
package com.aldatra.weex.yktApp.Utils;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * 网络图片加载
 */
public class PicassoUtils {
    public static void with(String url, ImageView imageView) {
        Picasso.get().load(url).into(imageView);
    }
}
