/*
 * Connects a U8 game channel to WeChat login and payment and to Alipay payment. initSDK must run
 * first: it reads the app id and pay-view URL from SDKParams, creates and registers the shared
 * IWXAPI object that login and WXPay later use, and reports code 1. Login paths either send a
 * WeChat auth request or report a JSON login result built from a device id or an account. Pay asks
 * a server for a pay-view URL and opens a U8PayDialog, while WXPay and AlipayPay send the order
 * held in the PayParams extension; Alipay results reach the U8 callback through mHandler.
 */
package com.u8.sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.utils.GUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXSDK {
	/**
	 * Shared by Pay and ChoosePayType; each call replaces the previous dialog instance.
	 */
	static U8PayDialog payDialog;
	static U8PayWebDialog payWebDialog;  //弹出web网页支付popuwindow窗口
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	/**
	 * Replaced by parseSDKParams before it is passed to createWXAPI and registerApp.
	 */
	public static String APP_ID = "0";
	/**
	 * Overwritten in initSDK by the "payViewUrl" SDK parameter; Pay posts its request to this
	 * address.
	 */
	private static String payViewUrl = "http://pay.example:9088/pay/switch/payChannelType?";

	
	/**
	 * Must run before the WeChat API object is created, because APP_ID is read there.
	 */
	private static void parseSDKParams(SDKParams params) {
		APP_ID = params.getString("WX_APP_ID");
		payViewUrl = params.getString("payViewUrl");
	}
	
	/**
	 * Null until initSDK runs; both login methods and WXPay call it directly, so initSDK must come
	 * first.
	 */
	static IWXAPI api;
	/**
	 * 1 sdk初始化方法
	 * @param params 初始化参数
	 */
	public static void initSDK(final SDKParams params){
		Log.e("u8sdk","initSDK ");

		parseSDKParams(params);
        //获取微信接口对象
		api = WXAPIFactory.createWXAPI(U8SDK.getInstance().getContext(), APP_ID);
		//注册到微信接口对象中
        api.registerApp(APP_ID);

		// Every lifecycle override is empty, so activity events never change WeChat or payment
		// state here.
		U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onRestart() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onNewIntent(Intent newIntent) {
			}

			@Override
			public void onDestroy() {
			}
		});

		//返回一个成功的初始化方法
		U8SDK.getInstance().onResult(1, "init success");
	}

	/**
	 * 2登出 注销
	 */
	public static void logout(){
		// Only notifies U8SDK; the registered WeChat API object is left as it is.
		U8SDK.getInstance().onLogout();
	}

	/**
	 * 3 切换帐号
	 */
	public static void switchLogin(){
		// Switching account simply starts a new WeChat authorization.
		login();
	}

	/**
	 * 5微信 登录
	 * @param customParams
	 */
	public static void login(String customParams){
		// customParams is ignored; the not-installed path is taken only when the support level is
		// 0 or below and the app is also not installed, and it reports code 5.
		if(api.getWXAppSupportAPI()<=0 && !api.isWXAppInstalled()){
			Toast.makeText(U8SDK.getInstance().getContext(), "微信未安装", Toast.LENGTH_SHORT).show();
			onResult(5, "pay failed:微信未安装");
		}else{
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// WeChat returns this state value with the auth response.
			req.state = "wechat_sdk_demo_test";
			//调用sendReq会弹出授权界面
			api.sendReq(req);
		}
	}

	//微信登录
	public static void login(){
		//getWXAppSupportAPI 如果有大于0 表示支持微信API
		if(api.getWXAppSupportAPI()>0){
			// Unlike the overload above, this one checks only the support level, so any level
			// above 0 sends the request.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			//调用sendReq会弹出授权界面
			api.sendReq(req);
		}else{
			Toast.makeText(U8SDK.getInstance().getContext(), "微信未安装", Toast.LENGTH_SHORT).show();
			onResult(5, "pay failed:微信未安装");
		}
	}

	/**
	 * 4 用户登录
	 */
	public static void loginCustom(String customParams){
		// loginType: "guest"表示游客、"tel"手机、"wechat"微信, 其他按设备ID登录
		if (null !=customParams && !"".equals(customParams)){
			// Both stay null when parsing fails; getString throws on a missing key. For example,
			// {"loginType":"tel"} sets loginType, then throws on "account", so the tel branch
			// reports code 5.
			String loginType = null;
			String account = null;
			try {
				JSONObject json = new JSONObject(customParams);
				loginType = json.getString("loginType");
				account = json.getString("account");
			} catch (Exception e) {
				e.printStackTrace();

			}
			// Order matters: the tel check with a null account must come before the plain tel
			// check.
			if("guest".equals(loginType)){
				guestLogin();
			}else if("tel".equals(loginType) && account == null) {
				onResult(5, "login failed:no account");
			}else if("tel".equals(loginType)) {
				// For tel, the account value itself is sent as the access token.
				U8SDK.getInstance().onLoginResult(encodeLoginResult(account));
			}else if("wechat".equals(loginType)) {
				login();
			}else {
				// Any other type, such as a failed parse or an unknown value, falls back to
				// device-id login.
				String accToken = GUtils.getDeviceID(U8SDK.getInstance().getContext());
				U8SDK.getInstance().onLoginResult(encodeLoginResult(accToken));
			}

		}else {
			// Null or empty customParams also logs in by device id.
			String accToken = GUtils.getDeviceID(U8SDK.getInstance().getContext());
			U8SDK.getInstance().onLoginResult(encodeLoginResult(accToken));

		}


	}

	
	//吧参数传递给u8server的 登录接口
	public static void  guestLogin(){
		// The device id is wrapped by encodeLoginResult, so the result has the same loginType as
		// every other path.
		String accToken = GUtils.getDeviceID(U8SDK.getInstance().getContext());
		U8SDK.getInstance().onLoginResult(encodeLoginResult(accToken));
	}
	
	
	public static void Pay(final PayParams data){
		//获取支付方式
		Log.e("u8sdk","Tobin PayParams.getAllString: "+data.getAllString()+payViewUrl);

		// Form-encoded body identifying the app and channel, so the server can choose the pay
		// view.
		String params="AppId="+U8SDK.getInstance().getAppID()+"&Channel="+U8SDK.getInstance().getCurrChannel();
		try {
			HttpUtils.doPostAsyn(payViewUrl, params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(final String result) {
					Log.e("Tobin","Pay: "+result);
					//回到主线程处理
					U8SDK.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only state 1 opens the dialog; any other state, bad JSON or a
								// missing key reports code 11.
								int state = jsonObject.getInt("state");
								if (state ==1){
									JSONObject dataJson =  jsonObject.getJSONObject("data");
									// This local shadows the static payViewUrl, so the configured
									// request address is not changed.
									String payViewUrl = (String) dataJson.get("payViewUrl");
									Log.e("Tobin","payViewUrl: "+payViewUrl);
									payDialog = new U8PayDialog(U8SDK.getInstance().getContext(), data, payViewUrl);
									payDialog.setCanceledOnTouchOutside(false);
									payDialog.show();
									Log.e("Tobin","u8sdk payDialog: payDialog"+payViewUrl);

								}else {
									U8SDK.getInstance().onResult(11, "pay failed: 获取支付方式错误");
								}
							} catch (Exception e) {
								e.printStackTrace();
								U8SDK.getInstance().onResult(11, "pay failed: u8 payChannelType failed");
							}
						}
					});
				}
			});
		}catch (Exception e){
			// A failure here is only logged, and no pay result is reported to U8SDK.
			e.printStackTrace();
		}

	}
	
	public static void WXPay(final PayParams data){

		Log.e("u8sdk","payData:"+data.getAllString());

		//判断微信是否已安装且支持微信API
		if(api.isWXAppInstalled()&&api.getWXAppSupportAPI()>0){
			Log.e("u8sdk","payData:"+"WXSDK.api.isWX");
			//微信支付
			PayReq request = new PayReq();
			try {
			// The extension must be JSON with appid, partnerid, prepayid, package, noncestr,
			// timestamp and paySign; any missing key skips sendReq and reports code 11.
			JSONObject jsonObject = new JSONObject(data.getExtension());
			request.appId = jsonObject.getString("appid");
			request.partnerId = jsonObject.getString("partnerid");
			request.prepayId = jsonObject.getString("prepayid");
			request.packageValue = jsonObject.getString("package");
			request.nonceStr = jsonObject.getString("noncestr");
			request.timeStamp = jsonObject.getString("timestamp");
			request.sign = jsonObject.getString("paySign");
			// The payment outcome comes back through WeChat's response handling, not from this
			// call.
			api.sendReq(request);
			} catch (JSONException e) {
				Log.e("u8sdk","PayReq ="+e.toString());
				e.printStackTrace();
				onResult(11, "pay failed:" + e.getMessage());
			}
		}else{
			Log.e("u8sdk","PayReq ="+"微信未安装");
			Toast.makeText(U8SDK.getInstance().getContext(), "微信未安装", Toast.LENGTH_SHORT).show();
			onResult(11, "pay failed:微信未安装");
		}
	}

	/**
	 * 支付宝支付
	 * @param data
	 */
	public static void AlipayPay(final PayParams data){
		// The extension is passed to Alipay unchanged as the signed order string.
		final String orderInfo =data.getExtension();   // 订单信息
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(U8SDK.getInstance().getContext());
				// payV2 blocks until the user finishes, which is why it runs on its own thread;
				// true shows a loading indicator.
				Map<String, String> result = alipay.payV2(orderInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Hands the result map to mHandler so it is processed on that handler's looper
				// thread rather than the worker thread.
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}



	@SuppressLint("HandlerLeak")
	private static Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						U8SDK.getInstance().onResult(10, "pay success");
					} else {
						// 判断resultStatus 为非9000则代表可能支付失败
						// “8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						U8SDK.getInstance().onResult(11, "pay failed:" + resultInfo);
					}
					break;
				}
				case SDK_AUTH_FLAG: {
					@SuppressWarnings("unchecked")
					AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
					String resultStatus = authResult.getResultStatus();

					// 判断resultStatus 为“9000”且result_code
					// 为“200”则代表授权成功
					if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
						// 授权成功
					} else {
						// 其他状态值则为授权失败
					}
					break;
				}

				default:
					break;
			}
		};
	};
	/**
	 * Posting to the main thread lets callers on any thread show the toast.
	 */
	public static void showTip(String msg) {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(U8SDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 设置登录回调
	 * @param code
	 */
	public static void onLoginResult(String code){
		// The given code is used as the access token in the JSON result.
		U8SDK.getInstance().onLoginResult(encodeLoginResult(code));
	}
	
	//回调
	public static void onResult(int code, String msg){
		U8SDK.getInstance().onResult(code, msg);
	}

	/**
	 * Always uses loginType "2"; for example, "abc" becomes {"loginType":"2","accesstoken":"abc"}.
	 */
	private static String encodeLoginResult(String accessToken){

		JSONObject json = new JSONObject();
		try {
			json.put("loginType", "2");
			json.put("accesstoken",  accessToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 弹出支付方式选择对话框
	 * @param params
	 */
	public static void ChoosePayType(final PayParams params) {
		// getContext must return an Activity here, since runOnUiThread is called on it.
		U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
			public void run() {
				Log.e("u8sdk",params.getAllString());
				payDialog = new U8PayDialog(U8SDK.getInstance().getContext());
				payDialog.setWxOnclickListener("", new U8PayDialog.onWXOnclickListener() {
					@Override
					public void onWXClick() {
						// wx按钮被点击后，向服务器发送信息
						Log.e("u8sdk",params.getAllString());
						// Pay type "3" selects WeChat and "2" selects Alipay; the value is set on
						// the shared params before the order request.
						params.setPayType("3");  //微信支付3 支付宝支付2

						//向服务器获取订单
						payDialog.dismiss();
						U8Platform.getInstance().getOrder(U8SDK.getInstance().getContext(), params);

					}
				});
				payDialog.setAliOnclickListener("", new U8PayDialog.onAliOnclickListener() {
					@Override
					public void onAliClick() {
						// ali按钮被点击后，向服务器发送信息
						Log.e("u8sdk",params.getAllString());
						params.setPayType("2");  //微信支付3 支付宝支付2
						U8Platform.getInstance().getOrder(U8SDK.getInstance().getContext(), params);
						// Alipay dismisses after requesting the order, and WeChat dismisses
						// before; both paths close the dialog.
						payDialog.dismiss();


					}
				});
				payDialog.setCanceledOnTouchOutside(false);
				payDialog.show();
			}
		});
	}

}
