/*
 * Builds device and location details for request parameters. getGpsInfo packs a query-string
 * fragment from getStatisticsInfo (which joins getDeviceInfo and the app version) with the
 * URL-encoded cityName and the coordinates that callers set on an instance first. Static helpers
 * read the default display's pixel size through the application context.
 */
package com.fenviTec.houseLoanAgent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.fenviTec.houseLoanAgent.bean.GpsInfo;
import com.fenviTec.houseLoanAgent.globle.HouseLoanApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 设备工具
 */
public class DevicesUtils {
	/**
	 * These default to 0.0 until a caller assigns them, and only getGpsInfo reads them.
	 */
	public double latitude;//纬度
	public double longitude;//经度
	public String cityName="";//城市名称

    private static final int REQUEST_READ_PHONE_PERMISSION = 102;


	/**
	 * 设备信息+版本
     */
	private String getStatisticsInfo(Activity ac) {
		// getDeviceInfo supplies its own "&uuid=..." pairs, so the result reads like
		// "&osInfo=Android&uuid=X&model=Y&osVersion=28&appVersion=1.2".
		return "&osInfo=Android"+getDeviceInfo(ac)+"&appVersion="+getCurrentAppVersionName(ac);
	}

	/**
	 * 设备信息
     */
	private String getDeviceInfo(Activity ac) {
		StringBuffer sb = new StringBuffer();
		TelephonyManager tm = (TelephonyManager) HouseLoanApplication.mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		sb.append("&uuid=");
		 // Without READ_PHONE_STATE the identifier comes from UUIDUtils.getid instead of
		 // TelephonyManager.getDeviceId, which requires that permission.
		 if (ContextCompat.checkSelfPermission(HouseLoanApplication.mContext,"android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {

			 sb.append(UUIDUtils.getid(ac));
		 } else {
			 sb.append(tm.getDeviceId());
		 }

		sb.append("&model=");
		// The model is URI-encoded because it may hold spaces or reserved characters, e.g. "Pixel
		// 3" becomes "Pixel%203".
		sb.append(android.net.Uri.encode(android.os.Build.MODEL));
		sb.append("&osVersion=");
		sb.append(android.os.Build.VERSION.SDK_INT);
		return sb.toString();
	}

	/**
	 * 获取当前App版本
	 */
	private String getCurrentAppVersionName(Activity ac) {
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = HouseLoanApplication.mContext.getPackageManager()
					.getPackageInfo(
							HouseLoanApplication.mContext.getPackageName(), 0);
			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves versionName empty, so appVersion is sent with no value.
			Log.e("error", e.toString());
		}
		return versionName;
	}

	public GpsInfo getGpsInfo(Activity ac){
		GpsInfo gpsInfo = new GpsInfo();
		gpsInfo.statisticsInfo = getStatisticsInfo(ac);
		try {
			gpsInfo.position = URLEncoder.encode(cityName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Joined as longitude-latitude, e.g. 116.4 and 39.9 give "116.4-39.9".
		gpsInfo.gpsInfo = longitude+"-"+latitude;
		gpsInfo.deviceName = "";
		return gpsInfo;
	}

	/**
     * 获取设备屏幕宽度
     */
    public static int getScreenWidth() {
        WindowManager manager = (WindowManager) HouseLoanApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width;
        // Display.getSize only exists from API 13, so older devices use getWidth.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
            width = display.getWidth();  // deprecated
        else {
            Point point = new Point();
            display.getSize(point);
            width = point.x;
        }
        return width;
    }

    /**
     * 获取设备屏幕高度
     */
    public static int getScreenHeight() {
        WindowManager manager = (WindowManager) HouseLoanApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int height;
        // This uses the same API-level split as getScreenWidth.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
            height = display.getHeight();  // deprecated
        else {
            Point point = new Point();
            display.getSize(point);
            height = point.y;
        }
        return height;
    }

}
