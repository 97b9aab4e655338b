// Stand-in for the okhttputils library (com.zhy:okhttputils): collects url, query params, body and tag into an OkHttp request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {
    private final String method;
    private HttpUrl.Builder url;
    private String content;
    private MediaType mediaType;
    private RequestBody requestBody;
    private Object tag;

    public OkHttpRequestBuilder(String method) {
        this.method = method;
    }

    public OkHttpRequestBuilder url(String url) {
        this.url = HttpUrl.get(url).newBuilder();
        return this;
    }

    public OkHttpRequestBuilder params(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) addParams(e.getKey(), e.getValue());
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String value) {
        url.addQueryParameter(key, value);
        return this;
    }

    public OkHttpRequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public OkHttpRequestBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public OkHttpRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public OkHttpRequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        // With no mediaType the body is sent without a Content-Type, while the library's
        // postString defaults to text/plain;charset=utf-8.
        RequestBody body = content != null ? RequestBody.create(mediaType, content) : requestBody;
        return new RequestCall(new Request.Builder().url(url.build()).method(method, body).tag(tag).build());
    }
}
