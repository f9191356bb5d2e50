package com.u8.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host SDK that loads this plug-in (not rebuilt): it keeps the game's Activity,
 * the settings it was given and the game's listener, and hands each result on to that listener.
 */
public class U8SDK {

	//游戏收到的回调
	public interface SDKListener {
		void onResult(int code, String msg);
		void onLoginResult(String result);
		void onLogout();
	}

	private static final U8SDK instance = new U8SDK();

	private Activity context;
	private SDKParams params;
	private SDKListener listener;
	private ActivityCallbackAdapter activityCallback;
	private String sdkUserID;

	public static U8SDK getInstance() {
		return instance;
	}

	public void init(Activity context, SDKParams params, SDKListener listener) {
		this.context = context;
		this.params = params;
		this.listener = listener;
	}

	public Activity getContext() {
		return context;
	}

	public int getAppID() {
		return Integer.parseInt(params.getString("U8_APPID"));
	}

	public int getCurrChannel() {
		return Integer.parseInt(params.getString("U8_CHANNEL"));
	}

	public String getSDKUserID() {
		return sdkUserID;
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void onResult(int code, String msg) {
		listener.onResult(code, msg);
	}

	public void onLoginResult(String result) {
		try {
			sdkUserID = new JSONObject(result).getString("accesstoken");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onLoginResult(result);
	}

	public void onLogout() {
		listener.onLogout();
	}
}
