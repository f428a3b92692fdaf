// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Request: only the members the app calls.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public abstract class Request<T> extends BasicRequest {
    private final List<Object[]> params = new ArrayList<>();
    private String jsonBody;
    private int retryCount;

    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    public void setDefineRequestBodyForJson(String json) {
        jsonBody = json;
    }

    public void add(String key, String value) {
        params.add(new Object[]{key, value});
    }

    public void add(String key, File file) {
        params.add(new Object[]{key, file});
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    HttpURLConnection open() throws Exception {
        if (jsonBody != null) {
            return connect("application/json; charset=utf-8", jsonBody.getBytes(StandardCharsets.UTF_8), retryCount);
        }
        if (params.isEmpty()) {
            return connect(null, new byte[0], retryCount);
        }
        String boundary = "----NoHttpFormBoundary" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : params) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
            if (p[1] instanceof File) {
                File file = (File) p[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
            } else {
                out.write((head + "\r\n\r\n" + p[1]).getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return connect("multipart/form-data; boundary=" + boundary, out.toByteArray(), retryCount);
    }
}
