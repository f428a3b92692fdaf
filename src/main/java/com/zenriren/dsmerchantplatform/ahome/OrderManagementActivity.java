/*
 * Shows order management as a bundled HTML asset in a WebView, passing the order state and the
 * stored member id, shop id, phone and token as query parameters. The order state is "1" by
 * default, is replaced by an orderPayState intent extra, and is then replaced by a JPush extra
 * JSON payload. Navigation is limited to asset URLs, the page can close the activity through the
 * bridge object named android, and onDestroy clears cookies and tears the WebView down.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseActivity;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.yanzhenjie.nohttp.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页--订单管理
 */

public class OrderManagementActivity extends BaseActivity {

    private WebView webView;
    /**
     * Replaced first by the intent extra, then by the push payload, so the push value wins when
     * both are present.
     */
    private String orderPayState = "1";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_food;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        webView
                //设置WebView属性，能够执行Javascript脚本
                .getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //注册供Javascript调用的接口
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //只有android5.0及以上才设置该方法
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("orderPayState"))) {
            orderPayState = getIntent().getStringExtra("orderPayState");
        }
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The substring test on the raw JSON decides whether to read the key; if the text
                // appears but not as a top-level key, getString throws, the exception is printed,
                // and the earlier value stays.
                String contentString = extras.getString("cn.jpush.android.EXTRA");
                if (!TextUtils.isEmpty(contentString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(contentString);
                        if (contentString.contains("orderPayState")) {
                            orderPayState = jsonObject.getString("orderPayState");
                            Logger.e("AAAAA" + orderPayState);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The shop id is stored as an int and is added to the URL as "0" when missing; the other
        // stored values default to empty strings.
        String url = "file:///android_asset/totalOrder.html?orderPayState=" + orderPayState + "&memberId=" + MyApplication.preferences.get("member_id", "") + "&supplierId=" + MyApplication.preferences.get("shops_id", 0)
                + "&memberMobile=" + MyApplication.preferences.get("member_phone", "") + "&memberTokensupplier=" + MyApplication.preferences.get("member_token", "");
        webView.loadUrl(url);
        //监听，当跳转url变化时操作
        webView.setWebViewClient(new WebViewClient() {
            @Override //当点击链接时,希望覆盖而不是打开新窗口; 只加载应用自带的页面
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL returns true, so links outside the app's assets are dropped instead of
                // opening a browser.
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);   //加载新的url
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // removeAllCookie clears the app-wide WebView cookie store, which affects other
            // WebViews in the same process as well.
            CookieSyncManager.createInstance(MyApplication.context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();

            // Loading a blank page and detaching from the parent before destroy stops the page
            // from running while the WebView is torn down.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    class JsBridge { // 映射到js的android对象
        @JavascriptInterface
        public void close() {  //供js调用，关闭页面
            finish();
        }
    }
}
