/*
 * Manages a banner ad container and its two child layouts for one screen, and holds the ad IDs and
 * refresh timings. initViews, reached through initAllADs, finds the container and its children in
 * the given root view or else the activity, then collapses the container to 1x1 pixels.
 * setAdLayoutVisibility, showADLayout and hiddenADLayout later switch it between that size and a
 * 320x50 dp banner. MyADHandler posts delayed ad messages on the thread that created this object.
 */
package com.hd.factory.sp.car;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

public class MyADs {
	public static final String AMAZON_ID = "YOUR_AMAZON_APP_KEY";
	
	public static final String INMOBI_SDK_ID = "YOUR_INMOBI_ACCOUNT_ID";
	public static final String FACEBOOK_BANNER_ID = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
	public static final String FACEBOOK_FULLAD_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

	public static final String FACEBOOK_AD_ID_LATEST = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
	public static final String FACEBOOK_AD_ID_TOP = FACEBOOK_BANNER_ID;
	public static final String FACEBOOK_AD_ID_VIEW = FACEBOOK_BANNER_ID;
	public static final String FACEBOOK_AD_ID_IMAGE = FACEBOOK_BANNER_ID;
	
	/**
	 * 300000 ms is five minutes; the failed refresh below is 120000 ms, two minutes.
	 */
	public static final int FULL_AD_SUCCESS_REFRESH_TIME = 5*60*1000;
	public static final int FULL_AD_FAILED_FACEBOOK_REFRESH_TIME = 2*60*1000;
	
	private FrameLayout mAdLayout;
	private FrameLayout mAmazonLayout;
	private FrameLayout mFacebookLayout;

	private FrameLayout.LayoutParams normalLayoutParams;
	private FrameLayout.LayoutParams zeroLayoutParams;
	
	private String mFacebookBannerID = FACEBOOK_BANNER_ID;
	private boolean adSuccess = false;
	private boolean adINMOBISuccess = false;
	private boolean adFACEBOOKSuccess = false;
	private boolean adAMAZONSuccess = false;
	
	private View mRootView;
	private Activity mActivity;
	
	/**
	 * Handler's no-argument constructor binds to the creating thread's Looper, so this object must
	 * be built on a thread that has one, such as the main thread.
	 */
	MyADHandler myADHandler = new MyADHandler();
	
	class MyADHandler extends Handler {
		static final int MSG_SHOW_FACEBOOK_FULLAD = 0;
		static final int MSG_SHOW_AMAZON_AD = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SHOW_AMAZON_AD: {
				// Handling this message schedules another one 15 s later, so once started it
				// repeats until removeAmazonAd clears the pending message.
				setMsgShowAmazonAd();
			}
				break;

			default:
				break;
			}
		}

		public void setMsgShowFacebookFulladDelayed(int aDelayTime) {
			sendEmptyMessageDelayed(MSG_SHOW_FACEBOOK_FULLAD,
					aDelayTime);
		}
		
		public void setMsgShowAmazonAd() {
			sendEmptyMessageDelayed(MSG_SHOW_AMAZON_AD, 15000);
		}
		
		public void removeAmazonAd() {
			removeMessages(MSG_SHOW_AMAZON_AD);
		}
	}

	public MyADs(Activity aActivity) {
		mActivity = aActivity;
		mRootView = null;
	}
	
	public MyADs(Activity aActivity, View aRootView) {
		mActivity = aActivity;
		mRootView = aRootView;
	}
	
	public void setFacebookBannerId(String aFacebookBannerID) {
		mFacebookBannerID = aFacebookBannerID;
	}

	protected void initAllADs() {
		initViews();
	}
	
	protected void initViews() {
		int width = toPixelUnits(320);
		int height = toPixelUnits(50);
		normalLayoutParams = new FrameLayout.LayoutParams(width, height);
		// A 1x1 size hides the banner without removing it from the layout, so showing it again
		// only swaps layout params.
		zeroLayoutParams = new FrameLayout.LayoutParams(1, 1);

		if (mRootView != null) {
			mAdLayout = (FrameLayout)mRootView.findViewById(R.id.ad_layout);
			mAmazonLayout = (FrameLayout)mRootView.findViewById(R.id.amazonAdLayout);
			mFacebookLayout = (FrameLayout)mRootView.findViewById(R.id.facebookAdLayout);
		} else {
			mAdLayout = (FrameLayout)mActivity.findViewById(R.id.ad_layout);
			mAmazonLayout = (FrameLayout)mActivity.findViewById(R.id.amazonAdLayout);
			mFacebookLayout = (FrameLayout)mActivity.findViewById(R.id.facebookAdLayout);
		}

		mAdLayout.setLayoutParams(zeroLayoutParams);
	}
	
	protected void hiddenADLayout() {
		if (mAdLayout != null) {
			mAdLayout.setLayoutParams(zeroLayoutParams);
		}
	}

	protected void showADLayout() {
		if (mAdLayout != null) {
			mAdLayout.setLayoutParams(normalLayoutParams);
		}
	}
	
	public boolean isADSuccess() {
		return adSuccess;
	}
	
	//setting advertising
	protected void setAdLayoutVisibility() {
		// This method dereferences mAdLayout without a null check, so initViews has to have run
		// first.
		if (adSuccess) {
			mAdLayout.setLayoutParams(normalLayoutParams);
		}
		
		int intIsShowOtherID = Integer.parseInt(MyDatas.isShowOtherAD);
		switch (intIsShowOtherID) {
		case 0:
			// The child whose ad loaded comes to the front, with adFACEBOOKSuccess taking
			// precedence over adAMAZONSuccess; with neither, the container collapses back to 1x1.
			if (adFACEBOOKSuccess) {
				Debug.v("***MAIN SHOW Facebook:facebook");
				mAdLayout.bringChildToFront(mFacebookLayout);
			} else if (adAMAZONSuccess) {
				Debug.v("***MAIN SHOW Facebook:amazon");
				mAdLayout.bringChildToFront(mAmazonLayout);
			} else {
				Debug.v("***MAIN SHOW NOTHING>..........");
				mAdLayout.setLayoutParams(zeroLayoutParams);
			}
			break;
		default:
			if (adFACEBOOKSuccess) {
				Debug.v("***MAIN SHOW Facebook:facebook");
				mAdLayout.bringChildToFront(mFacebookLayout);
			} else if (adAMAZONSuccess) {
				Debug.v("***MAIN SHOW Facebook:amazon");
				mAdLayout.bringChildToFront(mAmazonLayout);
			} else {
				Debug.v("***MAIN SHOW NOTHING>..........");
				mAdLayout.setLayoutParams(zeroLayoutParams);
			}
			break;
		}
	}
	
	public void showFacebookFullAD(int aDelayedTime) {
		myADHandler.setMsgShowFacebookFulladDelayed(aDelayedTime);
	}

	public void destroyADs() {

	}
	
	/**
	 * Converts dp to pixels using the screen density, rounded: at density 2.0, 320 dp gives 640 px
	 * and 50 dp gives 100 px.
	 */
	private int toPixelUnits(int dipUnit) {
		float density = mActivity.getResources().getDisplayMetrics().density;
		return Math.round((float) dipUnit * density);
	}
}
