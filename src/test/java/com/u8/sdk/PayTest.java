/*
 * Checks the pay paths against a local pay server. The plug-in first asks the server for the pay
 * page URL, then shows that page in a dialog whose WebView exposes a kfgame bridge, and the page's
 * calls through that bridge close the dialog and report results. WeChat answers, Alipay, the
 * pay-type chooser and the web pay dialog are covered too, and steps that cross threads wait
 * through waitFor.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.server.PayServer;
import com.u8.sdk.wxapi.WXPayEntryActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends PluginTest {
	private final Callable<Boolean> anyResult = new Callable<Boolean>() {
		public Boolean call() {
			return !results.isEmpty();
		}
	};

	private PayParams order() {
		PayParams order = new PayParams();
		order.setProductId("gold_60");
		order.setPrice(600);
		return order;
	}

	/** Pays through the plug-in as the host does and waits for the pay page. */
	private Dialog openPayPage() throws Exception {
		// Cleared first so the wait sees this pay's dialog, not one that a previous call left
		// behind.
		WXSDK.payDialog = null;
		new WXSDKPay(game).pay(order());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WXSDK.payDialog != null && WXSDK.payDialog.isShowing();
			}
		});
		return WXSDK.payDialog;
	}

	private PayInterface bridge(Dialog payPage) {
		WebView webView = payPage.findViewById(R.id.webview_pay);
		return (PayInterface) shadowOf(webView).getJavascriptInterface("kfgame");
	}

	@Test
	public void payOpensThePayPageWithTheOrderAndBackCancels() throws Exception {
		Dialog payPage = openPayPage();
		WebView webView = payPage.findViewById(R.id.webview_pay);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The page URL is the server's PAY_VIEW plus the order's fields. orderID is null because
		// order() never sets one, and the app and channel IDs come from the settings.
		assertTrue(url, url.startsWith(server.url(PayServer.PAY_VIEW) + "?orderID=null&"));
		assertTrue(url, url.contains("&productId=gold_60&price=600&") && url.endsWith("&zylAppID=1001&zylChannelID=7"));
		assertTrue(bridge(payPage) != null);
		// A URL on the pay server loads inside the WebView, while any other URL is handed to an
		// activity started from the game.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url("/pay/done"));
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/pay");
		assertEquals(server.url("/pay/done"), shadowOf(webView).getLastLoadedUrl());
		assertEquals("https://other.example/pay", shadowOf(game).getNextStartedActivity().getDataString());
		payPage.onBackPressed();
		assertFalse(payPage.isShowing());
		// Back closes the page and reports code 33.
		assertEquals(Arrays.asList("33 pay failed: u8 KEYCODE_BACK failed"), results);
	}

	@Test
	public void payFailsWithoutAPayPage() throws Exception {
		// This request carries no orderId, so WX_EXTENSION answers state 0, which gives the first
		// failure. After the server stops, the request itself fails, which gives the second.
		settings.put("payViewUrl", server.url(PayServer.WX_EXTENSION) + "?");
		WXSDK.initSDK(new SDKParams(settings));
		results.clear();
		new WXSDKPay(game).pay(order());
		waitFor(anyResult);
		server.stop();
		new WXSDKPay(game).pay(order());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() > 1;
			}
		});
		assertEquals(Arrays.asList("11 pay failed: 获取支付方式错误", "11 pay failed: u8 payChannelType failed"), results);
	}

	@Test
	public void pageResultsCloseThePayPage() throws Exception {
		Dialog payPage = openPayPage();
		bridge(payPage).paySuccess("ok");
		assertFalse(payPage.isShowing());
		payPage = openPayPage();
		bridge(payPage).payFail("no money");
		assertFalse(payPage.isShowing());
		payPage = openPayPage();
		bridge(payPage).payCancel();
		assertFalse(payPage.isShowing());
		payPage = openPayPage();
		bridge(payPage).payBack();
		assertFalse(payPage.isShowing());
		// Success maps to 10, failure to 11, and both cancel and back to 33; each of them closes
		// the page.
		assertEquals(Arrays.asList("10 pay seccess", "11 pay fail", "33 pay cancel", "33 pay cancel"), results);
	}

	@Test
	public void weChatPayFromThePage() throws Exception {
		String json = new JSONObject().put("wxExtensionUrl", server.url(PayServer.WX_EXTENSION)).put("appId", "1001")
				.put("channelId", "7").put("sdkUserId", "device-1").put("orderId", "881").put("spdata", "s").toString();
		Dialog payPage = openPayPage();
		// With orderId emptied, readForm drops the pair, since it skips pairs whose value is
		// empty. WX_EXTENSION then answers state 0 and the page reports 11.
		bridge(payPage).wxPay(json.replace("\"881\"", "\"\""));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !WXSDK.payDialog.isShowing();
			}
		});
		assertEquals(Arrays.asList("11 pay fail"), results);

		Thread.sleep(1500);
		results.clear();
		payPage = openPayPage();
		bridge(payPage).wxPay(json);
		bridge(payPage).wxPay("{}");
		waitFor(anyResult);
		// WeChat is not installed yet, so the order never reaches WeChat: the page reports code
		// 11, shows a toast and closes.
		assertEquals(Arrays.asList("11 pay failed:微信未安装"), results);
		assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
		assertFalse(payPage.isShowing());

		installWeChat();
		Thread.sleep(1500);
		payPage = openPayPage();
		bridge(payPage).wxPay(json);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(game).peekNextStartedActivity() != null;
			}
		});
		Intent toWeChat = shadowOf(game).getNextStartedActivity();
		// The server builds prepayid as wx + orderId + sdkUserId, which is 881 and device-1 here,
		// and sends channel ID 7 as partnerid.
		assertEquals("wx881device-1", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
		assertEquals("7", toWeChat.getStringExtra("_wxapi_payreq_partnerid"));
		assertEquals(8, toWeChat.getStringExtra("_wxapi_payreq_sign").length());
		// The order ID that the server returned is written back into WXSDKPay's static order.
		assertEquals("881", WXSDKPay.payParam.getOrderID());
		assertFalse(payPage.isShowing());
	}

	@Test
	public void weChatPayAnswers() {
		PayResp resp = new PayResp();
		// A new PayResp has errCode 0, which is ERR_OK; -2 is the user-cancel code.
		answerFromWeChat(WXPayEntryActivity.class, resp);
		resp.errCode = -2;
		answerFromWeChat(WXPayEntryActivity.class, resp);
		resp.errCode = -1;
		answerFromWeChat(WXPayEntryActivity.class, resp);
		assertEquals(Arrays.asList("10 pay success", "33 pay cancel", "11 pay failed:-1"), results);
	}

	@Test
	public void alipayReportsTheSdksAnswer() throws Exception {
		PayParams order = order();
		order.setExtension("app_id=2021000000000000&biz_content=%7B%7D&sign=x");
		// Only checks that exactly one code 11 failure arrives from the Alipay path.
		WXSDK.AlipayPay(order);
		waitFor(anyResult);
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith("11 pay failed:"));
	}

	@Test
	public void choosePayTypeHandsTheOrderOn() {
		WXSDK.ChoosePayType(order());
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.btn_pay_wx).performClick();
		// The WeChat button marks the order with pay type 3 and the Alipay button with 2. The
		// order reaches U8Platform and the chooser closes.
		assertEquals("3", U8Platform.getInstance().order.getPayType());
		assertFalse(choice.isShowing());
		WXSDK.ChoosePayType(order());
		choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.btn_pay_ali).performClick();
		assertEquals("2", U8Platform.getInstance().order.getPayType());
		assertFalse(choice.isShowing());
	}

	@Test
	public void webPayDialogLoadsTheOrderAsJson() throws Exception {
		U8PayWebDialog dialog = new U8PayWebDialog(game, order(), "http://127.0.0.1/pay/web");
		dialog.show();
		String url = shadowOf((WebView) dialog.findViewById(R.id.webview_pay)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1/pay/web?{"));
		// The web dialog appends the order as JSON after the ?, with zylAppID as the number 1001
		// from the settings.
		JSONObject json = new JSONObject(url.substring(url.indexOf('{')));
		assertEquals("gold_60", json.getString("productId"));
		assertEquals(1001, json.getInt("zylAppID"));
	}
}
