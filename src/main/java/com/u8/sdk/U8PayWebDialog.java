/*
 * Shows a full-screen dialog whose WebView loads a payment page built from a PayParams order.
 * onCreate sets the layout, configures the WebView, adds the order data to the URL and loads it,
 * in that order. Unlike U8PayDialog, it has no button mode, binds no JavaScript interface and
 * keeps every navigation inside its own WebView. It sends the order as one JSON text after the ?
 * rather than as key=value pairs.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.u8.sdk.utils.GUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class U8PayWebDialog extends Dialog {
    private PayParams data;
    private String payViewUrl;
    private Activity activity;


    private WebView webView;

    /**
     * onCreate needs data, and only this constructor supplies it.
     */
    public U8PayWebDialog(Context context, PayParams data,String payViewUrl) {
        super(context, getStyleId((Activity) context, "u8sdk_login_dialog_theme_full"));
        this.activity = (Activity) context;
        this.data = data;
        this.payViewUrl = payViewUrl;
        Log.e("Tobin", "u8sdk payViewUrl"  +payViewUrl);
    }

    public U8PayWebDialog(Context context, int theme) {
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
        // Must come before initView, whose findViewById searches this layout.
        this.setContentView(getLayoutId("u8_layout_pay_web_choice"));
        this.setCanceledOnTouchOutside(false);

        initView();
        initData();
        start();
        Log.e("Tobin", "u8sdk payViewUrl"  +payViewUrl);
    }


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

    private int getId(String id){
        return activity.getResources().getIdentifier(id, "id", activity.getPackageName());
    }

    private void initView(){
        webView = findViewById(getId("webview_pay"));
        // JavaScript and DOM storage are on, but no object is bound, so the page cannot call into
        // Java from this dialog.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);


        //----加载页面监听
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("Tobin", "U8PayWebDialog shouldOverrideUrlLoading");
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
     * Android's JSONObject.put removes the key when given null, so null String fields are left out
     * rather than sent as "null".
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
        String zylUserID = U8SDK.getInstance().getSDKUserID();
        String zylUsername = U8SDK.getInstance().getSDKUserID();
        String zylExtention = "";
        String zylSdkUserID = GUtils.getDeviceID(U8SDK.getInstance().getContext());
        int zylAppID = U8SDK.getInstance().getAppID();
        int zylChannelID = U8SDK.getInstance().getCurrChannel();
        JSONObject json = new JSONObject();
        try {
            json.put("orderID",orderID);
            json.put("productName",productName);
            json.put("productDesc",productDesc);
            json.put("productId",productId);
            json.put("price",price);
            json.put("buyNum",buyNum);
            json.put("coinNum",coinNum);
            json.put("roleId",roleId);
            json.put("roleName",roleName);
            json.put("extension",extension);
            json.put("roleLevel",roleLevel);
            json.put("serverId",serverId);
            json.put("serverName",serverName);
            json.put("vip",vip);
            json.put("zylUserID",zylUserID);
            json.put("zylUsername",zylUsername);
            json.put("zylExtention",zylExtention);
            json.put("zylSdkUserID",zylSdkUserID);
            json.put("zylAppID",zylAppID);
            json.put("zylChannelID",zylChannelID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text is appended raw after ?, with no URL encoding, as in payViewUrl +
        // "?{\"orderID\":\"123\",...,\"price\":600,...}". Running initData twice would add a
        // second block.
        payViewUrl = payViewUrl+"?" + json.toString();
    }

    private void start(){
        // Needs the WebView from initView and the finished URL from initData, so onCreate calls it
        // last.
        webView.loadUrl(payViewUrl);
    }

}
