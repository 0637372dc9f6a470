/*
 * Fragment listing a category's images by descending _id; after the base attaches, it calls
 * syncTagsTask starting at 0 with the grid adapter.
 */
package com.hd.factory.sp.car;

import android.content.Context;

public class FragmentNew extends FragmentBase {
	
	public static FragmentNew newInstance(String aCategoryName) {
		FragmentNew fragmentNew = new FragmentNew();
		fragmentNew.setCategoryName(aCategoryName);
		fragmentNew.setFacebookBannerID(MyADs.FACEBOOK_AD_ID_LATEST);
		return fragmentNew;
	}
	
	@Override
	public void onAttach(Context aContext) {
		orderBy = "_id";
		orderRule = "DESC";
		super.onAttach(aContext);
		syncTagsTask(0, myThumbsGridAdapter);
	}
}
