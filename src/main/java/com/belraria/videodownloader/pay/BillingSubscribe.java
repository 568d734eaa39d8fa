/*
 * Drives the one-time premium purchase through a BillingManager and turns purchase results into
 * stored state and app-wide broadcasts. A single process-wide instance is fetched with
 * sharedInstance, and initBillingManager must run before buy or checkSubscribeState can reach the
 * billing client. Once the client is set up, product details are prefetched into
 * BillingConstants.SKUDETAILS_MAP, so buy can launch the purchase flow from that cache; if the
 * cache is still empty, buy queries the details itself and launches from the reply. Purchase
 * updates passed to the manager's listener are handled in onPurchasesUpdated, which acknowledges
 * new purchases, records the result through SubscribeJsonUtils and broadcasts success or failure.
 */
package com.belraria.videodownloader.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.vo.ConstValue;

import java.util.ArrayList;
import java.util.List;

public class BillingSubscribe {

    public BillingManager mBillingManager;
    public Context mCtx;
    public static BillingSubscribe billingSubscribe;
    public ProgressDlg mProgDlg;
    /**
     * Creates the instance on the first call and rebinds it to the given context on every call, so
     * later broadcasts and preference writes use the most recent caller's context.
     */
    public static BillingSubscribe sharedInstance(Context ctx) {
        if (null == billingSubscribe)
            billingSubscribe = new BillingSubscribe();
        billingSubscribe.setContext(ctx);

        return billingSubscribe;
    }

    private void setContext(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Does nothing while the manager has not been created.
     */
    private void startToSubscribe(Activity activity, SkuDetails skuDetails) {
        if (mBillingManager != null) {
            mBillingManager.initiatePurchaseFlow(activity,skuDetails);
        }
    }

    /**
     * Needs initBillingManager to have run first. With an empty cache it shows a progress dialog,
     * queries details for every id in arraySubsProductIds, caches each reply and starts the flow
     * only for the one matching szProductId; the dialog is closed here only when no details come
     * back. With a filled cache it launches straight from the map.
     */
    public void buy(final Activity activity, final String szProductId) {
        if (BillingConstants.SKUDETAILS_MAP.size() == 0) {
            mProgDlg = new ProgressDlg(activity);
            mProgDlg.showDialog();

            List<String> skuList = new ArrayList<String>();
            for (String scriptName : BillingConstants.arraySubsProductIds) {
                skuList.add(scriptName);
            }
                        billingSubscribe.getmBillingManager().querySkuDetailsAsync("inapp", skuList,
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetails) {
                                        // Process the result.
                                        if (skuDetails != null && skuDetails.size() > 0) {
                                            for (SkuDetails skuInfo : skuDetails) {
                                                BillingConstants.SKUDETAILS_MAP.put(skuInfo.getSku(), skuInfo);
                                                if (skuInfo.getSku().equals(szProductId)) {
                                                    startToSubscribe(activity, skuInfo);
                                                }
                                            }
                                        } else {
                                            mProgDlg.closeProgressDlg();
                                        }
                                    }
                                });
        } else {
            startToSubscribe(activity, BillingConstants.SKUDETAILS_MAP.get(szProductId));
        }
    }

    /**
     * Asks the manager to query owned purchases again; this is a no-op before initBillingManager.
     */
    public void checkSubscribeState() {
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    public BillingManager getmBillingManager() {
        return mBillingManager;
    }

    /**
     * The manager is built only once, so later calls keep the first listener whatever flag they
     * pass. The flag decides whether owned purchases are re-checked as soon as setup finishes.
     */
    public void initBillingManager(final boolean bCheckQueryStatus) {
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(mCtx, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    // Prefetching details here lets a later buy take its cached path.
                    onBillingInitCallBack();
                    if (bCheckQueryStatus) {
                        checkSubscribeState();
                    }
                }

                @Override
                public void onConsumeFinished(String token, BillingResult result) {
                }

                @Override
                public void onPurchasesUpdated(
                        int responseCode, List<Purchase> purchases) {
                    // Response codes: 0 = OK, 7 = item already owned, 8 = item not owned, 1 = user canceled
                    if (responseCode == 0) {
                        // One flag is shared across the loop and reassigned for each premium
                        // purchase, so the last matching purchase decides the outcome. A null
                        // list, or one with no premium purchase, leaves it false and leads to the
                        // restore-fail broadcast.
                        boolean isPayOK = false;
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                ArrayList<String> itemsList = purchase.getSkus();
                                // Defaulting to an empty id stops purchases without SKUs from
                                // matching and avoids reading from an empty list.
                                String firstItem = "";
                                if (itemsList.size() > 0) {
                                    firstItem = itemsList.get(0);
                                }
                                if (BillingConstants.PURCHASE_LIFETIME.equals(firstItem)) {
                                    // A pending purchase is not counted as purchased
                                    isPayOK = (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED);
                                    if (isPayOK) {
                                        // Purchases that are already acknowledged skip the
                                        // analytics event and the acknowledge call, but the stored
                                        // success info is still refreshed for them.
                                        if (!purchase.isAcknowledged()) {
                                            FirebaseUtils.logEvent(mCtx, "IAP_PURCHASE_OK");
                                            mBillingManager.acknowledgePurchase(
                                                    purchase.getPurchaseToken());
                                        }
                                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, firstItem);
                                    }
                                }
                            }
                        }
                        if (isPayOK) {
                            GlobalSetting.isVip = true;
                            Intent mainActionIntent = new Intent();
                            mainActionIntent.setAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
                            mCtx.sendBroadcast(mainActionIntent);
                        } else {
                            Intent mainActionIntent = new Intent();
                            mainActionIntent.setAction(ConstValue.ACTION_SUBSCRIPT_RESTORE_FAIL);
                            mCtx.sendBroadcast(mainActionIntent);
                        }

                    } else if (responseCode == 7) {
                        // An already-owned response is treated like a completed purchase: the
                        // premium id is stored without looking at any purchase object.
                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, BillingConstants.PURCHASE_LIFETIME);
                        GlobalSetting.isVip = true;
                        Intent mainActionIntent = new Intent();
                        mainActionIntent.setAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
                        mCtx.sendBroadcast(mainActionIntent);
                    } else if (responseCode == 8 || responseCode == 1) {
                        // A not-owned or canceled response clears the stored id; any other code
                        // changes nothing.
                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, "");
                    }
                }
            });
        }
    }

    public void onBillingInitCallBack() {
        queryAllSubscribe();
    }

    /**
     * Only the premium id is queried, and replies are merged into the shared map without clearing
     * it. An empty or null reply leaves the map unchanged, so buy will query again.
     */
    public void queryAllSubscribe() {
        if (mBillingManager != null) {
            List<String> skuList = new ArrayList<String>();
            skuList.add(BillingConstants.PURCHASE_LIFETIME);
            getmBillingManager().querySkuDetailsAsync("inapp", skuList,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetails) {
                            // Process the result.
                            if (skuDetails != null && skuDetails.size() > 0) {
                                for (SkuDetails skuInfo : skuDetails) {
                                    BillingConstants.SKUDETAILS_MAP.put(skuInfo.getSku(), skuInfo);
                                }
                            }
                        }
                    });
        }
    }

}
