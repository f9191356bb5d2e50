/*
 * Turns calls from a payment web page into SDK results: U8PayDialog binds an instance to its
 * WebView as "kfgame", so page JavaScript can call the annotated methods. The status methods each
 * dismiss WXSDK.payDialog and pass a result code to U8SDK.onResult. wxPay posts order fields to a
 * server URL given by the page and stores the reply in the shared WXSDKPay.payParam. On the main
 * thread it then hands that object to WXSDK.WXPay and closes the dialog.
 */
package com.u8.sdk;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.net.URLEncoder;

public class PayInterface {

    public PayInterface() { }

    /**
     * Page JavaScript runs this on a WebView background thread, not the main thread; it dismisses
     * the dialog and reports code 10.
     */
    @JavascriptInterface
    public void paySuccess(String info)
    {
        Log.e("Tobin", "u8sdk PayInterface: info： " +info);
        WXSDK.payDialog.dismiss();
        U8SDK.getInstance().onResult(10,"pay seccess");
    }
    @JavascriptInterface
    public void payFail(String error)
    {
        WXSDK.payDialog.dismiss();
        U8SDK.getInstance().onResult(11,"pay fail");
        Log.e("Tobin", "u8sdk PayInterface: error： " +error);
    }
    /**
     * payBack below reports the same code 33 and message, so an onResult listener cannot tell the
     * two apart.
     */
    @JavascriptInterface
    public void payCancel()
    {
        WXSDK.payDialog.dismiss();
        U8SDK.getInstance().onResult(33,"pay cancel");
        Log.e("Tobin", "u8sdk PayInterface: payCancel");
    }
    @JavascriptInterface
    public void payBack()
    {
        WXSDK.payDialog.dismiss();
        U8SDK.getInstance().onResult(33,"pay cancel");
        Log.e("Tobin", "u8sdk PayInterface: payBack");
    }


    /**
     * Time in milliseconds of the last accepted wxPay call. It is static, so every instance shares
     * one throttle, and it starts at 0, so the first call passes.
     */
    private static long lastClickTime;

    /**
     * For example, after a call accepted at 10000, a call at 11000 (gap 1000) is rejected and
     * leaves the stamp at 10000, so a call at 11600 (gap 1600) passes. Synchronized so two calls
     * cannot both read the old stamp and both pass.
     */
    private synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    @JavascriptInterface
    public void wxPay(String info) {
        // A throttled call returns with no result callback and no dismissal.
        if (isFastClick()) {
            return;
        }
        Log.e("Tobin", "u8sdk PayInterface: wxPay info： " +info);
        try {
            // getString throws when a key is missing; the outer catch then reports code 11.
            final JSONObject jsonObject = new JSONObject(info);
            String wxExtensionUrl = jsonObject.getString("wxExtensionUrl") + "?";
            String appId = jsonObject.getString("appId");
            String channelId = jsonObject.getString("channelId");
            String sdkUserId = jsonObject.getString("sdkUserId");
            String orderId = jsonObject.getString("orderId");
            String spdata = jsonObject.getString("spdata");

            // Each value is UTF-8 URL-encoded so an & or = inside it cannot split the form body;
            // for example "a b&c" becomes "a+b%26c".
            String param = "zylAppID=" + URLEncoder.encode(appId, "UTF-8") +
                    "&zylChannelID=" + URLEncoder.encode(channelId, "UTF-8") +
                    "&zylSdkUserID=" + URLEncoder.encode(sdkUserId, "UTF-8") +
                    "&orderId=" + URLEncoder.encode(orderId, "UTF-8") +
                    "&spdata=" + URLEncoder.encode(spdata, "UTF-8");

            Log.e("u8sdk", "Tobin" + wxExtensionUrl + param );
            HttpUtils.doPostAsyn(wxExtensionUrl, param, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(final String result) {
                    Log.e("Tobin", "wxPay: " + result);
                    boolean ok = false;
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int state = resultJson.getInt("state");
                        if (state == 1) {
                            // Appending "" turns orderID into a string whether it arrives as a
                            // number or as text; the extension object is stored as its JSON text.
                            WXSDKPay.payParam.setOrderID(resultJson.getJSONObject("data").get("orderID")+"");
                            WXSDKPay.payParam.setExtension(resultJson.getJSONObject("data").getJSONObject("extension").toString());
                            ok = true;
                        } else {
                            U8SDK.getInstance().onResult(11,"pay fail");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        U8SDK.getInstance().onResult(11,"pay fail");
                    }
                    // Copied into a final local because the Runnable can only capture effectively
                    // final variables.
                    final boolean extended = ok;
                    // The dismissal runs even when the server rejected the order or the reply
                    // failed to parse.
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (extended) {
                                WXSDK.WXPay(WXSDKPay.payParam);
                            }
                            WXSDK.payDialog.dismiss();
                        }
                    });
                }
            });

        } catch (Exception e) {
            U8SDK.getInstance().onResult(11,"pay fail");
            e.printStackTrace();
        }
    }
}
