// Stand-in for NoHttp's com.yanzhenjie.nohttp.NoHttp: only the members the app calls.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class NoHttp {
    private NoHttp() {
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(workers(threadPoolSize));
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(workers(threadPoolSize));
    }

    // n daemon threads taking tasks in the order added; tasks added after shutdown are dropped.
    private static ExecutorService workers(int n) {
        return new ThreadPoolExecutor(n, n, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "NoHttp");
            t.setDaemon(true);
            return t;
        }, new ThreadPoolExecutor.DiscardPolicy());
    }
}
