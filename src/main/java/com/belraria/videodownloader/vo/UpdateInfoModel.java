/*
 * Holds two integers, remark and build_code, with no behaviour attached.
 */
package com.belraria.videodownloader.vo;

public class UpdateInfoModel {

    public int remark;

    public int build_code;

}
