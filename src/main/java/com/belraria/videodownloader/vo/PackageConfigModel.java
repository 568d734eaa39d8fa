/*
 * Holds an app id and ad unit identifiers, grouped by format (banner, open, native, incentive,
 * full) and tier (default, high, top, exit-screen). Every field stays null until it is set.
 */
package com.belraria.videodownloader.vo;

public class PackageConfigModel {
    public String APPID;
    public String ADMOB_BANNER;
    public String OPEN_ADS_DEFAULT;
    public String NATIVE_ADS_DEFAULT;
    public String INCENTIVE_ADS_DEFAULT;
    public String OPEN_ADS_HIGH;
    public String NATIVE_ADS_HIGH;
    public String INCENTIVE_ADS_HIGH;
    public String FULL_ADS_HIGH;
    public String NATIVE_ADS_TOP_FOR_EXIT;
    public String NATIVE_ADS_HIGH_FOR_EXIT;
    public String NATIVE_ADS_FOR_EXIT;
    public String OPEN_ADS_TOP;
    public String NATIVE_TOP_ADS;
    public String INCENTIVE_ADS_TOP;
    public String FULL_TOP_ADS;
    public String FULL_ADS_DEFAULT;

}
