/*
 * Builds the one OkHttp client shared by the whole process and installs it in OkHttpUtils. Every
 * request the activities send through OkHttpUtils then uses the same timeouts, the same name
 * resolution and the same token header.
 */
package com.velviria.maimai;

import android.app.Application;

import com.king.base.util.SharedPreferencesUtils;
import com.velviria.maimai.http.AliDnsLookup;
import com.velviria.maimai.http.ApiEndpoints;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MaimaiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Connect, read and write timeouts all use ApiEndpoints.REQUEST_TIMEOUT, in seconds, and
        // host names are resolved through AliDnsLookup.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(ApiEndpoints.REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(ApiEndpoints.REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(ApiEndpoints.REQUEST_TIMEOUT, TimeUnit.SECONDS)
                .dns(new AliDnsLookup())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The session token saved at login goes with every request while it is set.
                        Request request = chain.request();
                        // The token is read from shared preferences again on each request, so a
                        // login or logout takes effect without rebuilding the client; a blank or
                        // whitespace-only token leaves the request as it was.
                        String token = SharedPreferencesUtils.getString(MaimaiApplication.this, "token", "");
                        if (token != null && !token.trim().isEmpty()) {
                            request = request.newBuilder().header("token", token).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        // Application.onCreate runs before any activity, so the first request an activity sends
        // already goes through this client.
        OkHttpUtils.initClient(client);
    }
}
