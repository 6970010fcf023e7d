/*
 * In-app purchases through Google Play Billing. The client connects at init and ends at release.
 * pay reads "productId" from the JSON request and starts the purchase flow; Lua gets
 * "notify_pay_handler" with {"ret":0,"token":...,"orderId":...} for each purchase, or
 * {"ret":1,"msg":...}.
 */
package com.game.main;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance is the client's purchase listener, so results of any purchase flow arrive at
 * onPurchasesUpdated. init must run before pay, and release ends the connection.
 */
public class GooglePayManager implements PurchasesUpdatedListener {

    private static final String TAG = "GooglePay";

    /**
     * This is kept as the Activity that launchBillingFlow needs.
     */
    private MainActivity activity;
    private BillingClient billingClient;

    public void init(MainActivity act) {
        activity = act;
        // The billing library requires enablePendingPurchases before build. setListener(this)
        // routes every purchase update here.
        billingClient = BillingClient.newBuilder(act).setListener(this).enablePendingPurchases().build();
        // Connecting is asynchronous and both callbacks only log. Until setup finishes, or after a
        // disconnect, pay reports "billing is not ready".
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "billing setup: " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "billing service disconnected");
            }
        });
    }

    public void release() {
        billingClient.endConnection();
    }

    /**
     * For example {"productId":"gem_100"} queries "gem_100". Malformed JSON or a missing key
     * throws JSONException, which becomes a ret 1 reply.
     */
    public void pay(String requestInfo) {
        String productId;
        try {
            productId = new JSONObject(requestInfo).getString("productId");
        } catch (JSONException e) {
            notifyFailure("bad request: " + e.getMessage());
            return;
        }
        // Checking readiness first avoids querying a client that has no connection.
        if (!billingClient.isReady()) {
            notifyFailure("billing is not ready");
            return;
        }
        // Exactly one product of type INAPP is asked for, so at most the first returned entry is
        // used.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        // The reply comes back asynchronously through this listener; pay itself returns before any
        // purchase starts.
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // A product unknown to the store gives an OK code with an empty list, so both
                // cases count as not found.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                    notifyFailure("product not found: " + billingResult.getDebugMessage());
                    return;
                }
                BillingFlowParams.ProductDetailsParams detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList.get(0))
                        .build();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(detailsParams))
                        .build();
                // OK here only means the purchase screen launched. Whether the user actually pays
                // arrives later in onPurchasesUpdated.
                BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    notifyFailure(launchResult.getDebugMessage());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Every non-OK code, including a user cancel, becomes one ret 1 reply carrying the numeric
        // code and the debug message.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            notifyFailure("purchase failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }
        // Each purchase in the update gets its own ret 0 message, so one update can produce
        // several Lua calls.
        for (Purchase purchase : purchases) {
            try {
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                json.put("token", purchase.getPurchaseToken());
                json.put("orderId", purchase.getOrderId());
                MainActivity.notifyLuaHandler("notify_pay_handler", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same handler name as success, so Lua tells the outcomes apart by "ret".
     */
    private void notifyFailure(String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 1);
            json.put("msg", msg);
            MainActivity.notifyLuaHandler("notify_pay_handler", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
