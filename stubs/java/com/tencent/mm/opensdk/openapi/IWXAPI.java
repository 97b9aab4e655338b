// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a plain billing stand-in, not a rebuilt service; the app's link to WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
