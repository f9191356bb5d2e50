/*
 * Receives WeChat's answer to a login request. The WeChat SDK parses the starting intent and calls
 * onResp, which passes the auth code to WXSDK or reports a failure, and the activity finishes at
 * once.
 */
package com.u8.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.u8.sdk.WXSDK;

/**
 * 微信登录的回调: 微信启动 包名.wxapi.WXEntryActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WXSDK.APP_ID).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any other answer, including an OK one that is not a SendAuth.Resp, is reported as code 5
		// with WeChat's error code.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			WXSDK.onLoginResult(((SendAuth.Resp) resp).code);
		} else {
			WXSDK.onResult(5, "login failed:" + resp.errCode);
		}
	}
}
