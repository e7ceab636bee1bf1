/*
 * Stand-in for the QQ open SDK's error value.
 */
package com.tencent.tauth;

public class UiError {

    /**
     * The QQ SDK exposes these as public fields; here they are private.
     */
    private final int errorCode;
    private final String errorMessage;
    private final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UiError{code=" + errorCode + ", message=" + errorMessage
                + ", detail=" + errorDetail + "}";
    }
}
