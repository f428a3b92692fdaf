// Stand-in for NoHttp's com.yanzhenjie.nohttp.error.TimeoutError: only the members the app calls.
package com.yanzhenjie.nohttp.error;

public class TimeoutError extends Exception {
    public TimeoutError(String message) {
        super(message);
    }
}
