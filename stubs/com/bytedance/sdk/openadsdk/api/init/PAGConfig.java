/*
 * Stand-in for the Pangle SDK's configuration: the app id.
 */
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {

    private String appId;

    public static class Builder {
        private final PAGConfig config = new PAGConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public PAGConfig build() {
            return config;
        }
    }
}
