// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a plain billing stand-in, not a rebuilt service. WeChat counts
// as not installed (API level 0) unless a test's own call sets a level; sendReq keeps the request for lastRequest().
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static volatile int supportApi = 0;
    private static volatile BaseReq lastRequest;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return supportApi;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastRequest = req;
                return true;
            }
        };
    }

    public static void setWXAppSupportAPI(int level) {
        supportApi = level;
    }

    public static BaseReq lastRequest() {
        return lastRequest;
    }
}
