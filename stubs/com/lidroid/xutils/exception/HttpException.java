// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils, not served by any registry):
// the exception handed to RequestCallBack.onFailure. Only what the app's code uses.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }

    /** exceptionCode: the HTTP status of a refused request. */
    public HttpException(int exceptionCode, String detailMessage) {
        // The status code only joins the message; xUtils keeps it for getExceptionCode.
        super(exceptionCode + " " + detailMessage);
    }
}
