package com.obvalia.haowen.app.utils;

import android.content.Context;
import android.widget.Toast;

// Short toasts used app-wide.
public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        // A fragment's context is null once it is detached; the reply then has no screen to show on.
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
