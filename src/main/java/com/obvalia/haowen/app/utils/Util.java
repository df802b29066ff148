package com.obvalia.haowen.app.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

// Helpers for WeChat sharing.
public class Util {

    /** PNG bytes of bmp (WXMediaMessage.thumbData); needRecycle frees bmp afterwards. */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
