// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils, not served by any registry):
// the callback of HttpUtils.send; every method is called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * There is no onLoading or onCancelled here, unlike xUtils, so progress is never reported.
 */
public abstract class RequestCallBack<T> {

    /** Called before the request goes out. */
    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
