/*
 * Pairs an action name, such as the static ACTION_ values, with an untyped parameter object.
 */
package com.belraria.videodownloader.vo;

import java.io.Serializable;

public class NotificationModel  implements Serializable {

    // ACTION定义请注册在此处
    public static String ACTION_PLAY_VIDEO = "ACTION_PLAY_VIDEO";

    public static String ACTION_NAV_DOWNLOAD = "ACTION_NAV_DOWNLOAD";

    public String action;

    public Object objParam;
}
