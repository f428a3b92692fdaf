/*
 * NoHttp request that turns the response body into an object of the class given at construction:
 * the bytes are decoded to text with NoHttp's string helper, logged, then mapped by Gson.
 */
package com.zenriren.dsmerchantplatform.request;

import com.google.gson.Gson;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class GsonRequest<T> extends RestRequest<T> {

    private Class<T> clazz;

    public GsonRequest(String url, RequestMethod requestMethod, Class<T> clazz) {
        super(url, requestMethod);
        this.clazz = clazz;
    }

    @Override
    public T parseResponse(Headers rspHeaders, byte[] rspBody) {
        String json = StringRequest.parseResponseString(rspHeaders,rspBody);
        Logger.d(json);
        // Malformed JSON makes Gson throw JsonSyntaxException here.
        return new Gson().fromJson(json,clazz);
    }
}
