/*
 * Holds five public string constants named as actions; the class has no state or methods, so
 * callers only read these fields.
 */
package com.selriro.st;

public class DataPackingManager {
    public static final String ACTION_REQUEST_STATUS = "com.normezo.watch.reqstatu";
    public static final String ACTION_NORMEZO_DATASEND = "com.normezo.watch.datasend";
    public static final String ACTION_UPDATE_USER_INFO = "com.normezo.watch.userinfo";
    public static final String ACTION_SET_LOCALE = "com.normezo.watch.setlocale";
    public static final String ACTION_APPS_RECEIVER = "android.intent.action.APPReceiver";

}
