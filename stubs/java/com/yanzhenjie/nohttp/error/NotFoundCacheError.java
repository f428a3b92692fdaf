// Stand-in for NoHttp's com.yanzhenjie.nohttp.error.NotFoundCacheError: only the members the app calls.
package com.yanzhenjie.nohttp.error;

public class NotFoundCacheError extends Exception {
}
