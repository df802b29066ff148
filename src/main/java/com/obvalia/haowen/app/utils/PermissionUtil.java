package com.obvalia.haowen.app.utils;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

// Storage and camera permissions needed by the photo picker.
public class PermissionUtil {

    public static final int REQUEST_CODE_ALBUM = 2;

    private static final String[] ALBUM_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * True when the picker may open now. Otherwise the permissions are requested and the answer
     * arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean ApplyPermissionAlbum(Activity activity) {
        if (AndroidUtils.checkPermission(activity, ALBUM_PERMISSIONS)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, ALBUM_PERMISSIONS, REQUEST_CODE_ALBUM);
        return false;
    }
}
