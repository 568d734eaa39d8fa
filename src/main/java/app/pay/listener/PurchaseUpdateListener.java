/*
 * Adapter that routes each purchase update from the billing client to
 * BillingManager.handlePurchaseUpdate, passing the result and purchase list through unchanged,
 * including a null list; the manager is fixed at construction.
 */
package app.pay.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.belraria.videodownloader.pay.BillingManager;

import java.util.List;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {
    public final BillingManager billingManager;

    public PurchaseUpdateListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }
    
    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        billingManager.handlePurchaseUpdate(result, list);
    }
}
