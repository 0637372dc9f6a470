package com.hd.factory.sp.car;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyDatas {
    public static final String RENEW_DATE = "2018-5-31 17:30:00";
    public static final int FORCE_NOT_4CHECK = 1;
    public static final int FORCE_4CHECK = -1;
    public static final int DEFAULT = 0;
    public static final int FORCE_4US_CHECK = -2;
    public static boolean QUERY_DB_BY_ICHECK = true;
    public static String myDoneFolder = MyDatas.DONE_4US_FOLDER;
    /**
     * ********以下为检查所在国家************
     */
    public static boolean in4usCountry = true;
    public static boolean isShowWPS4Check = true;
    public static boolean isShowWPS4USCheck = true;
    public static boolean isShowAD4Check =true;
    public static boolean isShow4CheckDefault = true;
    /**
     * ********以下为服务器信息************
     */
    public static String isShowAll = "0";
    public static String isShowAD = "0";
    public static String isShowOtherAD = "0";
    public static String needUpdateVersion ="0";
    public static String updatePkg = "";
    public static String updateMessage = "";
    public static int mainServerID = 0;

    public static boolean needUpdateAllViews = false;

    public static String inputStream2String(InputStream is) {
        String result = null;
        try {
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder data = new StringBuilder();
            String str = "";
            while ((str = bufferReader.readLine()) != null) {
                data.append(str);
            }
            result = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setNeed4Check(Context context) {
        try {
            MySharedPreferences mPreferences = new MySharedPreferences(context);
            in4usCountry=false;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryName = tm.getSimCountryIso().toUpperCase().trim();
            if (countryName == null || countryName.equals("US") || countryName.equals("SG")||countryName.equals("CN")||countryName.equals("")) {
                in4usCountry = true;
            }

            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dataFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            String currentDateStr = dataFormat.format(new Date());
            Date renewDate = dataFormat.parse(MyDatas.RENEW_DATE);
            Date currentDate = dataFormat.parse(currentDateStr);

/******************根据更新时间与首次启动时间计算时间差 *************************/
            Long currentTime = currentDate.getTime();
            Long renewTime = renewDate.getTime();
            if (mPreferences.getFirstTimeOpenThisApp() <= 0) {
                mPreferences.saveFirstTimeOpenThisApp(currentTime);
            }
            Long firstOpenTime = mPreferences.getFirstTimeOpenThisApp();

            Long spaceRenewTime = currentTime - renewTime;
            Long spaceOpenTime = currentTime - firstOpenTime;
            /*** 得出时间差需要达到的小时数 ***/
            float spaceRenewHour = spaceRenewTime / (1000 * 60 * 60f);
            float spaceOpenHour = spaceOpenTime / (1000 * 60 * 60f);

            int intIsShowAll = Integer.parseInt(MyDatas.isShowAll);
            int intIsShowAd = Integer.parseInt(MyDatas.isShowAD);
            Debug.v("**** S ALL" + intIsShowAll + ",S AD:" + intIsShowAd);

            switch (intIsShowAll) {
                case FORCE_4US_CHECK:
                    isShowWPS4Check = false;
                    isShowWPS4USCheck = false;
                    if (in4usCountry && spaceOpenHour < WAIT_AD4CHECK_HOUR) {
                        isShowWPS4USCheck = true;
                    }
                    break;
                case FORCE_NOT_4CHECK:
                    isShowWPS4Check = false;
                    isShowWPS4USCheck = false;
                    break;
                case FORCE_4CHECK:
                    isShowWPS4Check = true;
                    isShowWPS4USCheck = true;
                    break;
                default:
                    /*** isEmulator为测试用 ***/
                    if (isEmulator(context)) {
                        isShowWPS4Check = true;
                        isShowWPS4USCheck = true;
                        break;
                    }
                    /*** 默认即为不显示WPS  ***/
                    isShowWPS4Check = false;
                    isShowWPS4USCheck = false;

                    /***
                     * 若时间低于wait的小时则为显示
                     */
                    if (spaceRenewHour < WAIT_WPS4CHECK_HOUR) {
                        isShowWPS4Check = true;
                        isShowWPS4USCheck = true;
                        break;
                    }
                    /** 直到升级或安装的4小时才开始切换
                     * A：预览 B：US
                     * 只有国外设备会进入US Check
                     */
                    if (in4usCountry && spaceOpenHour < WAIT_WPS4CHECK_HOUR) {
                        isShowWPS4Check = false;
                        isShowWPS4USCheck = true;
                    }

                    break;
            }
            switch (intIsShowAd) {
                case FORCE_4US_CHECK:
                    isShowAD4Check = false;
                    if (in4usCountry) {
                        isShowAD4Check = true;
                    }
                    break;
                case FORCE_NOT_4CHECK:
                    isShowAD4Check = false;
                    break;
                case FORCE_4CHECK:
                    isShowAD4Check = true;
                    break;
                default:
                    if (isEmulator(context)) {
                        isShowAD4Check = true;
                        break;
                    }

                    /**
                     * 第二天/非US版本 开启不开启广告
                     */
                    if (in4usCountry) {
                        isShowAD4Check = false;
                        if (spaceOpenHour < WAIT_AD4CHECK_HOUR) {
                            isShowAD4Check = true;
                        }
                    } else {
                        isShowAD4Check = false;
                    }
                    break;
            }

            setDoneFolder();
            mPreferences.setShowAD4Check(isShowAD4Check);
            mPreferences.setShowWPSs4Check(isShowWPS4Check);
            mPreferences.setShowWPSs4Check4USCountry(isShowWPS4USCheck);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDoneFolder() {
        if (isShowWPS4Check) {
            myDoneFolder = DONE_PRE_FOLDER;
        } else if (isShowWPS4USCheck) {
            myDoneFolder = DONE_4US_FOLDER;
        } else {
            myDoneFolder = DONE_FOLDER;
        }
        Debug.v("DONE_FOLDER:" + myDoneFolder);
    }

    public static final String SERIES_NUMBER = "";
    public static final String DONE_PRE_FOLDER = "/DONE_PRE/";
    public static final String DONE_FOLDER = "/DONE/";
    public static final String DONE_4US_FOLDER = "/DONE_4US/";
    public static final int WAIT_WPS4CHECK_HOUR=4;  //小时,4小时切换
    public static final int WAIT_AD4CHECK_HOUR=24;

    public static final int EVERYTIME_GET_DB_NUM = 128;
    public static final int PERPAGE_SHOW_NUM = 8;

    public static boolean isEmulator(Context context) {
        return false;
    }
}
