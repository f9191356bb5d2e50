/*
 * Drives the whole flow in one test method. The host SDK must get the game's Activity, settings
 * and listener before WXSDK.initSDK, because the plug-in's results reach the game only through
 * that listener. The host and the plug-in read the same settings map, each through its own
 * SDKParams. Paying is asynchronous, so the method polls the main looper until a dialog appears,
 * then prints the URL that the pay page's WebView last loaded.
 */
package com.u8.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.u8.sdk.PayParams;
import com.u8.sdk.R;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.WXSDK;
import com.u8.sdk.WXSDKPay;
import com.u8.sdk.server.PayServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the host's and the game's part under Robolectric. It starts the pay server stand-in, makes the
 * game's Activity, gives the host its settings and a listener that prints every result, then inits the plug-in,
 * logs in as a guest and by phone, and pays through WXSDKPay. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		PayServer server = new PayServer();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// This device ID is what a guest login reports as its accesstoken, as the plug-in's tests
		// show with their own ID.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-42");

		Map<String, String> settings = new HashMap<String, String>();
		settings.put("WX_APP_ID", "wx0123456789abcdef");
		// The trailing ? lets the plug-in append its query string to the pay server's channel-type
		// URL.
		settings.put("payViewUrl", server.url(PayServer.PAY_CHANNEL_TYPE) + "?");
		settings.put("U8_APPID", "1001");
		settings.put("U8_CHANNEL", "7");
		U8SDK.getInstance().init(game, new SDKParams(settings), new U8SDK.SDKListener() {
			public void onResult(int code, String msg) {
				System.out.println("onResult: " + code + " " + msg);
			}

			public void onLoginResult(String result) {
				System.out.println("onLoginResult: " + result);
			}

			public void onLogout() {
				System.out.println("onLogout");
			}
		});

		WXSDK.initSDK(new SDKParams(settings));
		WXSDK.loginCustom("{\"loginType\":\"guest\"}");
		WXSDK.loginCustom("{\"loginType\":\"tel\",\"account\":\"13800138000\"}");

		PayParams order = new PayParams();
		order.setProductId("gold_60");
		order.setProductName("60 gold");
		order.setPrice(600);
		order.setBuyNum(1);
		new WXSDKPay(game).pay(order);
		// the pay server answers on another thread; the plug-in opens the pay page on the main thread
		for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no dialog showed up within the wait, this is null and the next line throws.
		Dialog payPage = ShadowDialog.getLatestDialog();
		WebView webView = payPage.findViewById(R.id.webview_pay);
		System.out.println("pay page: " + shadowOf(webView).getLastLoadedUrl());
		server.stop();
	}
}
