/*
 * Base fragment that records the screen size when its view is created and can show a
 * half-transparent spinner dialog. The size and the dialog are static, so every instance reads and
 * overwrites the same values.
 */
package com.obvalia.haowen.app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.obvalia.haowen.app.R;

public class BaseFragment extends Fragment {
    /**
     * Shared by all instances; each showProgressDialog call replaces it, so a later dismiss
     * through this field reaches only the newest dialog.
     */
    public static ProgressDialog myDialog;
    public static float ScreenW;
    public static float ScreenH;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        // Needs an attached activity, since getActivity() is used without a check; the sizes are
        // in pixels stored as floats, for example 1080 and 1920.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ScreenW = dm.widthPixels;
        ScreenH = dm.heightPixels;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showProgressDialog(String msg, Context context) {
        myDialog = new ProgressDialog(context);
        myDialog.setMessage(msg);
        myDialog.setIcon(R.mipmap.icon);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setIndeterminate(true);
        myDialog.setCancelable(true);
        myDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = myDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        // 一定要重新设置, 才能生效
        lp.alpha = 0.5f; // 透明度
        lp.dimAmount = 0.5f; // 黑暗度
        dialogWindow.setAttributes(lp);
        myDialog.show();

        //监听返回键事件
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    // Back dismisses the dialog and finishes the host activity, returning true so
                    // the default cancel does not also run; other keys return false and keep their
                    // normal handling.
                    case KeyEvent.KEYCODE_BACK:
                        Log.i("aaa", "KEYCODE_BACK");
                        myDialog.dismiss();
                        getActivity().finish();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }
}
