/*
 * Checks and requests runtime permissions. checkPermission returns false at the first permission
 * not granted. requestPermission asks for the whole array under REQUEST_CODE_PERMISSION, and the
 * activity gets the answer in onRequestPermissionsResult under that code.
 */
package com.obvalia.haowen.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

// Runtime permission helpers for the call screen (audio / camera).
public class AndroidUtils {

    /**
     * This differs from PermissionUtil.REQUEST_CODE_ALBUM (2), so one result handler can tell the
     * two requests apart.
     */
    public static final int REQUEST_CODE_PERMISSION = 1;

    /** True when every permission is granted. */
    public static boolean checkPermission(Context context, String[] permissions) {
        // An empty array passes the loop and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSION);
    }
}
