// Stand-in for NoHttp's com.yanzhenjie.nohttp.BasicRequest: the part shared by rest and download requests.
package com.yanzhenjie.nohttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BasicRequest {
    private static final int TIMEOUT = 10000;
    private final String url;
    private final RequestMethod method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object cancelSign;
    private volatile boolean canceled;

    protected BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    // Opens the connection (retryCount more attempts when connecting fails) and sends the body.
    protected HttpURLConnection connect(String contentType, byte[] body, int retryCount) throws Exception {
        checkNetwork();
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            try {
                conn.connect();
            } catch (IOException e) {
                if (attempt >= retryCount) {
                    throw e;
                }
                continue;
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            return conn;
        }
    }

    // The library's own error types for the failures that have one.
    public static Exception mapError(Exception e) {
        Exception mapped = e instanceof MalformedURLException ? new URLError(e.getMessage())
                : e instanceof UnknownHostException ? new UnKnownHostError(e.getMessage())
                : e instanceof SocketTimeoutException ? new TimeoutError(e.getMessage()) : e;
        if (mapped != e) {
            mapped.initCause(e);
        }
        return mapped;
    }

    private static void checkNetwork() throws NetworkError {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return;
        }
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new NetworkError("No network is connected.");
        }
    }
}
