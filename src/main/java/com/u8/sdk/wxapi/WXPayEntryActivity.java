/*
 * Reuses the login activity's onCreate and handles only pay answers: OK gives code 10, user cancel
 * gives code 33, and anything else gives code 11 with WeChat's error code.
 */
package com.u8.sdk.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.u8.sdk.WXSDK;

/**
 * 微信支付的回调: 微信启动 包名.wxapi.WXPayEntryActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			WXSDK.onResult(10, "pay success");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			WXSDK.onResult(33, "pay cancel");
		} else {
			WXSDK.onResult(11, "pay failed:" + resp.errCode);
		}
	}
}
