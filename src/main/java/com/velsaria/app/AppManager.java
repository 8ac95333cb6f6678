/*
 * Process-wide singleton holding state that activities share: location and address parts, device
 * identifiers read at startup, the IWXAPI and Tencent SDK objects, a bitmap, and other values kept
 * through plain getters and setters. It also keeps a stack of activities registered by
 * addActivity, which finishActivity, finishAllActivity and AppExit then close, so at least one
 * activity must be added before those are called.
 */
package com.velsaria.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.velsaria.app.ui.Location;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.Stack;

public class AppManager {

	private static AppManager instance;
	/**
	 * Static and shared by every caller; stays null until the first addActivity call creates it.
	 */
	private static Stack<Activity> activityStack;
	public Location location;
	public IWXAPI api;
	public Tencent mTencent ;

	private Bitmap bitmap;

	public String getStrLBData() {
		return strLBData;
	}

	public void setStrLBData(String strLBData) {
		this.strLBData = strLBData;
	}

	private String strFullAddress = "FullAddress";
	/**
	 * Coordinates start at -1 until SetLat and SetLng store a value; the string fields below
	 * likewise start as fixed placeholder text, and strTime as "0".
	 */
	private double lat = -1;
	private double lng = -1;
	private String strProvince = "Provice";
	private String strCity = "City";
	private String strDistrict = "District";
	private String strTime = "0";
	private String strUSBCodeData = null;
	private String strLBData;//灵巴返回数据
	private int LightCountNum = 0;
	private float LightCountData = 0;
	private float LightData = -1;
	private float curLightData = -1;


	private String strImei;
	private String strImel;
	private String strImsi;

	private static final String strWXAppID = "YOUR_WX_APP_ID";
	private static final String QQAPP_ID = "YOUR_QQ_APP_ID";

	public int getLightCountNum() {
		return LightCountNum;
	}

	public void setLightCountNum(int lightCountNum) {
		LightCountNum = lightCountNum;
	}

	public float getLightCountData() {
		return LightCountData;
	}

	public void setLightCountData(float lightCountData) {
		LightCountData = lightCountData;
	}

	public String getStrwxappid() {
		return strWXAppID;
	}

	public static String getQqappId() {
		return QQAPP_ID;
	}

	public String getStrImel() {
		return strImel;
	}

	public void setStrImel(String strImel) {
		this.strImel = strImel;
	}

	public String getStrImei() {
		return strImei;
	}

	public void setStrImei(String strImei) {
		this.strImei = strImei;
	}

	public String getStrImsi() {
		return strImsi;
	}

	public void setStrImsi(String strImsi) {
		this.strImsi = strImsi;
	}

	public float getLightData() {
		return LightData;
	}

	public void setLightData(float lightData) {
		LightData = lightData;
	}

	public float getCurLightData() {
		return curLightData;
	}

	public void setCurLightData(float curLightData) {
		this.curLightData = curLightData;
	}

	private AppManager() {

	}
	
	/**
	 * 单例模式中获取唯一的AppManager实例
	 * 
	 * @return
	 */
	public static AppManager getAppManager() {
		// Created lazily on the first call and returned unchanged afterwards, so every field here
		// lives as long as the process.
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void SetFullAddress(String strFullAddress) {
		this.strFullAddress = strFullAddress;
	}

	public void SetLat(double lat) {
		this.lat = lat;
	}

	public void SetLng(double lng) {
		this.lng = lng;
	}

	public void SetProvince(String Province) {
		this.strProvince = Province;
	}

	public void SetCity(String City) {
		this.strCity = City;
	}

	public void SetDistrict(String District) {
		this.strDistrict = District;
	}

	public void SetLocTime(String time) {
		this.strTime = time;
	}

	public String GetFullAddress() {
		return strFullAddress;
	}

	public double GetLat() {
		return lat;
	}

	public double GetLng() {
		return lng;
	}

	public String GetProvince() {
		return strProvince;
	}

	public String GetCity() {
		return strCity;
	}

	public String GetDistrict() {
		return strDistrict;
	}

	public String GetLocTime() {
		return strTime;
	}

	public void SetUSBCodeData(String strCodeData) {
		strUSBCodeData = strCodeData;
	}

	public String GetUSBCodeData() {
		return strUSBCodeData;
	}
	

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Activities are only ever appended; finishing one does not remove it, so only
		// finishAllActivity empties the stack.
		activityStack.add(activity);
	}

	/**
	 * 结束当前Activity(堆栈中最后一个压入的)
	 */
	public void finishActivity() {
		// activityStack is null before any addActivity and lastElement throws on an empty stack,
		// so this needs a registered activity; the finished activity also stays in the stack.
		Activity activity = activityStack.lastElement();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Finishes each registered activity in push order, skipping null entries, then clears the
		// stack so later addActivity calls start fresh.
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			// Runs finishAllActivity, asks ActivityManager to restart this package, then exits
			// with code 0; any exception is caught and dropped, so the steps after a failing one
			// do not run.
			ActivityManager activityMgr= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName()); 
			System.exit(0);
		} catch (Exception e) {
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
