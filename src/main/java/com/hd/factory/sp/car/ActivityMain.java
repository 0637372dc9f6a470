/*
 * Runs the main screen: a navigation drawer with a category list and an auto-advancing banner,
 * plus a three-page fragment pager switched by a radio-button tab bar. onCreate sets the layout,
 * runs the base-class setup steps and fills the category titles, then builds the views and calls
 * syncRemoteDBTask. Picking a category writes the static FragmentBase.mCategoryName, resets all
 * three fragments and reloads the first one. The banner timer runs on its own thread and reaches
 * the views only through Handler messages posted to the main thread. The back key opens an exit
 * confirmation dialog instead of leaving directly.
 */
package com.hd.factory.sp.car;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ActivityMain extends ActivityBase {
	/**
	 * Static, so every instance shares it, and initCategoriesInfo replaces the whole array. The
	 * adapters read it on every call, so a new array shows up at the next notifyDataSetChanged.
	 */
	public static String[] categoryTitles = new String[] { "All","Abstract", "Aircraft", "Animal", "Anime","Architecture",
			"Car","Female", "Food", "Funny","Game","Holidays", "Love", "Male", "Music","Nature","Other", "Quote",
			"Religion", "Space", "Sport", "Weapon" };
	/**
	 * The list adapter indexes this by the same position as categoryTitles. Once set, it needs at
	 * least as many entries as categoryTitles.
	 */
	public static int[] categoryIcons = null; 

	DrawerLayout drawer;
	MyListView mCategoriesList;
	MyGridView mCategoriesGrid;
	MyGridView mVipCategoriesGrid;
	Toolbar mToolbar;
	public ScheduledExecutorService scheduledExecutorService;
	ViewPager mBannerViewPager;
	MyBannerViewPagerAdapter myBannerViewPagerAdapter = new MyBannerViewPagerAdapter();
	/**
	 * With one resource the banner has a single page, so BannerSlideTask always computes (0 + 1) %
	 * 1 = 0.
	 */
	int[] bannerImageIds = new int[] { 
			R.drawable.prmpt
	};
	/**
	 * initViews fills this with one view per entry of bannerImageIds, in the same order. The
	 * banner adapter adds and removes these exact objects.
	 */
	List<ImageView> bannerImageViews = new ArrayList<ImageView>();
	/**
	 * Banner page index, written by the timer thread and by onPageScrolled, and read on the main
	 * thread by MyActivityViewHandler.
	 */
	int currentItemId = 0;
	MyActivityViewHandler myActivityViewHandler = new MyActivityViewHandler();
	MyCategoriesGridAdapter myCategoriesGridAdapter = new MyCategoriesGridAdapter();
	MyCategoriesListAdapter myCategoriesListAdapter = new MyCategoriesListAdapter();
	MyVipCategoriesGridAdapter myVipCategoriesGridAdapter = new MyVipCategoriesGridAdapter();
	String[] vip_categoryTitles = new String[] { "ANIME", "SEXY GIRLS", "DESIGN", "SELF PHOTO", "CARTOON","GAME" };

	//fragments and tabs
	ViewPager mFragmentsViewPager;
	RadioGroup mTabsRadioGroup;
	RadioButton mTabNewRadioButton;
	RadioButton mTabHotRadioButton;
	RadioButton mTabBestRadioButton;
	FragmentViewPagerAdapter mFragmentViewPagerAdapter;
	/**
	 * This list and mFragmentTitleList are parallel: index i in one matches index i in the other.
	 * setupViewPager fills both once, as New, Hot, Best, which are pages 0, 1 and 2 for the tab
	 * listener.
	 */
	private final ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private final ArrayList<String> mFragmentTitleList = new ArrayList<String>();
	FragmentBase mFragmentNew;
	FragmentBase mFragmentHot;
	FragmentBase mFragmentBest;

	MyBaseViewHandler myBaseViewHandler = new MyBaseViewHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Must come before initViews, since every findViewById there looks up ids in this layout.
		setContentView(R.layout.activity_main);
		initApplicationData(this);
		initCategoriesInfo();
		initDBFile();
		initViews();
		syncRemoteDBTask();
	}

	public void initCategoriesInfo(){

		// Chooses one of three fixed title lists by comparing the folder string. A null or
		// unmatched value gets the third list, which has no Anime, Car or Game. "All" is always at
		// index 0.
		if(MyDatas.myDoneFolder !=null && MyDatas.myDoneFolder.equals("/DONE_PRE/")){
			categoryTitles = new String[] {"All", "Animal", "Architecture", "Food", "Holidays", "Love", "Nature",
		 "Space", "Quote","Weapon" };	
		}else if(MyDatas.myDoneFolder !=null && MyDatas.myDoneFolder.equals("/DONE/")){
			categoryTitles = new String[] { "All","Abstract", "Aircraft", "Animal", "Anime","Architecture",
			"Car","Female", "Food", "Funny","Game","Holidays", "Love", "Male", "Music","Nature","Other", "Quote",
			"Religion", "Space", "Sport", "Weapon"};	
		}else{
			categoryTitles = new String[] { "All","Abstract", "Aircraft", "Animal","Architecture",
			"Female", "Food", "Funny","Holidays", "Love", "Male", "Music","Nature","Other", "Quote",
			"Religion", "Space", "Sport", "Weapon"};
			}
		categoryIcons = new int[categoryTitles.length];
		for (int i = 0; i < categoryTitles.length; i++) {
			categoryIcons[i] = getResources().getIdentifier("category_" + categoryTitles[i].toLowerCase(), "drawable", getPackageName());
		}
	}
	/**
	 * Rebuilds the titles, then redraws only the drawer list. The grid adapters are not notified
	 * here.
	 */
	public void updateViewAfterSyncTags(){
		initCategoriesInfo();
		if(myCategoriesListAdapter != null){
			Debug.vsp("####update categories list adapter");
			myCategoriesListAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				mFragmentNew.searchTask(searchView, query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show icons in the overflow menu via reflection on the internal MenuBuilder
		if (menu != null) {
			// The internal menu class is matched by its simple name because it is not public API.
			// If the reflective call fails, the error is only logged and the menu still shows,
			// without overflow icons.
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				}
				catch (Exception e) {
					Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		// Opens favorites, then still falls through to the superclass, whose result is returned.
		case R.id.action_favorite: {
			gotoMyFavoriteActivity(mToolbar);
			break;
		}
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	protected void gotoMyFavoriteActivity(View aFavoriteView) {
		Intent intent = new Intent(ActivityMain.this, ActivityFavorite.class);
		startActivity(intent);
	}

	protected void reloadCategory(String aCategoryName) {
		// The static name is set first, so it is what reloadCategory receives below and what any
		// later fragment creation reads.
		FragmentBase.mCategoryName = aCategoryName;
		// Checking New fires the tab listener only when another tab was checked; after a swipe New
		// is still checked, so the pager is moved to page 0 here as well.
		mTabNewRadioButton.setChecked(true);
		mFragmentsViewPager.setCurrentItem(0);
		mFragmentNew.setIsAdInit(false);
		mFragmentNew.setIsFragmentShowed(false);
		mFragmentNew.reloadCategory(FragmentBase.mCategoryName);
		// Hot and Best load when they are next shown; their page and page count are cleared so
		// that they start again from the first page of the new category.
		mFragmentHot.setIsAdInit(false);
		mFragmentHot.setIsFragmentShowed(false);
		mFragmentHot.pageIndex = 0;
		mFragmentHot.totalPages = 0;
		mFragmentBest.setIsAdInit(false);
		mFragmentBest.setIsFragmentShowed(false);
		mFragmentBest.pageIndex = 0;
		mFragmentBest.totalPages = 0;
	}

	protected void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setTitle("");
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer,mToolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);


		// Draws the toolbar toggle icon to match the drawer's current state. Only mDrawerListener
		// is registered with the drawer.
		toggle.syncState();
		drawer.addDrawerListener(mDrawerListener);

		mBannerViewPager = (ViewPager) findViewById(R.id.vp);

		for (int i = 0; i < bannerImageIds.length; i++){
			ImageView iv = new ImageView(this);
			iv.setBackgroundResource(bannerImageIds[i]);
			bannerImageViews.add(iv);
		}

		mBannerViewPager.setAdapter(myBannerViewPagerAdapter);

		mBannerViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent layouts from taking over the gesture, so horizontal swipes on the
				// banner stay with the pager. Returning false lets the pager still handle the
				// touch itself.
				mBannerViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		mBannerViewPager.addOnPageChangeListener(mOnPageChangeListener);

		mCategoriesList = (MyListView) findViewById(R.id.categories_list);
		mCategoriesList.setAdapter(myCategoriesListAdapter);
		mCategoriesList.setOnItemClickListener(myGategoryOnItemClickListener);
		mCategoriesList.setFocusable(false);

		mFragmentsViewPager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of 2 keeps both neighbours of any page alive, so all three fragments stay
		// created.
		mFragmentsViewPager.setOffscreenPageLimit(2);
		setupViewPager(mFragmentsViewPager);

		mTabNewRadioButton = (RadioButton) findViewById(R.id.tab_new);
		mTabHotRadioButton  = (RadioButton) findViewById(R.id.tab_hot);
		mTabBestRadioButton = (RadioButton) findViewById(R.id.tab_best);
		mTabsRadioGroup = (RadioGroup) findViewById(R.id.tab_radioGroup);
		mTabsRadioGroup.setFocusable(false);
		mTabsRadioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each tab id to a page index that matches the order used in setupViewPager.
				// Unknown ids are ignored.
				switch (checkedId) {
				case R.id.tab_best:
					if (mFragmentsViewPager != null) {
						mFragmentsViewPager.setCurrentItem(2);
					}

					break;
				case R.id.tab_hot:
					if (mFragmentsViewPager != null) {
						mFragmentsViewPager.setCurrentItem(1);
					}
					break;
				case R.id.tab_new:
					if (mFragmentsViewPager != null) {
						mFragmentsViewPager.setCurrentItem(0);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void setupViewPager(ViewPager viewPager) {
		// All three fragments are created with whatever category name is static at this moment.
		mFragmentNew = FragmentNew.newInstance(FragmentBase.mCategoryName);
		mFragmentList.add(mFragmentNew);
		mFragmentTitleList.add(getString(R.string.tab_new));

		mFragmentHot = FragmentHot.newInstance(FragmentBase.mCategoryName);
		mFragmentList.add(mFragmentHot);
		mFragmentTitleList.add(getString(R.string.tab_hot));

		mFragmentBest = FragmentBest.newInstance(FragmentBase.mCategoryName);
		mFragmentList.add(mFragmentBest);
		mFragmentTitleList.add(getString(R.string.tab_best));

		mFragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mFragmentViewPagerAdapter);
	}

	class FragmentViewPagerAdapter extends FragmentStatePagerAdapter {
		public FragmentViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}
		@Override
		public Fragment getItem(int position) {
			// Returns the fragments already held in mFragmentList rather than creating new ones.
			return mFragmentList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed, so on notifyDataSetChanged the pager destroys and
			// recreates its pages instead of keeping them.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {

		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		// The banner timer runs only while the drawer is open.
		@Override
		public void onDrawerOpened(View drawerView) {
			Debug.v("onDrawOpened");
			startPlayBanner();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			Debug.v("onDrawClosed");
			stopPlayBanner();
		}
	};

	private void startPlayBanner() {
		// A new executor is created on every open. The first slide comes 4 seconds later, then one
		// every 4 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new BannerSlideTask(), 4, 4, TimeUnit.SECONDS);
	}

	private void stopPlayBanner() {
		if (scheduledExecutorService != null) {
			// Stops further runs. The null check covers onStop before the drawer has ever opened.
			// Calling shutdown again on a stopped executor has no extra effect.
			scheduledExecutorService.shutdown();
		}
	}

	protected class BannerSlideTask implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread, so it only advances the index and posts a message; the
			// views themselves are changed on the main thread.
			synchronized (mBannerViewPager) {
				currentItemId = (currentItemId + 1) % bannerImageIds.length;
				myActivityViewHandler.setMsgViewpagerChange();
			}
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity, which is the main thread.
	 */
	protected class MyActivityViewHandler extends Handler {
		protected static final int MSG_VIEWPAGER_CHANGE = 1;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_VIEWPAGER_CHANGE: {
				// Moves the banner to the latest index set by the timer or by a scroll.
				mBannerViewPager.setCurrentItem(currentItemId);
				break;
			}
			default:
				break;
			}
		}
		public void setMsgViewpagerChange() {
			sendEmptyMessage(MSG_VIEWPAGER_CHANGE);
		}
	}

	protected class MyCategoriesGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryTitles.length;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null. getView then leaves the old text in a recycled
			// view.
			return (position >= 0 && position < categoryTitles.length) ? categoryTitles[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Inflates only when there is no view to recycle, and caches the TextView in a tag
			// holder. Recycled views reuse that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityMain.this).inflate(R.layout.adapter_categories_grid, null);
				viewHolder = new ViewHolder();
				viewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.grid_category_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder != null) {
				String categoryTitle = (String) getItem(position);
				if (categoryTitle != null) {
					viewHolder.categoryTitle.setText(categoryTitle);
				}
			}

			return convertView;
		}

		protected class ViewHolder {
			TextView categoryTitle;
		}

	}

	protected class MyCategoriesListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return categoryTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return (position >= 0 && position < categoryTitles.length) ? categoryTitles[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityMain.this).inflate(R.layout.adapter_categories_list, null);
				viewHolder = new ViewHolder();
				viewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.list_category_name);
				viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.list_category_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder != null) {
				String categoryTitle = (String) getItem(position);
				// Read for every bound row. categoryIcons must be non-null and at least as long as
				// categoryTitles here.
				int resID = categoryIcons[position];
				
				if (categoryTitle != null) {
					viewHolder.categoryTitle.setText(categoryTitle);
					viewHolder.categoryIcon.setImageResource(resID); 
				}
			}

			return convertView;
		}

		protected class ViewHolder {
			TextView categoryTitle;
			ImageView categoryIcon;
		}
	}

	protected class MyVipCategoriesGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vip_categoryTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return (position >= 0 && position < vip_categoryTitles.length) ? vip_categoryTitles[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(ActivityMain.this).inflate(R.layout.adapter_categories_grid, null);
				viewHolder = new ViewHolder();
				viewHolder.categoryTitle = (TextView) convertView.findViewById(R.id.grid_category_name);
				// The VIP text colour is set only at inflate time. Recycled views keep it because
				// they come from this same adapter.
				viewHolder.categoryTitle.setTextColor(getResources().getColor(R.color.color_vip_text));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder != null) {
				String categoryTitle = (String) getItem(position);
				if (categoryTitle != null) {
					viewHolder.categoryTitle.setText(categoryTitle);
				}
			}

			return convertView;
		}

		protected class ViewHolder {
			TextView categoryTitle;
		}
	}

	AdapterView.OnItemClickListener myGategoryOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Gets the title from the adapter. A null title is skipped, and the drawer is closed
			// only if it is visible.
			String categoryName = (String) parent.getItemAtPosition(position);

			if (categoryName != null) {
				reloadCategory(categoryName);
				if(drawer != null && drawer.isDrawerVisible(Gravity.START)){
					drawer.closeDrawer(Gravity.START);
				}
			}
		}

	};

	protected class MyBannerViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Equals bannerImageIds.length once initViews has run.
			return bannerImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(bannerImageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the view and returns that same view, so the identity check in isViewFromObject
			// matches it.
			container.addView(bannerImageViews.get(position));
			return bannerImageViews.get(position);
		}
	}

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		// A drag (state 1) sets this flag to false and settling (state 2) sets it back to true. At
		// idle (state 0) the wrap-around runs only if a drag ended without settling, as when the
		// user pulls past an edge page. With one page, the current item 0 equals count - 1 = 0, so
		// the first branch sets page 0.
		boolean isAutoPlay = true;
		@Override
		public void onPageScrollStateChanged(int state) {

			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				Debug.v("1");
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				Debug.v("2");
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				// 当前为最后一张，此时从右向左滑，则切换到第一张
				Debug.v("0,isAutoplay"+!isAutoPlay+"current:" + mBannerViewPager.getCurrentItem()+",max:"+(mBannerViewPager.getAdapter().getCount()-1));
				if (mBannerViewPager.getCurrentItem() == mBannerViewPager.getAdapter().getCount() -1 && !isAutoPlay) {
					mBannerViewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (mBannerViewPager.getCurrentItem() ==0 && !isAutoPlay) {
					mBannerViewPager.setCurrentItem(mBannerViewPager.getAdapter().getCount() - 1);
				}

				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Keeps the auto-slide index in step with the page the user scrolled to, so the timer
			// continues from there.
			currentItemId = position;
		}

		@Override
		public void onPageSelected(int position) {
		}
	};
	
	protected void gotoSearchResultActivity(View aSearchView, ArrayList<String> aKeywords ,int aResultCount){
		ActivityOptionsCompat optionsCompat = 
				ActivityOptionsCompat.makeScaleUpAnimation(aSearchView,aSearchView.getWidth()/2,aSearchView.getHeight()/2,0,0);
		Intent intent = new Intent(ActivityMain.this, ActivitySearch.class);
		// The extra keys come from string resources, so ActivitySearch has to read them with the
		// same resource strings.
		intent.putStringArrayListExtra(getString(R.string.search_keywords_array), aKeywords);
		intent.putExtra(getString(R.string.search_result_counts), aResultCount);
		ActivityCompat.startActivity(ActivityMain.this, intent, optionsCompat.toBundle());
	}
	
	/**
	 * Each setter stores its payload in a field and then posts an empty message. A second call
	 * before handling overwrites the fields, so the messages carry only the latest values.
	 */
	protected class MyBaseViewHandler extends Handler{
		protected static final int MSG_UPDATE_VIEWS = 1;
		protected static final int MSG_GOTO_SEARCH_RESULT = 2;
		protected static final int MSG_SHOW_TOAST = 3;
		protected static final int MSG_SHOW_EXIT_DIALOG = 4;
		
		String mToastMsg;
		ArrayList<String> mKeywords;
		int mResultCounts;
		View mSearchView;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GOTO_SEARCH_RESULT:{
				gotoSearchResultActivity(mSearchView, mKeywords, mResultCounts);
				break;
			}
			case MSG_SHOW_TOAST:{
				Toast.makeText(ActivityMain.this, mToastMsg, Toast.LENGTH_LONG).show();
				break;
			}
			case MSG_SHOW_EXIT_DIALOG:{
				// 退出
				new AlertDialog.Builder(ActivityMain.this)
						.setTitle(getString(R.string.dialog_exit_title))
						.setMessage(getString(R.string.dialog_exit_message))
						.setPositiveButton(getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Ends the whole process, not just this activity.
								System.exit(0);
							}
						}).setNegativeButton(getString(R.string.dialog_cancel_button), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				break;
			}
			default:
				break;
			}
		}
		public void setMsgGotoSearchResult(View aSearchView, ArrayList<String> aKeywords ,int aResultCount){
			mKeywords = aKeywords;
			mResultCounts = aResultCount;
			mSearchView = aSearchView;
			sendEmptyMessage(MSG_GOTO_SEARCH_RESULT);
		}
		public void setMsgShowToast(String aToastMsg){
			mToastMsg = aToastMsg;
			sendEmptyMessage(MSG_SHOW_TOAST);
		}
		public void setMsgShowExitDialog(){
			sendEmptyMessage(MSG_SHOW_EXIT_DIALOG);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is consumed: the method returns true below, so the default back
			// handling does not run. It only posts the exit dialog.
			myBaseViewHandler.setMsgShowExitDialog();
			break;
			// 其余按键将事件向下传递
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the banner timer when the activity leaves the screen, because the drawer-close
		// callback may not fire then.
		stopPlayBanner();
	}
}
