/*
 * Holds the billing switch, the single in-app product id and a shared cache of fetched product
 * details, which the subscription code fills and reads.
 */
package com.belraria.videodownloader.pay;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

public final class BillingConstants {
    public static final boolean IS_BILLING = true;

    public static final String PURCHASE_LIFETIME = "premium_user";
    public static String[] arraySubsProductIds = {PURCHASE_LIFETIME};

    public static final String TEST_PURCHASED = "android.test.purchased";

    public final static Map<String, SkuDetails> SKUDETAILS_MAP = new HashMap<>();


}
