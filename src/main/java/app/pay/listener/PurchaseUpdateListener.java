package app.pay.listener;

import app.common.PurchaseResult;
import app.common.PurchaseUpdateCallback;

import com.belraria.videodownloader.pay.BillingManager;

import java.util.List;

/**
 * Passes every purchase update, unchanged, to the billing manager; it keeps no state of its own.
 */
public final class PurchaseUpdateListener implements PurchaseUpdateCallback {
    public final BillingManager billingManager;

    public PurchaseUpdateListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }
    
    @Override
    public final void onPurchaseUpdate(PurchaseResult result, List list) {
        billingManager.handlePurchaseUpdate(result, list);
    }
}
