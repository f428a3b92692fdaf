/*
 * Base screen for the app's activities: onCreate locks portrait, records the activity in
 * ActivityCollector, inflates the subclass layout, builds a request queue and a download queue,
 * then calls initView and initData in that order. The request helpers stamp each call with the
 * stored member headers and one shared cancel tag, and hand results to a ResponseHandler tied to
 * this activity. onDestroy uses that tag to cancel whatever is still queued before stopping both
 * queues.
 */
package com.zenriren.dsmerchantplatform.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.zenriren.dsmerchantplatform.constants.MyApplication;
import com.zenriren.dsmerchantplatform.request.ResponseHandler;
import com.zenriren.dsmerchantplatform.request.ResultCallback;
import com.zenriren.dsmerchantplatform.util.ActivityCollector;
import com.zenriren.dsmerchantplatform.util.PasswordEncoder;
import com.zenriren.dsmerchantplatform.util.ToastUtil;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import de.greenrobot.event.EventBus;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 请求队列
     */
    private RequestQueue requestQueue;
    /**
     * 下载队列
     */
    private DownloadQueue downloadQueue;

    /**
     * One tag object per activity instance, set on every request and download so onDestroy can
     * cancel them all together with cancelBySign.
     */
    private Object cancelSign = new Object(); // 请求取消标志
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityCollector.addActivity(this);
        Logger.setTag(this.getClass().getName());
        // The layout is set before initView so views can be found there, and both queues exist
        // before initData runs, so requests started from initData find a live queue.
        setContentView(getLayoutId());
        // NoHttp runs up to five requests and three downloads at once; further ones wait in their
        // queue.
        requestQueue = NoHttp.newRequestQueue(5);
        downloadQueue = NoHttp.newDownloadQueue(3);

        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 显示 Toast
     */
    protected void showToast(String message) {
        ToastUtil.showMessage(getApplication().getApplicationContext(),message);
    }

    /**
     * 发起请求
     *
     * @param what
     *            请求的what
     * @param request
     *            请求实体
     * @param callback
     *            监听
     * @param canCancel
     *            是否可以取消请求
     * @param isLoading
     *            是否显示加载框
     */
    public <T> void request(int what, Request<T> request, ResultCallback<T> callback, boolean canCancel,
                            boolean isLoading) {
        request.setCancelSign(cancelSign);
        // Headers are read from preferences on each call, so newly stored member values apply at
        // once; a missing key sends an empty string.
        request.addHeader("memberTokensupplier", MyApplication.preferences.getString("member_token", ""));
        request.addHeader("memberMobile", MyApplication.preferences.getString("member_phone", ""));
        request.addHeader("memberId", MyApplication.preferences.getString("member_id", ""));
        requestQueue.add(what, request, new ResponseHandler<>(this, request, callback, canCancel, isLoading));
    }

    public <T> void requestWithParams(int what, Request<T> request, HashMap<String, String> params, ResultCallback<T> callback, boolean canCancel,
                                      boolean isLoading) {
        request.setCancelSign(cancelSign);
        request.addHeader("memberTokensupplier", MyApplication.preferences.getString("member_token", ""));
        request.addHeader("memberMobile", MyApplication.preferences.getString("member_phone", ""));
        request.addHeader("memberId", MyApplication.preferences.getString("member_id", ""));
        // The caller's map is changed in place and must not be null: the millisecond timestamp
        // goes in first so the sign covers it, and the sign is computed before it is itself added;
        // caller values under t or sign are overwritten.
        params.put("t", System.currentTimeMillis() + "");
        params.put("sign", PasswordEncoder.encode(PasswordEncoder.joinParams(params)));
        String abstracts = new Gson().toJson(params);
        Logger.e(abstracts);
        // The whole map, sign included, becomes the JSON body, so a map holding only id is sent
        // with three keys: id, t and sign.
        request.setDefineRequestBodyForJson(abstracts);
        requestQueue.add(what, request, new ResponseHandler<T>(this, request, callback, canCancel, isLoading));
    }

    /**
     *  下载
     */
    public void download(int what, DownloadRequest request, DownloadListener listener) {

        request.setCancelSign(cancelSign);
        downloadQueue.add(what,request,listener);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        // Each queue drops this activity's tagged work before it is stopped, and super runs last.
        requestQueue.cancelBySign(cancelSign);
        requestQueue.stop();
        downloadQueue.cancelBySign(cancelSign);
        downloadQueue.stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
