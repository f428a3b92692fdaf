// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.RequestQueue: only the members the app calls.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class RequestQueue {
    private final ExecutorService workers;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> pending = Collections.newSetFromMap(new ConcurrentHashMap<Request<?>, Boolean>());

    public RequestQueue(ExecutorService workers) {
        this.workers = workers;
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        pending.add(request);
        workers.execute(() -> run(what, request, listener));
    }

    public void cancelBySign(Object sign) {
        for (Request<?> r : pending) {
            if (sign.equals(r.getCancelSign())) {
                r.cancel();
            }
        }
    }

    public void stop() {
        workers.shutdownNow();
    }

    private <T> void run(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (request.isCanceled()) {
            pending.remove(request);
            return;
        }
        main.post(() -> listener.onStart(what));
        Response<T> response;
        try {
            HttpURLConnection conn = request.open();
            try {
                Headers headers = new Headers(conn);
                InputStream in = headers.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
                byte[] body = new byte[0];
                if (in != null) {
                    try (InputStream s = in) {
                        body = s.readAllBytes();
                    }
                }
                response = new Response<>(request.parseResponse(headers, body), headers.getResponseCode(), null);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            response = new Response<>(null, 0, BasicRequest.mapError(e));
        }
        final Response<T> result = response;
        main.post(() -> {
            pending.remove(request);
            if (!request.isCanceled()) {
                if (result.getException() == null) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
            }
            listener.onFinish(what);
        });
    }
}
