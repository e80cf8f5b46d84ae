/*
 * Stand-in for the mediation host's API (the host is not part of this project): what went wrong,
 * where, and the ad network's own code and message.
 */
package jp.obnotia.vamp.mediation;

import jp.obnotia.vamp.VAMPError;

public class AdNetworkErrorInfo {

    public final String mMethodName;
    public final VAMPError mError;
    public final String mAdNetworkErrorCode;
    public final String mAdNetworkErrorMessage;

    private AdNetworkErrorInfo(Builder builder) {
        mMethodName = builder.mMethodName;
        mError = builder.mError;
        mAdNetworkErrorCode = builder.mAdNetworkErrorCode;
        mAdNetworkErrorMessage = builder.mAdNetworkErrorMessage;
    }

    public static class Builder {

        private final String mMethodName;
        private final VAMPError mError;
        private String mAdNetworkErrorCode;
        private String mAdNetworkErrorMessage;

        public Builder(String methodName, VAMPError error) {
            mMethodName = methodName;
            mError = error;
        }

        public Builder setAdNetworkErrorMessage(String message) {
            mAdNetworkErrorMessage = message;
            return this;
        }

        public Builder setAdNetworkErrorCode(String code) {
            mAdNetworkErrorCode = code;
            return this;
        }

        public AdNetworkErrorInfo build() {
            return new AdNetworkErrorInfo(this);
        }
    }
}
