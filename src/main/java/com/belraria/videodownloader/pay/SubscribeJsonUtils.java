/*
 * Stores and reads the subscription state as a JSON string in the DbViewModel parameter
 * PN_PURCHASED_INFO. updateSubscribeSuccessInfo writes the purchase time, SKU and the success and
 * expired flags, and isSubscribeSuccess reads that record back to decide whether a subscription is
 * active.
 */
package com.belraria.videodownloader.pay;

import android.content.Context;
import android.text.TextUtils;

import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeJsonUtils {

    public static String KEY_IS_SUCCESS = "is_success";
    public static String KEY_IS_EXPIRED = "is_expired";

    public static String KEY_PURCHASE_DT = "purchase_dt";
    public static String KEY_PURCHASE_SKU = "purchase_sku";

    /**
     * Returns false for an empty record or JSON that fails to parse; otherwise true unless
     * is_expired is true, and because optBoolean yields false for a missing key, a record such as
     * {"is_success":true} counts as subscribed.
     */
    public static boolean isSubscribeSuccess(Context mCtx) {

        String jsonStr = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_PURCHASED_INFO);
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = null;
            boolean isExpired = false;
            try {
                jsonObject = new JSONObject(jsonStr);
                isExpired = jsonObject.optBoolean(KEY_IS_EXPIRED);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            if (isExpired) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public static void updateSubscribeSuccessInfo(Context mCtx, String sku) {
        JSONObject jsonObject = new JSONObject();
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dt = sdf.format(now);

        try {
            jsonObject.put(KEY_PURCHASE_DT, dt);
            jsonObject.put(KEY_PURCHASE_SKU, sku);
            jsonObject.put(KEY_IS_SUCCESS, true);
            jsonObject.put(KEY_IS_EXPIRED, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        // When Utility.isNullOrEmpty accepts the SKU, an empty string is stored instead, which
        // isSubscribeSuccess reads as not subscribed, so this call also clears the record.
        if (Utility.isNullOrEmpty(sku)) {
            jsonStr = "";
        }
        DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_PURCHASED_INFO, jsonStr);
    }

}
