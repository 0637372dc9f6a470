package com.hd.factory.sp.car;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
