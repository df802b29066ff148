/*
 * Shows the signed-in user's profile and lets them edit it. initData fetches the profile with the
 * stored token and fills both the read-only views and the editable inputs. The xiugai button
 * switches between view mode and edit mode; leaving edit mode calls upData, which saves the form,
 * renames the JMessage user and then calls initData again to reload. The avatar is picked with
 * PictureSelector, uploaded by upImg and pushed to JMessage from onActivityResult. Sex and
 * identity come from bottom wheel pop-ups, and the self-description round-trips through
 * ZiShuActivity into the shared field str, which upData sends.
 */
package com.obvalia.haowen.app.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.UserBean;
import com.obvalia.haowen.app.utils.GlideEngine;
import com.obvalia.haowen.app.utils.ImageFileUtil;
import com.obvalia.haowen.app.utils.PermissionUtil;
import com.obvalia.haowen.app.utils.PermissionsDialog;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.CircleImageView;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity for dialogs, resources, Glide and token lookups, including inside the
     * asynchronous HTTP callbacks.
     */
    private PersonalDataActivity context;
    /**
     * Its text is the only record of the current mode: "修改" means view mode and "完成" means edit
     * mode, and onClick branches on it.
     */
    private TextView xiugai;
    private CircleImageView headerimg;
    /**
     * Editable inputs, visible only in edit mode; name2 and jianjie2 are their read-only
     * counterparts, and initData fills both sets.
     */
    private EditText name,jianjie;
    private TextView sex,shengfen;
    private TextView zhiyejingli,zishu,jiaoyujingli;
    /**
     * Builds the wheel picker windows and sets the window dim level behind them.
     */
    private PopWindowManager manager;
    /**
     * Null whenever the picker is closed, because each window's dismiss listener clears its field;
     * sfWindow below follows the same rule.
     */
    private PopupWindow sexWindow;
    private PopupWindow sfWindow;
    /**
     * Anchor view the picker windows are shown against, at the bottom of the screen.
     */
    private RelativeLayout rootview;
    /**
     * Set from the server in initData and from ZiShuActivity's result; upData sends it only when
     * it has at least one character.
     */
    private String str;//自述信息
    /**
     * Read-only display views shown in view mode; upData does not write to them, so they change
     * only when initData reloads.
     */
    private TextView name2,jianjie2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because the response callback writes into the views
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        context = this;
        manager = new PopWindowManager();
        initView();
        initData();
    }
    /**
     * Runs a GET with the stored token, checks result_code with a plain JSONObject and, only on
     * 200, parses the same text again with Gson into UserBean. Each text field overwrites its
     * views only when non-empty, so blank server values leave the current text in place. Sex maps
     * 1 to 男 and every other value, such as 0 or 2, to 女. A non-200 reply shows the server's
     * message, and a JSONException is only printed. upData calls this again after a successful
     * save.
     */
    private void initData() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.service.example/api/v1/user/info")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code")== 200){
                                Gson gson = new Gson();
                                UserBean bean = gson.fromJson(response,UserBean.class);
                                if (!TextUtils.isEmpty(bean.getData().getNickname())){
                                    name.setText(bean.getData().getNickname());
                                    name2.setText(bean.getData().getNickname());
                                }
                                 if(!TextUtils.isEmpty(bean.getData().getSignature())){
                                     jianjie2.setText(bean.getData().getSignature());
                                     jianjie.setText(bean.getData().getSignature());
                                }
                                 if(!TextUtils.isEmpty(bean.getData().getIdentity())){
                                     shengfen.setText(bean.getData().getIdentity());
                                }
                                 if(!TextUtils.isEmpty(bean.getData().getHeadimgurl())){
                                     Glide.with(context).load(bean.getData().getHeadimgurl()).into(headerimg);
                                }
                                 if(bean.getData().getSex()==1){
                                     sex.setText("男");
                                 }else {
                                     sex.setText("女");
                                 }
                                 // A non-empty self-description is also copied into str so
                                 // ZiShuActivity and upData start from it, and the text is
                                 // darkened; otherwise zishu keeps its layout text and color.
                                 if(!TextUtils.isEmpty(bean.getData().getSelf_description())){
                                   str = bean.getData().getSelf_description();
                                 zishu.setText(bean.getData().getSelf_description());
                                 zishu.setTextColor(context.getResources().getColor(R.color.color_333333));
                                }
                            }else {
                                ToastUtil.showShortToast(context,object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    /**
     * Looks up the views and starts the screen in view mode, which matches the "修改" branch of
     * onClick. The setClickable(false) calls must come after setOnClickListener, because setting a
     * listener makes a view clickable again.
     */
    private void initView(){
       xiugai = findViewById(R.id.xiugai);
       findViewById(R.id.back).setOnClickListener(this);
       headerimg = findViewById(R.id.headerimg);
       jianjie = findViewById(R.id.jianjie);
       jianjie2 = findViewById(R.id.jianjie2);
       sex = findViewById(R.id.sex);
       shengfen = findViewById(R.id.shengfen);
       zhiyejingli = findViewById(R.id.zhiyejingli);
       zishu = findViewById(R.id.zishu);
       jiaoyujingli = findViewById(R.id.jiaoyujingli);
       rootview = findViewById(R.id.rootview);
        name = findViewById(R.id.name);
        name2 = findViewById(R.id.name2);
       headerimg.setOnClickListener(this);
       sex.setOnClickListener(this);
       shengfen.setOnClickListener(this);
       zhiyejingli.setOnClickListener(this);
       zishu.setOnClickListener(this);
       jiaoyujingli.setOnClickListener(this);
       xiugai.setOnClickListener(this);
        jianjie.setVisibility(View.GONE);
       name.setVisibility(View.GONE);
        sex.setClickable(false);
        shengfen.setClickable(false);
        headerimg.setClickable(false);
        zishu.setClickable(false);
    }
    @Override
    public void onClick(View view) {
        // zhiyejingli and jiaoyujingli are never disabled, so they open their screens in both
        // modes; the avatar, sex, identity and self-description triggers work only in edit mode.
        switch (view.getId()){
            case R.id.xiugai:
                // Entering edit mode shows the inputs in place of the read-only views, darkens the
                // sex and identity text and enables their triggers.
                if(xiugai.getText().equals("修改")){
                    xiugai.setText("完成");
                    name.setVisibility(View.VISIBLE);
                    jianjie.setVisibility(View.VISIBLE);
                    jianjie2.setVisibility(View.GONE);
                    name2.setVisibility(View.GONE);
                    sex.setTextColor(context.getResources().getColor(R.color.black));
                    shengfen.setTextColor(context.getResources().getColor(R.color.black));
                    sex.setClickable(true);
                    shengfen.setClickable(true);
                    headerimg.setClickable(true);
                    zishu.setClickable(true);
                }else {
                    xiugai.setText("修改");
                    jianjie.setVisibility(View.GONE);
                    name.setVisibility(View.GONE);
                    jianjie2.setVisibility(View.VISIBLE);
                    name2.setVisibility(View.VISIBLE);
                    sex.setTextColor(context.getResources().getColor(R.color.color_CCCCCC));
                    shengfen.setTextColor(context.getResources().getColor(R.color.color_CCCCCC));
                    sex.setClickable(false);
                    shengfen.setClickable(false);
                    headerimg.setClickable(false);
                    zishu.setClickable(false);
                    upData();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.headerimg:
                // When the album permission is already held, the picker opens here; otherwise
                // onRequestPermissionsResult opens the same picker once the first requested
                // permission is granted. The picker returns one compressed, uncropped image under
                // CHOOSE_REQUEST to onActivityResult.
                if(PermissionUtil.ApplyPermissionAlbum(this)){
                    PictureSelector.create(PersonalDataActivity.this)
                            .openGallery(PictureConfig.TYPE_IMAGE)
                            .imageSpanCount(4)// 每行显示个数
                            .maxSelectNum(1)// 图片最大选择数量,如果是单选，可以不必设置。
                            .selectionMode(PictureConfig.SINGLE)
                            .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                            .previewImage(true)// 是否可预览图片
                            .isCamera(true)// 是否显示拍照按钮
                            .imageFormat(".JPEG")// 拍照保存图片格式后缀,默认jpeg
                            .isZoomAnim(true)// 图片列表点击-缩放效果
                            .enableCrop(false)// 是否裁剪
                            .compress(true)// 是否压缩
                            .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                            .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                            .imageEngine(GlideEngine.createGlideEngine())
                            .forResult(PictureConfig.CHOOSE_REQUEST);
            }
                break;
            case R.id.jiaoyujingli:
                startActivity(new Intent(context,XueLiRZActivity.class));
                break;
            case R.id.sex:{
                // The list is rebuilt on every click, and selected is a one-element array so the
                // lambdas and the scroll listener can write into it. The third argument to
                // createPriceWindow equals the item count in both pickers: 2 here and 5 for
                // identity.
                List<String> mData = new ArrayList<>();
                mData.add("男");
                mData.add("女");
                final String[] selected = new String[1];
                // The dismiss listener resets the window to null, so each opening builds a fresh
                // window bound to this click's selection.
                if (sexWindow==null) {
                    // The wheel reports its middle row once it is first laid out, so a confirm
                    // without scrolling takes 男, the first item.
                    sexWindow = manager.createPriceWindow(context, mData, 2, v -> sexWindow.dismiss(), v -> {
                        sexWindow.dismiss();
                        sex.setText(selected[0]);
                    }, new ScrollPickerAdapter.OnScrollListener() {
                        @Override
                        public void onScrolled(View view) {
                            String tag = (String) view.getTag();
                            if (null != tag) {
                                selected[0] =tag;
                            }
                        }
                    });
                }
                // Shows the picker at the bottom and dims the window to 0.4; the dismiss listener
                // set just after restores full opacity.
                sexWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                manager.backgroundAlpha(context,0.4f);
                //添加pop窗口关闭事件
                sexWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        sexWindow = null;
                        manager.backgroundAlpha(context,1f);
                    }
                });
            } break;
            // Uses the same pattern as the sex picker with five identities. The chosen text goes
            // into shengfen, which upData sends as identity.
            case R.id.shengfen:{
                List<String> mData2 = new ArrayList<>();
                mData2.add("家长");
                mData2.add("中学在读");
                mData2.add("大学在读");
                mData2.add("硕博在读");
                mData2.add("毕业生");
                final String[] selected = new String[1];
                if (sfWindow== null) {
                    sfWindow = manager.createPriceWindow(this, mData2, 5, v -> sfWindow.dismiss(), v -> {
                        sfWindow.dismiss();
                        shengfen.setText(selected[0]);
                    }, new ScrollPickerAdapter.OnScrollListener() {
                        @Override
                        public void onScrolled(View view) {
                            String tag = (String) view.getTag();
                            if (null != tag) {
                                selected[0] = tag;
                            }
                        }
                    });
                }
                // Dims the screen behind the identity picker, and the listener below undoes this
                // on dismiss.
                sfWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                manager.backgroundAlpha(context,0.4f);
                //添加pop窗口关闭事件
                sfWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    sfWindow = null;
                    manager.backgroundAlpha(context,1f);
                }
            });
            } break;
            case R.id.zhiyejingli:
                // Opens a separate screen, and no result is read back.
                startActivity(new Intent(context,ZhiYeActivity.class));
                break;
            case R.id.zishu:
                // Passes the current str to ZiShuActivity under request code 111; onActivityResult
                // replaces str only when that screen returns result code 100.
                startActivityForResult(new Intent(context,ZiShuActivity.class).putExtra("str",str),111);
                break;
                default:
                    break;
        }
    }

    /**
     * Sends a multipart POST with the image under the form field "file" and the stored token
     * header. On result_code 200 it shows the local file in headerimg, not a server URL, so the
     * new avatar appears without a reload; otherwise it shows the server's message.
     */
    private void upImg(File file) {
        ProgressDialogs.showProgressDialog(this);
        OkHttpUtils.post().url("https://upload.service.example/api/v1/upload/uploadheadimg")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addFile("file", file.getName(),file)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code")== 200){
                                Glide.with(context).load(file).into(headerimg);
                            }else {
                                ToastUtil.showShortToast(context,object.optString("message"));
                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Requires a non-empty nickname; with an empty one it shows a toast and sends nothing. Sex is
     * encoded as the reverse of initData's mapping: 男 gives 1 and any other text gives 2. The form
     * is sent as a PUT with the token header.
     */
    private void upData(){
        if(TextUtils.isEmpty(name.getText().toString())){
            ToastUtil.showShortToast(context,"请输入用户名");
        }else{
          int sexCode;
            if(sex.getText().toString().equals("男")){
                sexCode=1;
            }else{
                sexCode=2;
            }
            ProgressDialogs.showProgressDialog(context);
            FormBody.Builder build = new FormBody.Builder()
                    .add("nickname",name.getText().toString())
                    .add("sex",sexCode+"")
                    .add("signature",jianjie.getText().toString())
                    .add("identity",shengfen.getText().toString());
            // self_description is included only when str has content, for example after initData
            // found one or ZiShuActivity returned one.
            if(str!=null&&str.length()>=1){
                build.add("self_description",str);
            }
            if(!TextUtils.isEmpty(jianjie.getText().toString())){
                build.add("signature",jianjie.getText().toString());
            }
            OkHttpUtils.put().url("https://api.service.example/api/v1/user/updateinfo")
                    .requestBody(build.build())
                    .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build()
                    .execute(new StrCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            try {
                                JSONObject object = new JSONObject(response);
                                // On success the JMessage nickname is updated if a JMessage user
                                // is signed in, and its outcome is only logged. initData then
                                // reloads the profile, which refreshes name2 and jianjie2.
                                if (object.optInt("result_code")== 200){
                                    UserInfo myInfo = JMessageClient.getMyInfo();
                                    if(myInfo!=null) {
                                        myInfo.setNickname(name.getText().toString());
                                        JMessageClient.updateMyInfo(UserInfo.Field.nickname, myInfo, new BasicCallback() {
                                            @Override
                                            public void gotResult(int i, String s) {
                                                if (i == 0) {
                                                    //更新成功
                                                    Log.e("-------",i+"------1---"+s);
                                                } else {
                                                    Log.e("-------",i+"-----2----"+s);
                                                }
                                            }
                                        });
                                    }
                                    initData();
                                }else {
                                    ToastUtil.showShortToast(context,object.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK&&requestCode ==PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            // The upload starts, and the path is saved under SV.IMG without waiting for the
            // upload's result.
            upImg(new File(images.get(0).getCompressPath()));
            SharedPreferencesUtil.putSP(context, SV.IMG, images.get(0).getCompressPath());//本地保存头像路径
            //jm头像更新
            if (ImageFileUtil.loadResBitmap(images.get(0).getCompressPath()) != null){
                JMessageClient.updateUserAvatar(new File(images.get(0).getCompressPath()), new BasicCallback() {
                    @Override
                    public void gotResult(int i, String s) {
                        if (i == 0) {
                            //更新成功
                            Log.e("-------",i+"------1---"+s);
                        } else {
                            Log.e("-------",i+"-----2----"+s);
                        }
                    }
                });
            }
        }
        // Any result code other than 100 keeps the previous str.
        if(requestCode ==111 && resultCode == 100){
            str = data.getStringExtra("str");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission is checked, whatever the request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PictureSelector.create(PersonalDataActivity.this)
                    .openGallery(PictureConfig.TYPE_IMAGE)
                    .imageSpanCount(4)// 每行显示个数
                    .maxSelectNum(1)// 图片最大选择数量,如果是单选，可以不必设置。
                    .selectionMode(PictureConfig.SINGLE)
                    .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .imageFormat(".JPEG")// 拍照保存图片格式后缀,默认jpeg
                    .isZoomAnim(true)// 图片列表点击-缩放效果
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .imageEngine(GlideEngine.createGlideEngine())
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            // On a denial it shows an explanation dialog, and no picker opens.
            PermissionsDialog.dialog(PersonalDataActivity.this, "需要访问内存卡和拍照权限");
        }
    }
}
