/*
 * Stand-in for the IronSource SDK's ad info; no ad is ever shown here, so it carries nothing.
 */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
