/*
 * Stand-in for the IronSource SDK's ad placement; no ad is ever shown here, so it carries nothing.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
}
