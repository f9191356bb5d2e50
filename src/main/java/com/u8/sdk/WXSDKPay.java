/*
 * Sends U8 pay calls to WXSDK.Pay, reports every method as supported, and keeps the last PayParams
 * in a static field.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

public class WXSDKPay extends U8PayAdapter {
	
static PayParams payParam;

	
    public WXSDKPay(Activity act) {
    }
	
	@Override
	public boolean isSupportMethod(String methodName) {
		return true;
	}

    @Override
    public void pay(PayParams data) {
    	payParam = data;
    	Log.e("u8sdk","paytype ="+data.getPayType());
    	WXSDK.Pay(data);
    }


}
