/*
 * Generic NoHttp response listener; what identifies the request, with separate success and failure
 * paths.
 */
package com.zenriren.dsmerchantplatform.request;

import com.yanzhenjie.nohttp.rest.Response;

public interface ResultCallback<T> {

    void onSuccess(int what, Response<T> response);

    void onFailure(int what, Response<T> response);
}
