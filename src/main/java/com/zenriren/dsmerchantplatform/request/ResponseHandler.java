/*
 * Listener between a NoHttp request and the screen's ResultCallback. When asked to, it builds a
 * loading dialog that is shown on start and dismissed on finish, and cancelling that dialog aborts
 * the request. A 200 response whose code is "1000000" opens LoginActivity, after which the
 * callback still gets onSuccess; other status codes and transport failures show a toast and reach
 * onFailure.
 */
package com.zenriren.dsmerchantplatform.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenriren.dsmerchantplatform.R;
import com.zenriren.dsmerchantplatform.base.BaseBean;
import com.zenriren.dsmerchantplatform.user.LoginActivity;
import com.zenriren.dsmerchantplatform.util.ToastUtil;
import com.zenriren.dsmerchantplatform.view.LoadingDialog;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.NotFoundCacheError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.InterruptedIOException;
import java.net.ConnectException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler<T> implements OnResponseListener<T> {

    private Activity activity;
    private LoadingDialog loadingDialog;
    private Request<?> request;
    private ResultCallback<T> callback;

    public ResponseHandler(final Activity activity, Request<?> request, ResultCallback<T> callback, boolean canCancel,
                           boolean isLoading) {
        this.activity = activity;
        this.request = request;
        // The dialog exists only with a non-null activity and isLoading true, so a non-null dialog
        // elsewhere also means a non-null activity; canCancel decides whether the back key can
        // cancel it.
        if (activity != null && isLoading) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(canCancel);
            loadingDialog.setShowBackground(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ResponseHandler.this.request.cancel();
                }
            });
        }
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {
        // Skipped while the activity is finishing, since showing a dialog on a finishing window
        // can fail, and when the dialog is already visible.
        if (loadingDialog != null && !activity.isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onFinish(int what) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        // 请求成功
        if (callback != null) {
            if (response.responseCode() == 200) {
                // String results are parsed as JSON here; any other non-null result must be a
                // BaseBean, or the cast below throws. Unparseable text is only logged, and the
                // callback still runs.
                if (response.get() instanceof String) {
                    String body = (String) response.get();
                    try {
                        JSONObject json = new JSONObject(body);
                        if ("1000000".equals(json.getString("code"))) {
                            redirectToLogin();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (response.get() != null && "1000000".equals(((BaseBean) response.get()).code)) {
                        redirectToLogin();
                    }
                }
                // onSuccess runs even after a redirect to login, so callers still receive the
                // response.
                callback.onSuccess(what, response);
            } else {
                // Any status other than 200 counts as failure, so a 500 shows the network toast
                // and calls onFailure.
                ToastUtil.showMessageRes(activity, R.string.error_please_check_network);
                callback.onFailure(what, response);
            }
        }
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        Exception exception = response.getException();
        // Each exception type maps to one toast; a missing cache and an interrupted read, which
        // includes a socket timeout not reported as TimeoutError, stay silent, and anything else
        // gets the generic message.
        if (exception instanceof NetworkError) {// 网络不好
            ToastUtil.showMessageRes(activity, R.string.error_please_check_network);
        } else if (exception instanceof TimeoutError) {// 请求超时
            ToastUtil.showMessageRes(activity, R.string.error_timeout);
        } else if (exception instanceof UnKnownHostError) {// 找不到服务器
            ToastUtil.showMessageRes(activity, R.string.error_not_found_server);
        } else if (exception instanceof URLError) {// URL是错的
            ToastUtil.showMessageRes(activity, R.string.error_url_error);
        } else if (exception instanceof ConnectException) {
            ToastUtil.showMessageRes(activity, R.string.error_not_found_server);
        } else if (exception instanceof NotFoundCacheError) {
            // 没有缓存并不是错误
        } else if (exception instanceof InterruptedIOException){
            // 请求被中断或超时，不提示
        } else {
            ToastUtil.showMessageRes(activity, R.string.error_unknow);
        }
        Logger.e("错误：" + exception.getMessage());
        // onFailure is called for every exception type, silent ones included.
        if (callback != null) {
            callback.onFailure(what, response);
        }
    }

    // 跳转到登录
    private void redirectToLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // The action string sets this redirect intent apart from a plain launch of LoginActivity.
        intent.setAction("user_login_invalid");
        activity.startActivity(intent);
    }
}
