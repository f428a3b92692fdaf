// Stand-in for NoHttp's com.yanzhenjie.nohttp.error.NetworkError: only the members the app calls.
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {
    public NetworkError(String message) {
        super(message);
    }
}
