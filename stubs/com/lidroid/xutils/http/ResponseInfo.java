// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils, not served by any registry):
// the answer handed to RequestCallBack.onSuccess; result holds the body as text.
package com.lidroid.xutils.http;

/**
 * This holds only the result and the status code; xUtils's ResponseInfo also carries the headers.
 */
public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
