// Stand-in for NoHttp's com.yanzhenjie.nohttp.error.URLError: only the members the app calls.
package com.yanzhenjie.nohttp.error;

public class URLError extends Exception {
    public URLError(String message) {
        super(message);
    }
}
