/* Stand-in for xUtils (not served by any registry here): a failed request. */
package com.lidroid.xutils.exception;

/**
 * No getExceptionCode, unlike the library's HttpException.
 */
public class HttpException extends Exception {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
