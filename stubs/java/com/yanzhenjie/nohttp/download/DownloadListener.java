// Stand-in for NoHttp's com.yanzhenjie.nohttp.download.DownloadListener: only the members the app calls.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    void onProgress(int what, int progress, long fileCount, long speed);

    void onDownloadError(int what, Exception exception);

    void onCancel(int what);

    void onFinish(int what, String filePath);
}
