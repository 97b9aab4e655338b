/*
 * Reads each OkHttp response body as text for the okhttp-utils Callback chain, optionally logs it,
 * and passes the raw JSON string on as the parsed result.
 */
package com.velviria.maimai.http;

import com.google.gson.Gson;
import com.king.base.util.LogUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public abstract class JsonResultCallback extends Callback {

    @Override
    public Object parseNetworkResponse(Response response, int id) throws Exception {
        return parseBody(response, id);
    }

    public String parseBody(Response response, int id) throws Exception {
        // string() consumes the body stream, so the body cannot be read a second time after this
        // call.
        String json = response.body().string();

        if (ApiEndpoints.DEBUG) {
            LogUtils.e(json);
        }

        // Parsed result is not used; the raw body is returned
        ResultData resultData = new Gson().fromJson(json, ResultData.class);

        return json;
    }


}
