/*
 * Shows an alert with the given message and two buttons. The negative button only closes it. The
 * positive button closes it and opens the system's details page for this app, where refused
 * permissions can be granted.
 */
package com.obvalia.haowen.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

// Shown after a permission was refused: explains why and offers the app's settings page.
public class PermissionsDialog {

    public static void dialog(final Activity activity, String message) {
        // A dialog needs a live window, so a null or finishing activity gets none.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("去设置", (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI names this app, so settings opens this app's own page.
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .show();
    }
}
