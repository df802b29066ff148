package com.obvalia.haowen.app.utils;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.haowen.app.R;

public class ProgressDialogs {
    /**
     * Static, so the app shares one loading dialog. It keeps the Context of the first caller until
     * dismissDialog() or a back-key cancel.
     */
    public static Dialog proDialog;
    public static ObjectAnimator anim;

    public static void dismissDialog(){
        if (proDialog != null) {
            proDialog.dismiss();
            proDialog = null;
        }if (anim != null) {
            anim.cancel();
            anim = null;
        }
    }

    /**
     * Only the first call builds the dialog; later calls, until it is dismissed or cancelled, reshow
     * the same one and ignore ctx.
     */
    public static void showProgressDialog(Context ctx) {
        if (proDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View proDlgView = inflater.inflate(R.layout.dlg_progress_bar, null);
            FrameLayout cv = proDlgView.findViewById(R.id.cv);
            TextView tipTextView = proDlgView
                    .findViewById(R.id.tipTextView);// 提示文字

            ImageView imageView = proDlgView.findViewById(R.id.loading);
            // The image turns once every 1.5 s, forever. Only dismissDialog() cancels it, which a
            // back-key cancel runs too.
            anim = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
            anim.setDuration(1500);
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            anim.start();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                tipTextView.setTextColor(ctx
                        .getResources().getColor(R.color.colorTheme));
            }
            proDialog = new Dialog(ctx, R.style.loading_dialog);// 创建自定义样式dialog
            proDialog.show();
            proDialog.setCanceledOnTouchOutside(false);
            // A back-key cancel releases the dialog and anim as dismissDialog() does, so the next
            // call builds a new dialog on its own ctx instead of reshowing one whose screen may be
            // gone.
            proDialog.setCancelable(true);// 可以用“返回键”取消
            proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog == proDialog) {
                        dismissDialog();
                    }
                }
            });
            // 设置布局
            proDialog.setContentView(cv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

        } else if (!proDialog.isShowing()) {
            proDialog.show();
        }
    }

}
