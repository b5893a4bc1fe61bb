/*
 * GalleryFinal image loader that draws local files through Picasso, scaled down to the requested
 * view size.
 */
package com.aldatra.weex.yktApp.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {
    /**
     * Bitmap format used for every decode, set once per instance.
     */
    private Bitmap.Config mConfig;

    /**
     * Creates an instance using a {@link Bitmap.Config#RGB_565} config.
     */
    public PicassoImageLoader() {
        this(Bitmap.Config.RGB_565);
    }

    public PicassoImageLoader(Bitmap.Config config) {
        this.mConfig = config;
    }

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        // The default drawable stands in both while loading and when the file cannot be loaded.
        // centerInside keeps the aspect ratio within width by height. The memory policies neither
        // read from nor write to Picasso's memory cache, so each call decodes the file again.
        Picasso
                .get()
                .load(new File(path))
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .config(mConfig)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                .into(imageView);

    }

    /**
     * Does nothing; displayImage never stores bitmaps in Picasso's memory cache.
     */
    @Override
    public void clearMemoryCache() {

    }
}
