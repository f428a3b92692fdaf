// Stand-in for NoHttp's com.yanzhenjie.nohttp.RequestMethod: only the members the app calls.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    POST
}
