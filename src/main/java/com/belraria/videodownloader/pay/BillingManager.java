/*
 * Connects a BillingClient once at construction, then sends every later request (purchase flow,
 * purchase query, SKU detail query, acknowledgement) through executeServiceRequest. That method
 * runs the request at once if the client is ready, or after a fresh connection attempt. The
 * client's own purchase-update listener is a PurchaseUpdateListener that is given this manager.
 * Results of queryPurchases reach the BillingUpdatesListener through handlePurchaseUpdate as a
 * bare response code plus list. onBillingClientSetupFinished is signalled only by the
 * constructor's connection, and disconnects are never reported.
 */
package com.belraria.videodownloader.pay;

import android.app.Activity;
import android.content.Context;

import app.pay.listener.PurchaseUpdateListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Wraps the Play Billing client. Every purchase reaching the listener is one the client reported.
 */
public class BillingManager {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult billingResult);

        /**
         * Gets the raw BillingResponseCode and the list passed to handlePurchaseUpdate. No
         * purchase state is filtered out, so the receiver must check each Purchase itself.
         */
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private final BillingClient mBillingClient;
    private final BillingUpdatesListener mBillingUpdatesListener;

    public BillingManager(Context ctx, BillingUpdatesListener updatesListener) {
        mBillingUpdatesListener = updatesListener;
        // Pending purchases are enabled, so a reported Purchase may not be paid yet.
        mBillingClient = BillingClient.newBuilder(ctx)
                .setListener(new PurchaseUpdateListener(this))
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK setup result is dropped silently: the listener never hears of setup,
                // and later requests try to connect again on demand.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Runs the request once the client is connected. If it cannot connect, the request still
     * runs, and the client answers it with an error result.
     */
    private void executeServiceRequest(final Runnable request) {
        // This check is the only one that avoids a reconnect. Each request made while the client
        // is not ready starts its own startConnection call.
        if (mBillingClient.isReady()) {
            request.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                request.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void initiatePurchaseFlow(final Activity activity, final SkuDetails skuDetails) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The result of launching is ignored here. How the purchase ends arrives through
                // the update listener set at construction, not as a return value.
                mBillingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            }
        });
    }

    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only in-app items are queried; subscriptions never reach the listener from here.
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        handlePurchaseUpdate(billingResult, purchases);
                    }
                });
            }
        });
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Unlike purchase queries, the answer goes straight to the caller's listener and
                // not through BillingUpdatesListener. itemType is a BillingClient.SkuType value
                // such as INAPP or SUBS.
                mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(itemType).build(), listener);
            }
        });
    }

    public void acknowledgePurchase(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The acknowledgement response is received by an empty listener, so nothing about
                // its outcome is passed on to BillingUpdatesListener.
                mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        });
    }

    /**
     * Public, so any code holding the manager can push results down the same path queryPurchases
     * uses. The list is forwarded unchanged, null included.
     */
    public void handlePurchaseUpdate(BillingResult billingResult, List<Purchase> purchases) {
        mBillingUpdatesListener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }
}
