/* Stand-in for xUtils' response (com.lidroid.xutils.http.ResponseInfo): the result of a request. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
