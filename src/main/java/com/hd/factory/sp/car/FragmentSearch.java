/*
 * Runs a keyword search over MyDatabase and pages through the matches. onActivityCreated joins the
 * keywords passed in the intent. searchTask then splits them again on a background thread, counts
 * matches, resets paging, loads the first block and asks the base handler to refresh the views.
 * getTotalPages and getImagesFromDB rely on the totalCounts and keywordsArray that searchTask
 * fills.
 */
package com.hd.factory.sp.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

public class FragmentSearch extends FragmentBase {
	ArrayList<String> keywordsArray = new ArrayList<String>();
	String mKeywords;
	MyDatabase myDatabase;
	
	@Override
	public void onAttach(Context aContext) {
		orderBy = "_id";
		orderRule = "DESC";
		super.onAttach(aContext);
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Debug.v("Search fragment created");
		myDatabase = new MyDatabase(getActivity());
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			// The intent's keyword list is joined with spaces, e.g. [red, car] becomes "red car",
			// which searchTask splits back apart.
			mKeywords = TextUtils.join(" ", intent.getStringArrayListExtra(getString(R.string.search_keywords_array)));
			searchTask(mKeywords);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	public void searchTask(String aKeywords) {
		mKeywords = aKeywords;
		
		new Thread() {
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				
				if (mKeywords != null) {
					// Splits on a single space or comma, so "red, car" yields "red", "" and "car";
					// the length check below drops the empty piece.
					String [] keysSplitSpace = mKeywords.split(" |,");
					
					if (keysSplitSpace != null && keysSplitSpace.length > 0) {
						for (int i = 0; i < keysSplitSpace.length; i++) {
							String key = keysSplitSpace[i];
							
							// skip single-character keywords
							if (key!= null && key.length() > 1) {
								keywordsArray.add(key);
							}
						}
					}
					
					totalCounts = myDatabase.getSearchResultCounts(keywordsArray);
					
					Debug.v("!!!Search reault count:" + totalCounts);
					// With no matches, the paging state and the views are left as they were.
					if (totalCounts > 0) {
						// Paging restarts at the first page before the page count and first block
						// are computed from the new totalCounts.
						DBBeginIndex = 0;
						pageIndex = 0;
						imageBeginIndex = 0;
						imageEndIndex = 0;

						getTotalPages(mCategoryName);
						getImagesFromDB();
						getDisplayImagesBeginAndEnd();
						// Views are updated through the handler rather than directly from this
						// worker thread.
						myBaseViewHandler.setMsgUpdateViews();
					}
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	@Override
	protected void getTotalPages(String aCategoryName) {
		// Uses the totalCounts set by searchTask, not the category argument; ceiling division
		// gives a partial last page its own page.
		if (totalCounts % MyDatas.PERPAGE_SHOW_NUM == 0) {
			totalPages = totalCounts / MyDatas.PERPAGE_SHOW_NUM;
		} else {
			totalPages = totalCounts / MyDatas.PERPAGE_SHOW_NUM + 1;
		}
		
		Debug.v("search totalPages:" + totalPages);
	}

	@Override
	protected void getImagesFromDB() {
		// load the 128-row database block that contains the current page
		DBBeginIndex = (pageIndex * MyDatas.PERPAGE_SHOW_NUM / MyDatas.EVERYTIME_GET_DB_NUM) * MyDatas.EVERYTIME_GET_DB_NUM;
		myThumbsList = myDatabase.getWpssBySearch(keywordsArray, orderBy, orderRule, DBBeginIndex, MyDatas.EVERYTIME_GET_DB_NUM);
		
		if (myThumbsList != null)
		Debug.v("IT's SEARCH getImagesFromDB SIZE:" + myThumbsList.size());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == ActivityBase.RESULT_CODE_SET_FAVORITE
				&& requestCode == ActivityBase.REQUEST_CODE_TO_IMAGE && data != null) {

			int position = data.getIntExtra("position", -1);
			int realPosition = imageBeginIndex + position;
			if (position != -1
					&& (realPosition >= 0 && realPosition < myThumbsList.size())) {
				Debug.v("remove:" + realPosition);
				myThumbsList.remove(realPosition);

				imageEndIndex--;
				if (imageEndIndex == 0) {
					getActivity().finish();
				} else {
					updateViews();
				}
			}
		}
	}

}
