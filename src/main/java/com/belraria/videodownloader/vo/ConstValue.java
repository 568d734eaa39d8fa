/*
 * Shared string constants, most of them action names whose values match their field names; none is
 * final, so any code can reassign them.
 */
package com.belraria.videodownloader.vo;

public class ConstValue {
    public static String ACTION_CLOSE_MAIN = "ACTION_CLOSE_MAIN";
    public static String ACTION_SUBSCRIPT_RESTORE_FAIL = "ACTION_SUBSCRIPT_RESTORE_FAIL";
    public static String ACTION_SUBSCRIBE_SUCCESS = "ACTION_SUBSCRIBE_SUCCESS";
    public static String KEY_NEW_USER_20231130 = "KEY_NEW_USER_20231130";

    public static String HAHAHA = "ins1^%$";
}
