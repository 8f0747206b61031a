// A stand-in for the Pangle (ByteDance 穿山甲) ad SDK, which no registry serves. Holds only what the
// app calls.
package com.bytedance.sdk.openadsdk;

/**
 * The settings passed to TTAdSdk.init.
 */
public class TTAdConfig {
    private String appId;
    private String appName;
    private boolean useTextureView;
    private int titleBarTheme;
    private int[] directDownloadNetworkType;
    private boolean allowShowNotify;
    private boolean allowShowPageWhenScreenLock;
    private boolean supportMultiProcess;
    private TTGlobalAppDownloadListener globalDownloadListener;

    private TTAdConfig() {
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            config.useTextureView = useTextureView;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            config.titleBarTheme = theme;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkType = types;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            config.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder globalDownloadListener(TTGlobalAppDownloadListener listener) {
            config.globalDownloadListener = listener;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
