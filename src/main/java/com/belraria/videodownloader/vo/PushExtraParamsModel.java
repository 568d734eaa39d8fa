/*
 * Push extras: an action such as navweb, plus its URL and title.
 */
package com.belraria.videodownloader.vo;

/**
 * Notification
 * 消息体的附加参数
 */
public class PushExtraParamsModel {

    public static final String ACTION_NAV_WEB = "navweb";

    public String action;

    public String url;

    public String title;

}
