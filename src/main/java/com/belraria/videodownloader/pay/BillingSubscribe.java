package com.belraria.videodownloader.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import b.a.a.a.g_2;
import b.a.a.a.k;
import b.a.a.a.p;
import b.a.a.a.q;

import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.vo.ConstValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingSubscribe {

    public BillingManager mBillingManager;
    public Context mCtx;
    public static BillingSubscribe billingSubscribe;
    public ProgressDlg mProgDlg;
    public static BillingSubscribe sharedInstance(Context ctx) {
        if (null == billingSubscribe)
            billingSubscribe = new BillingSubscribe();
        billingSubscribe.setContext(ctx);

        return billingSubscribe;
    }

    private void setContext(Context ctx) {
        mCtx = ctx;
    }

    private void startToSubscribe(Activity activity, p skuDetails) {
        if (mBillingManager != null) {
            mBillingManager.initiatePurchaseFlow(activity,skuDetails);
        }
    }

    public void buy(final Activity activity, final String szProductId) {
        if (BillingConstants.SKUDETAILS_MAP.size() == 0) {
            mProgDlg = new ProgressDlg(activity);
            mProgDlg.showDialog();

            List<String> skuList = new ArrayList<String>();
            for (String scriptName : BillingConstants.arraySubsProductIds) {
                skuList.add(scriptName);
            }
                        billingSubscribe.getmBillingManager().querySkuDetailsAsync("inapp", skuList,
                                new q() {
                                    @Override
                                    public void onSkuDetailsResponse(g_2 billingResult,
                                                                     List<p> skuDetails) {
                                        // Process the result.
                                        if (skuDetails != null && skuDetails.size() > 0) {
                                            for (p skuInfo : skuDetails) {
                                                BillingConstants.SKUDETAILS_MAP.put(skuInfo.a(), skuInfo);
                                                if (skuInfo.a().equals(szProductId)) {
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

    public void checkSubscribeState() {
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    public BillingManager getmBillingManager() {
        return mBillingManager;
    }

    public void initBillingManager(final boolean bCheckQueryStatus) {
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(mCtx, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    onBillingInitCallBack();
                    if (bCheckQueryStatus) {
                        checkSubscribeState();
                    }
                }

                @Override
                public void onConsumeFinished(String token, g_2 result) {
                }

                @Override
                public void onPurchasesUpdated(
                        int responseCode, List<k> purchases) {
                    // Response codes: 0 = OK, 7 = item already owned, 8 = item not owned, 1 = user canceled
                    if (responseCode == 0) {
                        boolean isPayOK = false;
                        if (purchases != null) {
                            for (k purchase : purchases) {
                                JSONObject json = purchase.c;
                                ArrayList<String> itemsList = new ArrayList<String>();
                                if (json.has("productIds")) {
                                    JSONArray productIds = json.optJSONArray("productIds");
                                    if (productIds != null) {
                                        for (int i = 0; i < productIds.length(); i++) {
                                            itemsList.add(productIds.optString(i));
                                        }
                                    }
                                } else if (json.has("productId")) {
                                    itemsList.add(json.optString("productId"));
                                }
                                String firstItem = "";
                                if (itemsList.size() > 0) {
                                    firstItem = itemsList.get(0);
                                }
                                if (BillingConstants.PURCHASE_LIFETIME.equals(firstItem)) {
                                    // A purchaseState of 4 is not counted as purchased
                                    isPayOK = (json.optInt("purchaseState", 1) != 4);
                                    if (isPayOK) {
                                        if (!json.optBoolean("acknowledged", true)) {
                                            FirebaseUtils.logEvent(mCtx, "IAP_PURCHASE_OK");
                                            mBillingManager.acknowledgePurchase(
                                                    json.optString("token", json.optString("purchaseToken")));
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
                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, BillingConstants.PURCHASE_LIFETIME);
                        GlobalSetting.isVip = true;
                        Intent mainActionIntent = new Intent();
                        mainActionIntent.setAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
                        mCtx.sendBroadcast(mainActionIntent);
                    } else if (responseCode == 8 || responseCode == 1) {
                        SubscribeJsonUtils.updateSubscribeSuccessInfo(mCtx, "");
                    }
                }
            });
        }
    }

    public void onBillingInitCallBack() {
        queryAllSubscribe();
    }

    public void queryAllSubscribe() {
        if (mBillingManager != null) {
            List<String> skuList = new ArrayList<String>();
            skuList.add(BillingConstants.PURCHASE_LIFETIME);
            getmBillingManager().querySkuDetailsAsync("inapp", skuList,
                    new q() {
                        @Override
                        public void onSkuDetailsResponse(g_2 billingResult,
                                                         List<p> skuDetails) {
                            // Process the result.
                            if (skuDetails != null && skuDetails.size() > 0) {
                                for (p skuInfo : skuDetails) {
                                    BillingConstants.SKUDETAILS_MAP.put(skuInfo.a(), skuInfo);
                                }
                            }
                        }
                    });
        }
    }

}
