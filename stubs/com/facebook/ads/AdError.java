/* Stand-in for the ad service, which is not rebuilt here: no ad network, every load fails. */
package com.facebook.ads;

/**
 * Lacks the library's predefined errors, such as NETWORK_ERROR.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
