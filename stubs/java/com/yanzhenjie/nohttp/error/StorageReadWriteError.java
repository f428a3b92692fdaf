// Stand-in for NoHttp's com.yanzhenjie.nohttp.error.StorageReadWriteError: only the members the app calls.
package com.yanzhenjie.nohttp.error;

public class StorageReadWriteError extends Exception {
    public StorageReadWriteError(String message) {
        super(message);
    }
}
