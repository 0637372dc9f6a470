/*
 * A ProgressDialog that only forwards its context to the platform constructor.
 */
package com.hd.factory.sp.car;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
    }
}
