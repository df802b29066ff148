package com.obvalia.haowen.app.utils;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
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
     * dismissDialog().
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
     * Only the first call builds the dialog; later calls reshow the same one and ignore ctx.
     */
    public static void showProgressDialog(Context ctx) {
        if (proDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View proDlgView = inflater.inflate(R.layout.dlg_progress_bar, null);
            FrameLayout cv = proDlgView.findViewById(R.id.cv);
            TextView tipTextView = proDlgView
                    .findViewById(R.id.tipTextView);// 提示文字

            ObjectAnimator objectAnimator = new ObjectAnimator();
            ImageView imageView = proDlgView.findViewById(R.id.loading);
            // The image turns once every 1.5 s, forever. Only dismissDialog() cancels it.
            anim = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
            anim.setDuration(1500);
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            anim.start();

            if (Build.VERSION.SDK_INT > 19) {
                tipTextView.setTextColor(ctx
                        .getResources().getColor(R.color.colorTheme));
            }
            proDialog = new Dialog(ctx, R.style.loading_dialog);// 创建自定义样式dialog
            proDialog.show();
            proDialog.setCanceledOnTouchOutside(false);
            // A back-key cancel hides the dialog but keeps proDialog and anim set, so the next
            // call reshows that same dialog.
            proDialog.setCancelable(true);// 可以用“返回键”取消
            // 设置布局
            proDialog.setContentView(cv, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

        } else if (!proDialog.isShowing()) {
            proDialog.show();
        }
    }

}
