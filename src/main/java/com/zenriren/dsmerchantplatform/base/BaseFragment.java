/*
 * Template base for fragments: onCreateView inflates the subclass's getLayoutId layout into
 * rootView, then onActivityCreated calls initView before initData, so data loading can rely on
 * views already being bound. onCreate opens a NoHttp request queue for each fragment, and
 * onDestroy cancels and stops it.
 */
package com.zenriren.dsmerchantplatform.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenriren.dsmerchantplatform.util.ToastUtil;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public abstract class BaseFragment extends Fragment {

    /**
     * Requests tagged with this object are the ones cancelled in onDestroy.
     */
    private Object cancelSign = new Object();
    protected View rootView;
    /**
     * 请求队列
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.setTag(getClass().getName());
        // The queue runs five threads.
        requestQueue = NoHttp.newRequestQueue(5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(),container,false);
        return rootView;
    }

    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 显示 Toast
     */
    protected void showToast(String message) {
        // getActivity() returns null once the fragment is detached, so calling this then throws.
        ToastUtil.showMessage(getActivity().getApplicationContext(),message);
    }

    @Override
    public void onDestroy() {
        // Cancelling before stopping ends the tagged pending requests first.
        requestQueue.cancelBySign(cancelSign);
        requestQueue.stop();
        super.onDestroy();
    }
}
