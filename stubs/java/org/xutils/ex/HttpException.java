package org.xutils.ex;

import java.io.IOException;

/** Stand-in for xUtils3's HttpException: an HTTP status of 300 or more. */
public class HttpException extends IOException {
    public HttpException(int code, String detailMessage) {
        super("errorCode: " + code + ", errorMsg: " + detailMessage);
    }
}
