// Stand-in for the Qiniu upload SDK, whose served version lacks the calls this app makes: only the members this app calls.
package com.qiniu.android.http;

/**
 * The outcome of one upload: the HTTP status, or a negative code when no answer came.
 */
public class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int InvalidArgument = -4;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isNetworkBroken() {
        return statusCode == NetworkError;
    }
}
