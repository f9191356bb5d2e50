/*
 * Checks the plug-in's login paths against the results the shared fixture records. It covers
 * WeChat login with and without WeChat installed, account logins by loginType, logout, switching
 * login and tips.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.u8.sdk.wxapi.WXEntryActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PluginTest {

	@Test
	public void initReadsSettingsAndReportsSuccess() throws Exception {
		// Overwriting APP_ID first shows that initSDK reads it from the WX_APP_ID setting.
		WXSDK.APP_ID = "0";
		WXSDK.initSDK(new SDKParams(settings));
		assertEquals("wx5f0c2a", WXSDK.APP_ID);
		assertEquals(Arrays.asList("1 init success"), results);
	}

	@Test
	public void weChatLoginAsksWeChatAndHandsOnItsAnswer() throws Exception {
		// Without WeChat installed, login shows a toast and reports code 5; the expected text is
		// exactly what the plug-in sends, pay failed included.
		WXSDK.login();
		assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("5 pay failed:微信未安装"), results);

		installWeChat();
		WXSDK.login();
		Intent toWeChat = shadowOf(game).getNextStartedActivity();
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));

		SendAuth.Resp granted = new SendAuth.Resp();
		granted.code = "0a1b2c";
		// A granted answer becomes a login result whose accesstoken is the auth code; errCode -4
		// becomes code 5.
		answerFromWeChat(WXEntryActivity.class, granted);
		SendAuth.Resp refused = new SendAuth.Resp();
		refused.errCode = -4;
		answerFromWeChat(WXEntryActivity.class, refused);
		assertEquals(Arrays.asList("5 pay failed:微信未安装", "login {\"loginType\":\"2\",\"accesstoken\":\"0a1b2c\"}",
				"5 login failed:-4"), results);
	}

	@Test
	public void accountLoginFollowsLoginType() {
		WXSDK.loginCustom("{\"loginType\":\"guest\"}");
		WXSDK.loginCustom("{\"loginType\":\"tel\",\"account\":\"13800000000\"}");
		WXSDK.loginCustom("{\"loginType\":\"qq\"}");
		WXSDK.loginCustom("");
		WXSDK.loginCustom("not json");
		WXSDK.loginCustom("{\"loginType\":\"wechat\"}");
		// Guest, an unknown type, an empty string and text that is not JSON all log in with the
		// device ID. The tel type uses the account, and the wechat type goes to WeChat, which is
		// not installed.
		String device = "login {\"loginType\":\"2\",\"accesstoken\":\"device-1\"}";
		assertEquals(Arrays.asList(device, "login {\"loginType\":\"2\",\"accesstoken\":\"13800000000\"}",
				device, device, device, "5 pay failed:微信未安装"), results);
	}

	@Test
	public void logoutTellsTheGameAndSwitchLoginAsksWeChatAgain() throws Exception {
		WXSDK.logout();
		assertEquals(Arrays.asList("logout"), results);
		installWeChat();
		WXSDK.switchLogin();
		assertEquals("snsapi_userinfo", shadowOf(game).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_scope"));
	}

	@Test
	public void showTipShowsTheMessage() {
		WXSDK.showTip("支付成功");
		// The toast is checked only after the main looper has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}
}
