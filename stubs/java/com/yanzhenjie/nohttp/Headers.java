// Stand-in for NoHttp's com.yanzhenjie.nohttp.Headers: the response code and headers of one exchange.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {
    private final int responseCode;
    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Headers(HttpURLConnection connection) throws IOException {
        responseCode = connection.getResponseCode();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                values.put(e.getKey(), e.getValue());
            }
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String get(String name) {
        List<String> v = values.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }
}
