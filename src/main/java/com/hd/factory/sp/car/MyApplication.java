package com.hd.factory.sp.car;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //drawee views need Fresco before any of them is inflated
        Fresco.initialize(this);
    }
}
