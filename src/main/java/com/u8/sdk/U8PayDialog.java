/*
 * Shows a full-screen payment dialog in one of two modes, chosen in onCreate by whether a
 * PayParams order was supplied. Without an order it shows two buttons that forward taps to the
 * listeners set by the caller. With an order it configures a WebView, binds PayInterface as
 * "kfgame" and builds the page URL from the order and SDK values. onCreate then loads that URL,
 * calling initView, initData and initEvent in that order. Its WebViewClient sends payment-app
 * schemes and other-host links to outside activities and keeps same-host pages in place.
 */
package com.u8.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.u8.sdk.utils.GUtils;

public class U8PayDialog extends Dialog {
    private PayParams data;
    private String payViewUrl;
    private Activity activity;


    private WebView webView;

    /**
     * Static, so a value set by one dialog is seen by every instance.
     */
    private static boolean isLoadUrl =  false;

    /**
     * context must be an Activity, since it is cast. A non-null data selects the web mode in
     * onCreate.
     */
    public U8PayDialog(Context context, PayParams data,String payViewUrl) {
        super(context, getStyleId((Activity) context, "u8sdk_login_dialog_theme_full"));
        this.activity = (Activity) context;
        this.data = data;
        this.payViewUrl = payViewUrl;
        Log.e("Tobin", "u8sdk payViewUrl"  +payViewUrl);
    }

    /**
     * Leaves data null, so onCreate shows the two-button choice layout.
     */
    public U8PayDialog(Context context) {
        super(context, getStyleId((Activity) context, "u8sdk_login_dialog_theme_full"));
        this.activity = (Activity) context;
    }

    public U8PayDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    //定义微信支付监听器接口
    public interface onWXOnclickListener {
        void onWXClick();
    }
    //定义支付宝支付监听器接口
    public interface onAliOnclickListener {
        void onAliClick();
    }

    private onWXOnclickListener wxOnclickListener;
    private onAliOnclickListener aliOnclickListener;

    //对外提供微信支付监听器设置方法
    public void setWxOnclickListener(String contect,onWXOnclickListener wxOnclickListener) {
        this.wxOnclickListener = wxOnclickListener;
    }
    //对外提供支付宝支付监听器设置方法
    public void setAliOnclickListener(String contect,onAliOnclickListener aliOnclickListener) {
        this.aliOnclickListener = aliOnclickListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null data, which the second and third constructors leave, skips all WebView setup.
        if (data == null) {
            initChoice();
            return;
        }
        this.setContentView(getLayoutId("u8_layout_pay_web_choice"));
        this.setCanceledOnTouchOutside(false);

        initView();
        initData();
        initEvent();
        Log.e("u8sdk", "Tobin: 1: " + payViewUrl);
    }


    /**
     * Static because it runs inside the super() call, before activity is assigned. A name that is
     * not found gives 0, and Dialog then uses its default theme.
     */
    private static int getStyleId(Activity activity, String id) {
        if (activity == null) {
            return 0;
        }
        return activity.getResources().getIdentifier(id, "style", activity.getPackageName());
    }

