// Stand-in for NoHttp's com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError: only the members the app calls.
package com.yanzhenjie.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {
    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }
}
