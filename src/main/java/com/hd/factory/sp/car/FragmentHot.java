/*
 * Fragment listing a category's images by download count, most downloaded first; newInstance sets
 * the category and the FACEBOOK_AD_ID_LATEST banner ID.
 */
package com.hd.factory.sp.car;

import android.content.Context;

public class FragmentHot extends FragmentBase {
	public static FragmentHot newInstance(String aCategoryName) {
		FragmentHot fragmentHot = new FragmentHot();
		fragmentHot.setCategoryName(aCategoryName);
		fragmentHot.setFacebookBannerID(MyADs.FACEBOOK_AD_ID_LATEST);
		return fragmentHot;
	}
	
	@Override
	public void onAttach(Context aContext) {
		orderBy = "downloads";
		orderRule = "DESC";
		super.onAttach(aContext);
	}	

}
