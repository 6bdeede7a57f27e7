// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils, not served by any registry):
// the exception handed to RequestCallBack.onFailure. Only what the app's code uses.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    /** HTTP status code, or 0 when the request did not get an answer. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
