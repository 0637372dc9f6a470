/*
 * Shared base for the app's activities. It loads a native library whose methods fetch remote data
 * and set images, measures the screen to size thumbnails and the zoom of large images, and runs
 * background tasks against the remote database. Sizes, the ad flag and settings are static, so
 * every subclass sees whatever the last measuring activity computed. initApplicationData should
 * run before the remote tasks, since it sets MyDatas.mainServerID, which they pass to connectRDB.
 * Lifecycle overrides add a one-time full-screen ad and Umeng session reporting.
 */
package com.hd.factory.sp.car;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBase extends AppCompatActivity {
    /**
     * These defaults hold only until getScreenInfo overwrites them with the real display size.
     */
    public static int screenWidthPIX = 320;//屏幕宽度的像素数
    public static int screenHeightPIX = 480;//屏幕高度的像素数
    public static int thumbWidthPIX = 160;//缩略图宽度默认是屏幕像素数1/2
    public static int thumbHeightPIX = 120;//缩略图高度默认是屏幕像素数1/4

    public static int bigDefaultWidthPIX = 1280;//假定大图的默认宽度1280个像素
    public static int bigDefaultHeightPIX = 1000;//假定大图的默认高度1000个像素
    public static float bigScale = 1;//viewpager显示的大图需要缩放的比例，就是1280*1000的大图和实际要显示图片的像素数比值

    /**
     * 是否开启程式时候已经显示过全屏facebook的广告
     */
    public static boolean fullFacebookADHasShowed = false;
    public static final int REQUEST_CODE_TO_IMAGE = 1;//请来到图片显示界面requestcode
    public static final int RESULT_CODE_SET_FAVORITE = 2;//返回到图片显示界面的resultcode

    //加载图片引擎
    static {
        // loadLibrary throws if the library is missing, so the class fails to initialize before
        // any native method below can be called.
        System.loadLibrary("test");
    }

    public native String iyp(Context ctx, String filename, int mainServerID);
    public native String connectRDB(Context ctx, String filename, int mainServerID);
    public native String connectImageThumb(Context ctx, SimpleDraweeView iv, String url, int totalImgNum);//单纯设置缩略图
    public native String connectImageBig(Context ctx, PhotoDraweeView iv, String url, int totalImgNum);//设置大图
    public native String connectAppsJson(Context ctx, String filename);
    public native String connectImageAppIcon(Context ctx, SimpleDraweeView iv, String url);//设置应用图标
    /**
     * 获取屏幕信息
     */
    void getScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidthPIX = dm.widthPixels;
        screenHeightPIX = dm.heightPixels;

        // 145 dp are reserved; at density 2.0 that is 290 px, so a 1280 px tall screen gives
        // thumbnails (1280 - 290) / 4 = 247 px high.
        int thumbSpaceHeightPIX = dip2px(ActivityBase.this, 45 + 50 + 50);//缩略图父容器除去缩略图需要预留的像素数
        thumbWidthPIX = (int) (screenWidthPIX / 2.0f);//real thumbImageWidth
        thumbHeightPIX = (int) ((screenHeightPIX - thumbSpaceHeightPIX) / 4.0f);//real thumbImageHeight

        // A ratio of at least 1 means the default big image is at least as large as the screen in
        // that direction.
        float xScale = (float) bigDefaultWidthPIX / (float) screenWidthPIX;//比较屏幕和默认大图宽度之间的大小关系
        float yScale = (float) bigDefaultHeightPIX / (float) screenHeightPIX;//比较屏幕和默认大图高之间的大小关系

        // Both ratios at least 1: for a 640x800 screen x is 2.0 and y is 1.25, so bigScale = 2.0 -
        // (1.25 - 1) = 1.75.
        if (xScale >= 1 && yScale >= 1) {//如果屏幕宽高像素都不大于1280*1000
            if (xScale > yScale) {
                bigScale = xScale - (yScale - 1);//比较两个比例
            } else {
                bigScale = yScale - (xScale - 1);
            }
        } else if (xScale < 1 && yScale < 1) {
            // Both ratios below 1: the inverse of the smaller ratio; for 1440x2560, y is about
            // 0.39 and bigScale is about 2.56.
            if (xScale < yScale) {
                bigScale = 1 / xScale;
            } else {
                bigScale = 1 / yScale;
            }
        } else {
            // Mixed case: for 720x1280, x is about 1.78 and y is 0.78125, so bigScale = 1 /
            // 0.78125 + 1.78, about 3.06.
            if (xScale < yScale) {
                bigScale = (1 / xScale) + yScale;
            } else {
                bigScale = (1 / yScale) + xScale;
            }
        }
        Debug.v("screenWidth:" + screenWidthPIX + ",screenHeight:" + screenHeightPIX);
        Debug.v("scaleX:" + xScale + ",scaleY:" + yScale);
        // A fixed 0.1 margin is added after every branch, so 1.75 becomes 1.85.
        bigScale = bigScale + 0.1f;
        Debug.v("bigscale" + bigScale);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 145 dp at
        // density 1.5 is 217.5 and becomes 218.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is static, so the ad is requested at most once per process across all
        // subclasses; it is set before the call, so a later onStart never retries even if showing
        // fails.
        if (!fullFacebookADHasShowed) {
            fullFacebookADHasShowed = true;
            new MyADs(ActivityBase.this).showFacebookFullAD(60000);
        }
    }

    public void syncRemoteDBTask() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    MyDatabase mDB = new MyDatabase(ActivityBase.this);
                    // The local top id goes to the server as the topid parameter.
                    int _id = mDB.getTopID();
                    String filename = "db_sync_new_remote.php?topid=" + _id;
                    String result = connectRDB(ActivityBase.this, filename, MyDatas.mainServerID);
                    Debug.v("result+" + result);
                    // Rows are read only when the response parses as JSON and its "success" field
                    // is exactly "1"; a null or other response does nothing.
                    if (result != null && new JSONObject(result).getString("success").equals("1")) {
                        JSONArray jArray = new JSONObject(result).getJSONArray("wps");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            MyWP aWp = new MyWP();
                            aWp._id = obj.getInt("_id");
                            aWp.filename = obj.getString("filename");
                            aWp.title = obj.getString("title");
                            aWp.downloads = obj.getString("downloads");
                            aWp.ratings = obj.getString("ratings");
                            aWp.category = obj.getString("category");
                            Debug.v("_id" + aWp._id + ",_Filename" + aWp.filename);
                            // Each row is stored as soon as it is parsed, so an exception on a
                            // later row leaves earlier rows saved; the catch only prints the
                            // trace.
                            mDB.addWps(aWp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void setRemoteDownloadsTask(final String filename) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs on its own thread and only logs the result; filename is appended to the
                // query as given.
                String filenameFijo = "db_set_downloads.php?filename=" + filename;
                String result4setDownloads = connectRDB(ActivityBase.this, filenameFijo, MyDatas.mainServerID);
                Debug.v("Set Downloads Result:" + result4setDownloads);
            }
        }.start();
    }

    public void setRemoteFavoriteTask(final String filename) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Same pattern as setRemoteDownloadsTask, against the favorite endpoint.
                String filenameFijo = "db_set_favorite.php?filename=" + filename;
                String result4setFav = connectRDB(ActivityBase.this, filenameFijo, MyDatas.mainServerID);
                Debug.v("Set Fav Result:" + result4setFav);
            }
        }.start();
    }

    /**
     * 启动的时候初始化应用数据和目录
     */
    public void initApplicationData(Context ctx) {
        getScreenInfo();
        MySharedPreferences mPreference = new MySharedPreferences(this);
        MyDatas.isShowAD4Check = mPreference.isShowAD4Check();
        MyDatas.isShowWPS4Check = mPreference.isShowWPSs4Check();
        MyDatas.isShowWPS4USCheck = mPreference.isShowWPSs4Check4USCountry();
        MyDatas.setDoneFolder();
        //设置主服务器
        MyDatas.mainServerID = mPreference.getMainServerID();
        if (MyDatas.mainServerID == 0) {//如果是0，就说明以前从未访问过，那就设置主服务器id为1-->2
            // nextInt(2) yields 0 or 1, so the id becomes 1 or 2; saving it keeps the same server
            // on later launches.
            MyDatas.mainServerID = new Random().nextInt(2) + 1;
            mPreference.setMainServer(MyDatas.mainServerID);
        }
    }

    /**
     * 检查文件完整性
     */
    protected void initDBFile() {
        MyDatabase myDatabase = new MyDatabase(ActivityBase.this);
        myDatabase.readDBFile(true);
        // The database is opened only for this check and closed right after.
        myDatabase.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v("***IM IN PAUSE");
        // The Umeng pause and resume calls are paired here so every subclass reports its session
        // without its own code.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v("***IM IN RESUME");
        MobclickAgent.onResume(this);
    }
}
