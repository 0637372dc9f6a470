/*
 * Static verbose-logging helpers that write under two fixed tags, one general and one named SP.
 */
package com.hd.factory.sp.car;

import android.util.Log;

public class Debug {
    public static final String TAG = "Wallpaper";
    public static final String TAG_SP = "WallpaperSP";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void vsp(String msg) {
        Log.v(TAG_SP, msg);
    }
}
