// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.StringRequest: only the members the app calls.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringRequest extends RestRequest<String> {
    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        return parseResponseString(responseHeaders, responseBody);
    }

    // The body decoded with the Content-Type's charset, UTF-8 when it names none.
    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) {
            return "";
        }
        Charset charset = StandardCharsets.UTF_8;
        String type = responseHeaders.get("Content-Type");
        if (type != null) {
            for (String param : type.split(";")) {
                param = param.trim();
                if (param.regionMatches(true, 0, "charset=", 0, 8)) {
                    charset = Charset.forName(param.substring(8).replace("\"", "").trim());
                }
            }
        }
        return new String(responseBody, charset);
    }
}
