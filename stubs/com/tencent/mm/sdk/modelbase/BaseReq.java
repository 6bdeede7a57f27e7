// Stand-in for the WeChat SDK (com.tencent.mm.sdk, billing; not served by any registry):
// the base of the requests IWXAPI.sendReq takes.
package com.tencent.mm.sdk.modelbase;

/**
 * There is no toBundle or fromBundle, unlike WeChat's BaseReq.
 */
public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();
}
