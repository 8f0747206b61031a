// A stand-in for the Baidu Mobads (百度联盟) ad SDK, which no registry serves. Holds only what the app
// calls.
package com.baidu.mobad.feeds;

/**
 * Options of one native ad request.
 */
public class RequestParameters {
    private int downloadAppConfirmPolicy;

    private RequestParameters() {
    }

    public static class Builder {
        private final RequestParameters parameters = new RequestParameters();

        /**
         * When the user is asked before an app download starts.
         */
        public Builder downloadAppConfirmPolicy(int policy) {
            parameters.downloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return parameters;
        }
    }
}
