// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Response: only the members the app calls.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final T result;
    private final int responseCode;
    private final Exception exception;

    Response(T result, int responseCode, Exception exception) {
        this.result = result;
        this.responseCode = responseCode;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public int responseCode() {
        return responseCode;
    }

    public Exception getException() {
        return exception;
    }
}
