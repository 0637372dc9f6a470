/*
 * Fixes the sort to ratings, descending, before the base class attaches, which turns on remote
 * rating sync; newInstance sets the category and banner ID.
 */
package com.hd.factory.sp.car;

import android.content.Context;

public class FragmentBest extends FragmentBase {

    @Override
    public void onAttach(Context activity) {
        orderBy = "ratings";
        orderRule = "DESC";
        super.onAttach(activity);
    }
    public static FragmentBest newInstance(String aCategoryName){
		FragmentBest myFragmentBesFragment=new FragmentBest();
		myFragmentBesFragment.setCategoryName(aCategoryName);
		myFragmentBesFragment.setFacebookBannerID("YOUR_FACEBOOK_BANNER_ID");
		return myFragmentBesFragment;
	}
}
