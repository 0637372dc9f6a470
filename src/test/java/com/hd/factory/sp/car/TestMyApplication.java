package com.hd.factory.sp.car;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs this in place of MyApplication: Fresco in pure Java, as the host has no native
 * libraries, decoding each image into a new bitmap, as the host's BitmapFactory reuses none.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setImageDecoder((image, length, quality, options) ->
                        new CloseableStaticBitmap(BitmapFactory.decodeStream(image.getInputStream()), Bitmap::recycle, quality, 0))
                .experiment().setNativeCodeDisabled(true).build());
    }
}
