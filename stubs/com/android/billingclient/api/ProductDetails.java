/*
 * Stand-in for Google Play Billing's product details; the stand-in store knows no product.
 */
package com.android.billingclient.api;

public class ProductDetails {
}
