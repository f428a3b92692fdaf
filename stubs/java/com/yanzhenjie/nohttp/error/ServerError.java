// Stand-in for NoHttp's com.yanzhenjie.nohttp.error.ServerError: only the members the app calls.
package com.yanzhenjie.nohttp.error;

public class ServerError extends Exception {
    public ServerError(String message) {
        super(message);
    }
}
