/*
 * Settings screen whose rows open help and information pages, and whose log-out and account-cancel
 * buttons end the session. Five rows open WebActivity and differ only in the "type" extra they
 * pass. The other row opens the question list. Log-out and account-cancel each ask for
 * confirmation, then run the same sequence: log out of JMessage, start LoginActivity, clear stored
 * preferences and close this screen.
 */
package com.obvalia.haowen.app.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;

public class SetActivity extends BaseActivity implements View.OnClickListener{

    /**
     * rootview, back and go are kept in fields; every other clickable row is wired directly in
     * initView.
     */
    private LinearLayout rootview;
    private ImageView back;
    private TextView go;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
    }

    /**
     * All rows share this activity as their click listener, so each row needs a matching case in
     * onClick.
     */
    private void initView(){
        back = findViewById(R.id.back);
        go = findViewById(R.id.go);
        rootview = findViewById(R.id.rootview);
        findViewById(R.id.bz).setOnClickListener(this);
        findViewById(R.id.cjwt).setOnClickListener(this);
        findViewById(R.id.gywm).setOnClickListener(this);
        findViewById(R.id.yhxy).setOnClickListener(this);
        findViewById(R.id.ysxy).setOnClickListener(this);
        findViewById(R.id.lxwm).setOnClickListener(this);
        findViewById(R.id.zhuxiao).setOnClickListener(this);
        back.setOnClickListener(this);
        go.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
       // Any id without a case does nothing.
       switch (view.getId()){
           case R.id.bz:
               // Help, about-us, user-agreement, privacy and contact each pass a distinct "type"
               // value, from 0 to 4, to the same WebActivity.
               startActivity(new Intent(this,WebActivity.class).putExtra("type",0));
               break;
           case R.id.cjwt:
               startActivity(new Intent(this,WenTiListActivity.class));
               break;
           case R.id.gywm:
               startActivity(new Intent(this,WebActivity.class).putExtra("type",1));
               break;
           case R.id.yhxy:
               startActivity(new Intent(this,WebActivity.class).putExtra("type",2));
               break;
           case R.id.ysxy:
               startActivity(new Intent(this,WebActivity.class).putExtra("type",3));
               break;
           case R.id.lxwm:
               startActivity(new Intent(this,WebActivity.class).putExtra("type",4));
               break;
           case R.id.back:
               finish();
               break;
           // Account cancellation shows a notice dialog, and confirming it ends the session the
           // same way log-out does.
           case R.id.zhuxiao:
               new AlertDialog.Builder(context)
                       .setMessage("注销提交成功,审核后三个工作日之内生效")
                       .setTitle("提示")
                       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                           // The empty negative handler leaves only the dialog's default
                           // dismissal, so cancelling changes nothing.
                           @Override
                           public void onClick(DialogInterface dialog, int which) {

                           }
                       }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       //退出当前账号，极光退出
                       JMessageClient.logout();
                       // startActivity only queues the launch, so the preferences below are
                       // cleared before LoginActivity runs; finish then removes this screen from
                       // the back stack.
                       startActivity(new Intent(context, LoginActivity.class));
                       SharedPreferencesUtil.deleteSP(context);
                       finish();
                   }
               }).show();
               break;
           // Log-out asks "确定退出吗" first, and only the positive button ends the session.
           case R.id.go:
               new AlertDialog.Builder(context)
                       .setMessage("确定退出吗")
                       .setTitle("提示")
                       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {

                           }
                       }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       //退出当前账号，极光退出
                       JMessageClient.logout();
                       // Same sequence as account cancellation: logging out of JMessage comes
                       // first, then the login screen, clearing the preferences, and closing this
                       // screen.
                       startActivity(new Intent(context, LoginActivity.class));
                       SharedPreferencesUtil.deleteSP(context);
                       finish();
                   }
               }).show();
               break;
       }
    }
}
