/*
 * Shows a bundled HTML page from the app's assets in a WebView, passing the order pay state and
 * the stored shop and member values to it as query parameters. initView sets up the WebView,
 * injects a JavaScript object whose close() ends the activity, and keeps navigation inside asset
 * pages. onDestroy clears cookies and takes the WebView apart.
 */
package com.zenriren.dsmerchantplatform.ahome;

import android.os.Build;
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

public class FoodManagementActivity extends BaseActivity {


    private WebView webView;
    /**
     * Pay state sent to the page when the launching intent has no non-empty "orderPayState" extra.
     */
    private String orderPayState = "1";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_food;
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        //支持多窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //注入js交互对象
        webView.addJavascriptInterface(new JsBridge(), "android");

        settings.setUseWideViewPort(true);
        //设置不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });


        // Mixed-content mode only exists from API 21; older versions keep their default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        if (!TextUtils.isEmpty(getIntent().getStringExtra("orderPayState"))) {
            orderPayState = getIntent().getStringExtra("orderPayState");
        }
        // Stored values fall back to 0 or an empty string, so with nothing stored the query is
        // orderPayState=1&supplierId=0&memberId=&memberMobile=&memberTokensupplier=.
        String url = "file:///android_asset/food/foodShelf.html?" +
                "orderPayState=" + orderPayState +
                "&supplierId=" + MyApplication.preferences.getInt("shops_id", 0) +
                "&memberId=" + MyApplication.preferences.getString("member_id", "") +
                "&memberMobile=" + MyApplication.preferences.getString("member_phone", "") +
                "&memberTokensupplier=" + MyApplication.preferences.getString("member_token", "");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在本页打开应用自带的页面, 其它链接不加载
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                }
                // Returning true in every case means the WebView never navigates on its own: asset
                // links are reloaded here by hand and all other links are dropped.
                return true;
            }
        });
    }


    class JsBridge {
        @JavascriptInterface
        public void close() {
            // Lets the page close this screen.
            FoodManagementActivity.this.finish();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {

            // The sync manager instance must exist before getInstance() is called;
            // removeAllCookie() clears every cookie the app's WebViews hold, not just this page's.
            CookieSyncManager.createInstance(MyApplication.context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();

            // The view is blanked, its history cleared and it is detached from its parent before
            // destroy(), and the field is nulled so the check above skips a second teardown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
