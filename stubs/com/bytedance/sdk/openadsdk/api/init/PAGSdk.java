/*
 * Stand-in for the Pangle SDK's entry point. There is no ad network here; init only reports
 * success.
 */
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

public class PAGSdk {

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        callback.success();
    }
}
