/*
 * Stand-in for the IronSource SDK's initialization callback.
 */
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
