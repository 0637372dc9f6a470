/*
 * Lists the user's favorite images by descending _id, paging through them in blocks read from
 * MyDatabase. The overrides count the favorites and fetch the block that holds the current page.
 * When the image screen reports a favorite change, the affected image is dropped from the shown
 * list.
 */
package com.hd.factory.sp.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FragmentFavorite extends FragmentBase {	
	MyDatabase myDatabase;	

	@Override
	public void onAttach(Context aContext) {
		// Sort settings are assigned before super.onAttach runs.
		orderBy = "_id";
		orderRule = "DESC";
		super.onAttach(aContext);
	}	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The overrides below read myDatabase, so it is created before loading starts.
		myDatabase = new MyDatabase(getActivity());
		loadDBDatasTask();
		super.onActivityCreated(savedInstanceState);
	}	
	
	@Override
	protected void getTotalPages(String aCategoryName) {
		totalCounts = myDatabase.getCountsFavorite();
		// Ceiling division: if PERPAGE_SHOW_NUM were 20, 45 favorites give 3 pages and 40 give 2.
		if (totalCounts % MyDatas.PERPAGE_SHOW_NUM == 0) {
			totalPages = totalCounts / MyDatas.PERPAGE_SHOW_NUM;
		} else {
			totalPages = totalCounts / MyDatas.PERPAGE_SHOW_NUM + 1;
		}
		Debug.v("FragmentFavorite TOTAL COUNTS:" + totalCounts + ",PAGES" + totalPages);
	}

	@Override
	protected void getImagesFromDB() {
		// load the 128-row database block that contains the current page
		DBBeginIndex = (pageIndex * MyDatas.PERPAGE_SHOW_NUM / MyDatas.EVERYTIME_GET_DB_NUM) * MyDatas.EVERYTIME_GET_DB_NUM;
		myThumbsList = myDatabase.getWpssByFavorite(orderBy, orderRule, DBBeginIndex, MyDatas.EVERYTIME_GET_DB_NUM);
		
		if (myThumbsList != null)
		Debug.v("IT's Favorites getImagesFromDB SIZE:" + myThumbsList.size());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == ActivityBase.RESULT_CODE_SET_FAVORITE
				&& requestCode == ActivityBase.REQUEST_CODE_TO_IMAGE && data != null) {

			int position = data.getIntExtra("position", -1);
			// position counts from the first shown image, so adding imageBeginIndex turns it into
			// an index in myThumbsList.
			int realPosition = imageBeginIndex + position;
			if (position != -1
					&& (realPosition >= 0 && realPosition < myThumbsList.size())) {
				Debug.v("remove:" + realPosition);
				myThumbsList.remove(realPosition);

				imageEndIndex--;
				// When the last shown favorite is removed, the activity closes rather than showing
				// an empty page.
				if (imageEndIndex == 0) {
					getActivity().finish();
				} else {
					updateViews();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
