package com.u8.sdk.platform;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.PayParams;

/** Stand-in for the host SDK's platform: no order server is rebuilt, the order is kept and logged. */
public class U8Platform {

	private static final U8Platform instance = new U8Platform();

	public PayParams order;

	public static U8Platform getInstance() {
		return instance;
	}

	public void getOrder(Activity context, PayParams data) {
		order = data;
		Log.e("u8sdk", "getOrder: " + data.getAllString());
	}
}
