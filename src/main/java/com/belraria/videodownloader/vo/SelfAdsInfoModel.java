/*
 * Describes one in-house ad entry with its icon, link, titles, type and sort value. The nested
 * comparator orders entries ascending by sort.
 */
package com.belraria.videodownloader.vo;

import java.io.Serializable;
import java.util.Comparator;

public class SelfAdsInfoModel implements Serializable {

    public String package_info_id;

    public String lang_code;

    public String icon_url;

    public String nav_url;

    public String title;

    public String subtitle;

    public int type;

    public int sort;

    public static class SelfAdsInfoModelSort implements Comparator<SelfAdsInfoModel> {

        @Override
        public int compare(SelfAdsInfoModel o1, SelfAdsInfoModel o2) {
            // Subtraction yields ascending order only while the difference of two sort values fits
            // in an int.
            return o1.sort - o2.sort;
        }
    }

}
