package com.obvalia.haowen.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

// Bitmap loading from local files.
public class ImageFileUtil {

    /** The image at path, or null when there is none or it cannot be decoded. */
    public static Bitmap loadResBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
