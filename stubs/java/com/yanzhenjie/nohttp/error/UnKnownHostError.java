// Stand-in for NoHttp's com.yanzhenjie.nohttp.error.UnKnownHostError: only the members the app calls.
package com.yanzhenjie.nohttp.error;

public class UnKnownHostError extends Exception {
    public UnKnownHostError(String message) {
        super(message);
    }
}
