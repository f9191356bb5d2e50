/*
 * Gives each test a fresh pay server on a free port, a game Activity with a fixed device ID,
 * settings and an initialized plug-in. Every listener call is recorded as text in arrival order.
 * Subclasses drive the plug-in, wait through waitFor while other threads answer, and fake WeChat
 * with installWeChat and answerFromWeChat.
 */
package com.u8.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.u8.sdk.server.PayServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** The game's and the host's part, as the example does it, with every result kept in order. */
public abstract class PluginTest {
	/**
	 * Each entry is the code and message, login plus the result, or logout, so tests can compare
	 * whole sequences.
	 */
	protected final List<String> results = new ArrayList<String>();
	/**
	 * Mutable so a test can change a setting and call initSDK again.
	 */
	protected final Map<String, String> settings = new HashMap<String, String>();
	protected PayServer server;
	protected Activity game;

	@Before
	public void startGame() throws Exception {
		server = new PayServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		settings.put("WX_APP_ID", "wx5f0c2a");
		settings.put("payViewUrl", server.url(PayServer.PAY_CHANNEL_TYPE) + "?");
		settings.put("U8_APPID", "1001");
		settings.put("U8_CHANNEL", "7");
		U8SDK.getInstance().init(game, new SDKParams(settings), new U8SDK.SDKListener() {
			public void onResult(int code, String msg) {
				results.add(code + " " + msg);
			}

			public void onLoginResult(String result) {
				results.add("login " + result);
			}

			public void onLogout() {
				results.add("logout");
			}
		});
		WXSDK.initSDK(new SDKParams(settings));
		// Drops the init success result so each test sees only its own results.
		results.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; the pay server answers on other threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 400 tries of 25 ms, about 10 s, without failing; the test's assertions
		// then report the problem.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** WeChat, as the package manager shows it to the WeChat SDK. */
	protected void installWeChat() throws Exception {
		// Reads the signature value from the WeChat SDK's own class so that the faked package
		// carries it. The metadata adds the SDK's own version and a pay entry class name.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = "com.tencent.mm";
		wechat.applicationInfo.metaData = new Bundle();
		wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
		wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "WXPayEntry");
		shadowOf(game.getPackageManager()).installPackage(wechat);
	}

	/** WeChat's answer, started at the plug-in's wxapi activity as WeChat starts it. */
	protected void answerFromWeChat(Class<? extends Activity> entry, BaseResp resp) {
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		// These extras imitate a message sent by WeChat: content, SDK version, package, and a
		// _mmessage_checksum taken from b.a over those same three values.
		extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
		extras.putString("_mmessage_content", "weixin://sendresp");
		extras.putInt("_mmessage_sdkVersion", Build.SDK_INT);
		extras.putString("_mmessage_appPackage", "com.tencent.mm");
		extras.putByteArray("_mmessage_checksum", b.a("weixin://sendresp", Build.SDK_INT, "com.tencent.mm"));
		// setup runs onCreate, which hands the intent to the entry activity's onResp and then
		// finishes.
		Robolectric.buildActivity(entry, new Intent().putExtras(extras)).setup();
	}
}
