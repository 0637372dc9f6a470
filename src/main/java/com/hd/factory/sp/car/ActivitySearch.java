/*
 * Screen whose own work is only inflating its layout; all other behaviour is inherited from
 * ActivityBase.
 */
package com.hd.factory.sp.car;

import android.os.Bundle;

public class ActivitySearch extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //the layout holds FragmentSearch
        setContentView(R.layout.activity_search);
    }
}
