/*
 * Holds the preference key names; each key gets the BANBEN suffix, so with "1" the UID key is
 * "uid1".
 */
package com.obvalia.haowen.app.base;

//SharedPreferences 存放变量
public class SV {

    /**
     * Changing it renames every key, so values stored under the old suffix are no longer read.
     */
    private static String BANBEN = "1";

    public static String USER = "user" + BANBEN;
    public static String UID = "uid" + BANBEN;
    public static String TOKEN = "token" + BANBEN;
    public static String NAME = "name" + BANBEN;
    public static String IMG = "img" + BANBEN;
}
