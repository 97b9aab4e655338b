// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a plain billing stand-in, not a rebuilt service; base of requests.
package com.tencent.mm.opensdk.modelbase;

/**
 * Empty here; the SDK's BaseReq has transaction, openId and checkArgs().
 */
public abstract class BaseReq {
}
