/*
 * Stand-in for the Pangle SDK's reward; no ad gives one here.
 */
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
}
