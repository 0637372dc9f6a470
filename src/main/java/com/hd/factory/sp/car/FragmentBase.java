/*
 * Shows the images of one category in a grid, one page at a time, with previous and next buttons,
 * an ad layout, keyword search, remote config sync and remote rating sync. Worker threads fill the
 * shared paging state and the loaded DB batch: pageIndex and totalPages, myThumbsList, and the
 * imageBeginIndex..imageEndIndex window into that batch. They then post to MyBaseViewHandler,
 * which does the UI work: adapter refresh, toasts, dialogs and activity launches. The grid adapter
 * reads only that window. Paging reloads from the database only when it crosses a batch boundary,
 * and for ratings or downloads ordering it also pulls remote ratings into the local database.
 */
package com.hd.factory.sp.car;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBase extends Fragment {	

	/**
	 * Static, so one value is shared by every FragmentBase instance: setCategoryName or
	 * reloadCategory on one fragment changes the category every other fragment loads next.
	 */
	protected static String mCategoryName="All";//current category the fragment displayed

	protected int DBBeginIndex=0;//offset in the category of the currently loaded DB query batch
	protected int pageIndex=0;//page index,base on current category
	protected int totalCounts=0;//total images counts in the category, counts ONLY information of each category
	protected int totalPages=0;//how many pages base on current category
	
	//range of the current page's images inside the loaded DB query batch
	protected int imageBeginIndex=0;
	protected int imageEndIndex=0;
	
	/**
	 * Becomes true on the first visible hint; that first hint starts the initial load, and
	 * onActivityCreated only syncs remote ratings once this is set.
	 */
	private boolean isFragmentShowed=false;
	/**
	 * Keeps MyADs from being built twice if onActivityCreated runs again on the same instance.
	 */
	private boolean isAdInit=false;
	/**
	 * Makes the remote sync in onActivityCreated run at most once per instance.
	 */
	private boolean isNeverSync=true;
	/**
	 * Set while a prev or next click is being handled, so another click arriving meanwhile is
	 * ignored.
	 */
	boolean onClicking=false;
	MyThumbsGridAdapter myThumbsGridAdapter=new MyThumbsGridAdapter();
	ArrayList<MyWP> myThumbsList=new ArrayList<MyWP>();
	/**
	 * Sort column and direction passed to the DB query; subclasses set them in onAttach before
	 * calling super, and "ratings" or "downloads" turn on remote rating sync.
	 */
	String orderBy="_id";
	String orderRule="DESC";
	/**
	 * Created with the fragment, so its messages run on the thread that built the fragment; worker
	 * threads post UI work through it.
	 */
	MyBaseViewHandler myBaseViewHandler=new MyBaseViewHandler();
	Context mContext;
	GridView mThumbsGrid;
	View mRootView;
	ImageView mBtnPrev,mBtnNext;
	
	private MyADs myADs;

	
	/**
	 * Handed to MyADs in onActivityCreated, so setFacebookBannerID must be called before then to
	 * take effect.
	 */
	private String mFacebookBannerID = "YOUR_FACEBOOK_BANNER_ID"; 
	
	@Override
	public void onAttach(Context aContext) {
		super.onAttach(aContext);
		// Kept so searchTask can read its no-result string from a worker thread.
		mContext=aContext;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debug.vsp("ON CReate");
		// The root view is kept because MyADs is given it in onActivityCreated to find its ad
		// layout.
		View rootView = inflater.inflate(R.layout.cotent_fragment, container, false);
		mThumbsGrid=(GridView)rootView.findViewById(R.id.thumbs_grid);
		mThumbsGrid.setAdapter(myThumbsGridAdapter);
		mThumbsGrid.setOnItemClickListener(myThumbsOnItemClickListener);
		mBtnPrev=(ImageView)rootView.findViewById(R.id.btn_prev);
		mBtnPrev.setOnClickListener(myOnClickListener);
		mBtnNext=(ImageView)rootView.findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(myOnClickListener);
		mRootView =rootView;
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Debug.v("*******onActivityCreated");
		if(!isAdInit){
			isAdInit=true;			
			myADs=new MyADs(getActivity(),mRootView);
			myADs.setFacebookBannerId(mFacebookBannerID);
			myADs.initAllADs();
		}
		// The remote rating sync happens here only when the fragment was already shown, since
		// setUserVisibleHint can run before the view exists.
		if(orderBy=="downloads"||orderBy=="ratings"){
			if(isFragmentShowed && isNeverSync){
				isNeverSync=false;
				syncRemoteUpdateLoacalTask(mCategoryName);
			}
		}	
	}

	@Override
	public void onDestroy() {
		if(myADs!=null){
			Debug.v("^^^^AD DESTROY");
			myADs.destroyADs();			
		}
		super.onDestroy();
	}
	/**
	 * Only the first visible hint loads data; later hints keep the current page and batch.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Debug.v("^^^^^^^^^^^^^SEE OUT:"+this);
		if (isVisibleToUser){
			Debug.v("^^^^^^^^^^^^^SEE:"+this);
			if(!isFragmentShowed){
				//start load the data and view
				loadDBDatasTask();
			}
			isFragmentShowed=true;
		}
	}
	public void setIsAdInit(boolean aIsAdInit){
		isAdInit=aIsAdInit;
	}
	public void setIsFragmentShowed(boolean aIsFragmentShowed){
		isFragmentShowed=aIsFragmentShowed;
	}
	public void setCategoryName(String aCategoryName){
		mCategoryName=aCategoryName;
	}
	public void setFacebookBannerID(String aFacebookBannerID){
		mFacebookBannerID=aFacebookBannerID;
	}
	
	/**
	 * Runs on a new thread. The count is redone only while totalPages is zero or less, which is
	 * how reloadCategory forces a recount. The view refresh is posted through the handler because
	 * the adapter must be notified on the UI thread. Looper.prepare lets this thread create
	 * handlers; quitting before loop makes loop return at once so the thread ends.
	 */
	public void loadDBDatasTask(){
		new Thread(){
			public void run() {				
				super.run();
				Looper.prepare();
				if(totalPages<=0){
					getTotalPages(mCategoryName);	
				}
				getImagesFromDB();
				getDisplayImagesBeginAndEnd();
				myBaseViewHandler.setMsgUpdateViews();
				Looper.myLooper().quit();
				Looper.loop();  
			}
		}.start();

	}
	protected void initDBFile() {
		MyDatabase myDatabase = new MyDatabase(getActivity());
		myDatabase.readDBFile(true);
		myDatabase.close();	
	}
	/**
	 * Zeroes all paging state so the loader recounts the new category and starts from its first
	 * page and batch.
	 */
	protected void reloadCategory(String aCategoryName){
		DBBeginIndex=0;
		pageIndex=0;				
		totalCounts=0;//total images counts in the category, counts ONLY information of each category
		totalPages=0;//how many pages base on current category
		imageBeginIndex=0;
		imageEndIndex=0;
		mCategoryName=aCategoryName;
		loadDBDatasTask();
	}

	/**
	 * Ceiling division by PERPAGE_SHOW_NUM; with 8 per page, 20 items give 20/8+1=3 pages, 16 give
	 * 2, and 0 give 0, which disables the next button.
	 */
	protected void getTotalPages(String aCategoryName){
		MyDatabase myDatabase = new MyDatabase(getActivity());
		totalCounts=myDatabase.getCountsByCategory(aCategoryName);	
		if(totalCounts%MyDatas.PERPAGE_SHOW_NUM==0){
			totalPages=totalCounts/MyDatas.PERPAGE_SHOW_NUM;
		}else{
			totalPages=totalCounts/MyDatas.PERPAGE_SHOW_NUM+1;
		}
		
		Debug.v("TOTAL COUNTS:"+totalCounts+",PAGES"+totalPages);
	}
	protected void getImagesFromDB(){
		MyDatabase mDB;
		mDB=new MyDatabase(getActivity());	
		//pages of 8 thumbs are loaded from the DB in batches of 128
		DBBeginIndex=pageIndex*MyDatas.PERPAGE_SHOW_NUM/MyDatas.EVERYTIME_GET_DB_NUM*MyDatas.EVERYTIME_GET_DB_NUM;		
		// Replaces the whole batch; a null result leaves the window indices untouched in
		// getDisplayImagesBeginAndEnd.
		myThumbsList=mDB.getWpssByCategory(mCategoryName,orderBy,orderRule,DBBeginIndex,MyDatas.EVERYTIME_GET_DB_NUM);
		if(myThumbsList!=null){
			Debug.v("SIZE:"+myThumbsList.size());
		}
		mDB.close();
	}
	protected void getDisplayImagesBeginAndEnd(){
		if(myThumbsList!=null){		
			//imageBeginIndex - imageEndIndex is index of ( 0 - query limit ), not index of total counts in DB.
			imageBeginIndex=pageIndex*MyDatas.PERPAGE_SHOW_NUM%MyDatas.EVERYTIME_GET_DB_NUM;
			int size=myThumbsList.size();//maybe last time will be no enough full size
			imageEndIndex=imageBeginIndex+MyDatas.PERPAGE_SHOW_NUM;
			// Clamps to the batch size so a short last batch yields a short last page; a batch of
			// 10 with begin 8 gives end 10, that is 2 thumbs.
			imageEndIndex=imageEndIndex>=size?size:imageEndIndex;
		}
	}
	//doesn't reload all,just notify Adapter the data has been changed and let it refresh the views.
	protected void updateViews(){		
		if(myThumbsGridAdapter!=null){
			myThumbsGridAdapter.notifyDataSetChanged();
		}
	}	
	protected void initViews(){
	}
	
	/**
	 * The clicked item comes from the adapter's window, and the page-relative position is passed
	 * on so onActivityResult can add imageBeginIndex back.
	 */
	AdapterView.OnItemClickListener myThumbsOnItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MyWP myWP=(MyWP)parent.getItemAtPosition(position);	
			ActivityOptionsCompat mActivityOptions=ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth()/2,view.getHeight()/2,0,0);
			
			Intent intentShowImage = new Intent(getActivity(), ActivityImage.class);
			intentShowImage.putExtra("filename", myWP.filename);
			intentShowImage.putExtra("position", position);
			intentShowImage.putExtra("favorite", myWP.favorite);

			startActivityForResult(intentShowImage, ActivityBase.REQUEST_CODE_TO_IMAGE, mActivityOptions.toBundle());
		}
	};
	View.OnClickListener myOnClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_prev:
				if(!onClicking){
					if(pageIndex>0){
						onClicking=true;
						int oldIndex=pageIndex;
						pageIndex--;
						// The ad layout is hidden and rescheduled only when ads loaded and
						// isShowAD4Check is false.
						if(!MyDatas.isShowAD4Check){
							if(myADs!=null && myADs.isADSuccess()){
								hiddenAndShowADLayout();
							}						
						}
						// Going back from the first page of a batch enters the previous batch:
						// leaving page 16 gives 128%128=0, so the batch for page 15 is loaded. The
						// load runs synchronously here on the click thread.
						if(oldIndex*MyDatas.PERPAGE_SHOW_NUM%MyDatas.EVERYTIME_GET_DB_NUM==0){
							getImagesFromDB();
							if(orderBy=="downloads" || orderBy=="ratings"){
								syncRemoteUpdateLoacalTask(mCategoryName);
							}
						}
						getDisplayImagesBeginAndEnd();
						updateViews();	
						Debug.v("It's prev");
						onClicking=false;
					}					
				}
				break;
			case R.id.btn_next:
				if(!onClicking){
					Debug.v("ONCLICK:"+pageIndex+",total:"+totalPages);
					// Next works only below the last page; with totalPages 0 or 1 nothing happens.
					if(pageIndex<totalPages-1){
						onClicking=true;
						pageIndex++;
						if(!MyDatas.isShowAD4Check){
							if(myADs!=null && myADs.isADSuccess()){
								hiddenAndShowADLayout();
							}						
						}
						//entering a new DB query batch, reload it
						if(pageIndex*MyDatas.PERPAGE_SHOW_NUM%MyDatas.EVERYTIME_GET_DB_NUM==0){
							getImagesFromDB();							
							if(orderBy=="downloads" || orderBy=="ratings"){
								syncRemoteUpdateLoacalTask(mCategoryName);
							}
							
						}
						getDisplayImagesBeginAndEnd();
						updateViews();
						Debug.v("It's next");
						onClicking=false;
					}
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Hides the ads now and posts a delayed message to show them again.
	 */
	public void hiddenAndShowADLayout(){
		myADs.hiddenADLayout();	
		myBaseViewHandler.setMsgShowAdLayout();
	}
	/**
	 * Recounts, reloads the batch and recomputes the window without notifying any adapter; the
	 * MSG_UPDATE_ADAPTER handler does that right after.
	 */
	public void updateViewAfterSyncTags(){
		getTotalPages(mCategoryName);			
		getImagesFromDB();
		getDisplayImagesBeginAndEnd();		
	}

	
	/**
	 * Each setMsg method stores its payload in a single field and then sends the message, so a
	 * second call of the same kind before handling replaces the first payload.
	 */
	protected class MyBaseViewHandler extends Handler{
		protected final static int MSG_UPDATE_VIEWS=0x01;
		protected final static int MSG_GOTO_SEARCH_RESULT=0x02;
		protected final static int MSG_SHOW_TOAST=0x03;
		protected final static int MSG_DISMISS_PROGRESSDIALOG=0x04;
		protected final static int MSG_UPDATE_ADAPTER=0x05;
		protected final static int MSG_SHOW_UPDATE_DIALOG=0x06;
		protected final static int MSG_SHOW_AD_LAYOUT=0x07;
		ArrayList<String> mKeywords;
		int mResultCounts;
		View mSearchView;
		String mToastMsg;
		MyProgressDialog mMyProgressDialog;
		BaseAdapter mAdapter;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the fragment is detached from its activity are dropped.
			if(getActivity()==null){
				return;
			}
			switch (msg.what) {
			case MSG_UPDATE_VIEWS:			
				updateViews();
				break;
			case MSG_GOTO_SEARCH_RESULT:
				gotoSearchResultActivity(mSearchView, mKeywords, mResultCounts);
				break;
			case MSG_SHOW_TOAST:
				Toast.makeText(getActivity(), mToastMsg, Toast.LENGTH_LONG).show();
				break;
			case MSG_DISMISS_PROGRESSDIALOG:
				try{					
					if(mMyProgressDialog!=null && mMyProgressDialog.isShowing()){
						mMyProgressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// Refreshes the activity's own paging, then this fragment's, then notifies the adapter
			// that was passed to setMsgUpdateAdapter.
			case MSG_UPDATE_ADAPTER:
				if(mAdapter!=null){					
					if(getActivity() instanceof ActivityMain){
						((ActivityMain)getActivity()).updateViewAfterSyncTags();
					}
					updateViewAfterSyncTags();
					mAdapter.notifyDataSetChanged();					
				}
				break;
			case MSG_SHOW_UPDATE_DIALOG:				
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity())
				.setTitle("Notice")
				.setMessage(MyDatas.updateMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String updatePkg=MyDatas.updatePkg;
						// An updatePkg made only of spaces falls back to this app's own package
						// name.
						if(updatePkg!=null && updatePkg.replaceAll(" ", "").equals(""))
							updatePkg=getActivity().getPackageName();
						try {
							// Opens the store page through ACTION_VIEW; any failure, such as no
							// app handling the URI, is only printed.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + updatePkg)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				break;
			case MSG_SHOW_AD_LAYOUT:
				myADs.showADLayout();				
				break;
			default:
				break;
			}
		}
		public void setMsgUpdateViews(){
			sendEmptyMessage(MSG_UPDATE_VIEWS);
		}
		public void setMsgGotoSearchResult(View aSearchView,ArrayList<String> aKeywords,int aResultCount){
			mKeywords=aKeywords;
			mResultCounts=aResultCount;
			mSearchView=aSearchView;
			sendEmptyMessage(MSG_GOTO_SEARCH_RESULT);
		}
		public void setMsgShowToast(String aToastMsg){
			mToastMsg=aToastMsg;
			sendEmptyMessage(MSG_SHOW_TOAST);
		}
		public void setMsgDismissProgressdialog(MyProgressDialog aMyProgressDialog){
			mMyProgressDialog=aMyProgressDialog;
			sendEmptyMessage(MSG_DISMISS_PROGRESSDIALOG);
		}
		public void setMsgUpdateAdapter(BaseAdapter aAdpater){
			mAdapter=aAdpater;
			sendEmptyMessage(MSG_UPDATE_ADAPTER);
		}
		public void setMsgShowUpdateDialog(){
			sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
		}
		public void setMsgShowAdLayout(){
			// Math.random() is in [0,1), so the ads reappear 500 to 3499 ms later.
			sendEmptyMessageDelayed(MSG_SHOW_AD_LAYOUT,500+(int)(Math.random()* 3000));
		}
	}
	/**
	 * Runs on a new thread. Keywords are split on spaces or commas and tokens of one character are
	 * dropped, so "red car,a" searches ["red","car"]. A positive match count opens the search
	 * results through the handler; otherwise a toast is posted. Null keywords post nothing.
	 */
	public void searchTask(View aSearchView,String aKeywords){
		final String keywords=aKeywords;
		final View searchView=aSearchView;
		new Thread(){
			int resultCounts=0;
			final ArrayList<String> keywordsArray=new ArrayList<String>();
			@Override
			public void run() {
				super.run();
				Looper.prepare();
				if(keywords!=null){
					//split by space or , 
					String[] keysSplitSpace=keywords.split(" |,");
					if(keysSplitSpace!=null && keysSplitSpace.length>0){
						for(int i=0;i<keysSplitSpace.length;i++){
							String key=keysSplitSpace[i];
							//in case of the illegal key words. strip each one's length must be more than one character					
							if(key!=null&&key.length()>1){
								keywordsArray.add(key);
							}
						}
					}
					MyDatabase mDB = new MyDatabase(getActivity());
					resultCounts=mDB.getSearchResultCounts(keywordsArray);				
					mDB.close();
					if(resultCounts>0){
						myBaseViewHandler.setMsgGotoSearchResult(searchView,keywordsArray,resultCounts);
					}else{
						myBaseViewHandler.setMsgShowToast(mContext.getString(R.string.search_no_result));
					}
				}			
				Looper.myLooper().quit();
				Looper.loop();  
			}
		}.start();					
	}
	/**
	 * Called from the handler on the UI thread; the extra keys come from string resources, which
	 * the search activity has to read with the same keys.
	 */
	protected void gotoSearchResultActivity(View aSearchView,ArrayList<String> aKeywords,int aResultCount){
		ActivityOptionsCompat mActivityOptions=ActivityOptionsCompat.makeScaleUpAnimation(aSearchView, aSearchView.getWidth()/2, aSearchView.getHeight()/2, 0, 0);			
		Intent nextIntent = new Intent(getActivity(), ActivitySearch.class);
		nextIntent.putStringArrayListExtra(getString(R.string.search_keywords_array), aKeywords);
		nextIntent.putExtra(getString(R.string.search_result_counts), aResultCount);
		ActivityCompat.startActivity(getActivity(), nextIntent, mActivityOptions.toBundle());
	}
	/**
	 * Fetches config.json and copies its fields into the static MyDatas values. A null reply
	 * starts a new thread with the count raised by one, so a start of 0 allows attempts 0 to 3,
	 * four in all. A reply then posts an adapter update when MyDatas.needUpdateAllViews is set,
	 * and the update dialog when needUpdateVersion is at least this app's versionCode.
	 */
	public void syncTagsTask(final int retryTimes,final BaseAdapter aAdapter){					
		new Thread(){	
			int mRetryTimes=retryTimes;
			@Override
			public void run() {
				super.run();	
				Looper.prepare();     
				ActivityBase ab=new ActivityBase();
				String result = ab.connectRDB(getActivity(),"config.json", MyDatas.mainServerID);
				if(result!=null){
					try {							
						JSONObject jsonObject=new JSONObject(result);
						if(jsonObject!=null){
							MyDatas.needUpdateVersion=jsonObject.getString("needUpdateVersion");
							MyDatas.updatePkg=jsonObject.getString("pkg");
							MyDatas.updateMessage=jsonObject.getString("updateMessage");
							MyDatas.isShowAll=jsonObject.getString("isShowAll");
							MyDatas.isShowAD=jsonObject.getString("isShowAD");
							MyDatas.isShowOtherAD=jsonObject.getString("isShowOtherAD");
							Debug.v(MyDatas.needUpdateVersion+","+MyDatas.updatePkg+","+MyDatas.updateMessage+","+MyDatas.isShowAll+","+MyDatas.isShowAD+","+MyDatas.isShowOtherAD);
							// Runs only after every key above was read; a missing key throws first
							// and skips it.
							MyDatas.setNeed4Check(getActivity());							
						}
					} catch (Exception e) {
						e.printStackTrace();		
					}
				}				
				if(result==null && mRetryTimes<3){
					if(mRetryTimes<3){
						mRetryTimes++;
						syncTagsTask(mRetryTimes,aAdapter);
					}
				}else{
					if(result!=null){
						try {
							if(MyDatas.needUpdateAllViews){
								Debug.v("**synctags need update ALL");
								//start update data or views	
								if(aAdapter!=null){									
									myBaseViewHandler.setMsgUpdateAdapter(aAdapter);
								}
							}
							//version code
							PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0); 
							int versionCode = packageInfo.versionCode;
							if(Integer.parseInt(MyDatas.needUpdateVersion)>=versionCode){
								myBaseViewHandler.setMsgShowUpdateDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Looper.myLooper().quit();
				Looper.loop();   
			}
		}.start();
	}	

	/**
	 * Runs on a new thread and reads pageIndex when it runs, so startIndex is the first item of
	 * the page current at that moment. The ratings endpoint is used unless orderBy is "downloads".
	 * When success is "1", each entry's ratings are written to the local database by filename. The
	 * grid is not refreshed here.
	 */
	public void syncRemoteUpdateLoacalTask(final String aCategory){					
		new Thread(){	
			@Override
			public void run() {
				super.run();	
				Looper.prepare();     
				try{
					int startIndex=pageIndex*MyDatas.PERPAGE_SHOW_NUM;
					// The category goes into a URL query string, so it is URL-encoded as UTF-8
					// first.
					String encodedCategory=URLEncoder.encode(String.valueOf(aCategory), "UTF-8");
					String fileName="db_sync_ratings_remote.php?startIndex="+startIndex+"&category="+encodedCategory;
					if(orderBy=="downloads"){
						fileName="db_sync_downloads_remote.php?startIndex="+startIndex+"&category="+encodedCategory;
					}					
					ActivityBase ab=new ActivityBase();
					String result = ab.connectRDB(getActivity(),fileName, MyDatas.mainServerID);					
					Debug.v(String.valueOf(getClass())+":"+result);
					if(result!=null){						
						String success = (new JSONObject(result)).getString("success");				
						if (success.equals("1")) {
							
							MyDatabase mDB=new MyDatabase(getActivity());
							JSONArray jsonArray=new JSONObject(result).getJSONArray("wps");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject=jsonArray.getJSONObject(i);
								MyWP wps=new MyWP();								
								wps.filename=jsonObject.getString("filename");
								wps.ratings=jsonObject.getString("ratings");								
								mDB.updateAwpsRatings(wps);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}			
				Looper.myLooper().quit();
				Looper.loop();   
			}
		}.start();
		
	}
	/**
	 * Takes a favorite change sent back by the image activity. The returned position is
	 * page-relative and is only applied when it maps inside the current window. Only the in-memory
	 * item changes; the grid is not notified.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==ActivityBase.RESULT_CODE_SET_FAVORITE && requestCode==ActivityBase.REQUEST_CODE_TO_IMAGE && data!=null){
			int position=data.getIntExtra("position", -1);
			String favorite=data.getStringExtra("favorite");
			if(position!=-1 && imageBeginIndex+position>=0 && imageBeginIndex+position<imageEndIndex){
				MyWP myWP=myThumbsList.get(imageBeginIndex+position);
				if(myWP!=null){
					myWP.favorite=favorite;
				}
			}
		}
	}
	/**
	 * Shows only the current page: the count is the window size, and page positions map to batch
	 * indices by adding imageBeginIndex.
	 */
	protected class MyThumbsGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return imageEndIndex-imageBeginIndex;
		}
		@Override
		public Object getItem(int position) {
			int pos=imageBeginIndex+position;
			MyWP wps=null;
			// Positions outside the window return null, and getView then leaves that cell's image
			// unset.
			if(pos>=0&&pos<imageEndIndex){
				wps=myThumbsList.get(pos);
			}
			return wps;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses cells through a ViewHolder in the view tag; the thumb size from ActivityBase is
		 * applied once, when a cell is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;	
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.adapter_thumbs_grid, null);
				holder = new ViewHolder();
				holder.thumbView = (SimpleDraweeView) convertView.findViewById(R.id.thumb);

				ViewGroup.LayoutParams lp = holder.thumbView.getLayoutParams();
				lp.width = ActivityBase.thumbWidthPIX;
				lp.height = ActivityBase.thumbHeightPIX;
				holder.thumbView.setLayoutParams(lp);
				convertView.setTag(holder);
			}else{
		        holder = (ViewHolder) convertView.getTag();
			}
			if(holder!=null){
				MyWP wps=(MyWP)getItem(position);
				if(wps!=null){					
					// The thumbnail is fetched from the server by the item's filename with ".jpg"
					// appended.
					String mPath=wps.filename+".jpg";
					Debug.v("thumb:"+mPath);
					ActivityBase ab=new ActivityBase();
				
					ab.connectImageThumb(getActivity(), holder.thumbView, mPath, MyDatas.mainServerID);
				}

			}				
			
			return convertView;
		}
		protected class ViewHolder{
			SimpleDraweeView thumbView;
		}
	}
}
