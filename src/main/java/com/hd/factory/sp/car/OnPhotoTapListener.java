package com.hd.factory.sp.car;

import android.view.View;

public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