    private int getLayoutId(String layoutName){
        if(activity == null){
            return 0;
        }
        return activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName());
    }

    /**
     * Has no null check, unlike getLayoutId, so it relies on the constructor having set activity.
     */
    private int getId(String id){
        return activity.getResources().getIdentifier(id, "id", activity.getPackageName());
    }

    //没有订单时显示微信和支付宝两个按钮
    private void initChoice(){
        this.setContentView(getLayoutId("u8_layout_pay_choice"));
        findViewById(getId("btn_pay_wx")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxOnclickListener.onWXClick();
            }
        });
        findViewById(getId("btn_pay_ali")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliOnclickListener.onAliClick();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(){
        // findViewById only finds the WebView after setContentView in onCreate, so initView must
        // run after it.
        webView = findViewById(getId("webview_pay"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // Zoom controls are set twice, and this later false call is the one in effect.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Exposes PayInterface to page JavaScript as window.kfgame, which lets the page dismiss
        // WXSDK.payDialog and report results.
        webView.addJavascriptInterface(new PayInterface(), "kfgame");

        //----加载页面监听
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("Tobin", "U8PayWebDialog shouldOverrideUrlLoading url: " + url);
                if (url == null) {
                    return false;
                }
                try {
                    Log.e("Tobin", "U8PayWebDialog shouldOverrideUrlLoading32222222");
                    // These schemes go to whichever installed app claims them, through an
                    // ACTION_VIEW intent started from the SDK context.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Log.e("Tobin", "U8PayWebDialog shouldOverrideUrlLoading1233333");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        U8SDK.getInstance().getContext().startActivity(intent);
                        // Set on the shared static flag, not on this instance.
                        U8PayDialog.isLoadUrl = true;
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    Log.e("Tobin", "U8PayWebDialog shouldOverrideUrlLoading2 Exception");
                    return false;
                }
                //别的站点交给浏览器, 不在带kfgame接口的WebView中加载
                if (!Uri.parse(payViewUrl).getHost().equals(Uri.parse(url).getHost())) {
                    try {
                        U8SDK.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Log.e("Tobin", "U8PayWebDialog shouldOverrideUrlLoading4 Exception");
                    }
                    return true;
                }
                //支付页站点的url在当前WebView中加载
                Log.e("Tobin", "U8PayWebDialog shouldOverrideUrlLoading3");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("Tobin", "Tobin U8PayWebDialog onPageFinished");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("Tobin", "Tobin U8PayWebDialog onPageStarted");
            }
        });

    }

    /**
     * Appends every order field and SDK value to payViewUrl, so it must run once and before
     * initEvent; a second call would add another ?-block. Values are joined as they are, with no
     * URL encoding, and a null String becomes the text "null". For example, orderID "123" and
     * price 600 give "...?orderID=123&productName=...&price=600&...".
     */
    private void initData(){
        String orderID = data.getOrderID();
        String productName = data.getProductName();
        String productDesc = data.getProductDesc();
        String productId = data.getProductId();
        int price = data.getPrice();
        int buyNum = data.getBuyNum();
        String coinNum = data.getCoinNum() + "";
        String roleId = data.getRoleId();
        String roleName = data.getRoleName();
        String extension = data.getExtension();
        String roleLevel = data.getRoleLevel() + "";
        String serverId = data.getServerId();
        String serverName = data.getServerName();
        String vip = data.getVip();
        // zylUserID and zylUsername both take getSDKUserID, while zylSdkUserID takes the device ID
        // from GUtils.
        String zylUserID = U8SDK.getInstance().getSDKUserID();
        String zylUsername = U8SDK.getInstance().getSDKUserID();
        // Always sent empty.
        String zylExtention = "";
        String zylSdkUserID = GUtils.getDeviceID(U8SDK.getInstance().getContext());
        int zylAppID = U8SDK.getInstance().getAppID();
        int zylChannelID = U8SDK.getInstance().getCurrChannel();

        payViewUrl = payViewUrl + "?orderID=" + orderID;
        payViewUrl = payViewUrl + "&productName=" + productName;
        payViewUrl = payViewUrl + "&productDesc=" + productDesc;
        payViewUrl = payViewUrl + "&productId=" + productId;
        payViewUrl = payViewUrl + "&price=" + price;
        payViewUrl = payViewUrl + "&buyNum=" + buyNum;
        payViewUrl = payViewUrl + "&coinNum=" + coinNum;
        payViewUrl = payViewUrl + "&roleId=" + roleId;
        payViewUrl = payViewUrl + "&roleName=" + roleName;
        payViewUrl = payViewUrl + "&extension=" + extension;
        payViewUrl = payViewUrl + "&roleLevel=" + roleLevel;
        payViewUrl = payViewUrl + "&serverId=" + serverId;
        payViewUrl = payViewUrl + "&serverName=" + serverName;
        payViewUrl = payViewUrl + "&vip=" + vip;
        payViewUrl = payViewUrl + "&zylUserID=" + zylUserID;
        payViewUrl = payViewUrl + "&zylUsername=" + zylUsername;
        payViewUrl = payViewUrl + "&zylExtention=" + zylExtention;
        payViewUrl = payViewUrl + "&zylSdkUserID=" + zylSdkUserID;
        payViewUrl = payViewUrl + "&zylAppID=" + zylAppID;
        payViewUrl = payViewUrl + "&zylChannelID=" + zylChannelID;
    }

    /**
     * Needs the WebView from initView and the finished URL from initData, hence the call order in
     * onCreate.
     */
    private void initEvent() {
        Log.e("u8sdk", "Tobin: 2: " + payViewUrl);
        webView.loadUrl(payViewUrl);
    }

    @Override
    public void onBackPressed() {
        U8SDK.getInstance().onResult(33, "pay failed: u8 KEYCODE_BACK failed");
        dismiss();
        super.onBackPressed();
    }

}
