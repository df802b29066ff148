/*
 * Shows and submits a certification image for one of two kinds, chosen by the "type" extra (1 for
 * education, any other value for the industry kind), each with its own pair of fetch and update
 * endpoints. On start, initData fetches the current record and shows its image and review status.
 * Tapping the image opens a single-image picker under request code 29. onActivityResult then hands
 * the compressed file to upImg, which uploads it, stores the returned URL in img_url and reveals
 * the submit button. Pressing that button runs pushImg, which posts img_url to the update endpoint
 * and closes the screen on success.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.utils.GlideEngine;
import com.obvalia.haowen.app.utils.PermissionUtil;
import com.obvalia.haowen.app.utils.PermissionsDialog;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XinXiActivity extends BaseActivity {
    private TextView titler;
    private LinearLayout rootview;
    private int type; //1学历认证 2 行业认证
    /**
     * Kept so the anonymous network callbacks can pass this activity as the Context for Glide,
     * toasts and dialogs.
     */
    private XinXiActivity context;
    private TextView content,go;
    private ImageView img;
    /**
     * Shared by all three requests: initData and upImg set it, and pushImg reads it. The submit
     * click does nothing while it is null.
     */
    private String img_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xinxi);
        // A missing extra defaults to 1. Every value other than 1 selects the industry title,
        // placeholder and endpoints, both here and in initData and pushImg.
        type = getIntent().getIntExtra("type",1);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v->finish());
        titler = findViewById(R.id.titler);
        content = findViewById(R.id.content);
        rootview = findViewById(R.id.rootview);
        img = findViewById(R.id.img);
        go = findViewById(R.id.go);
        // Request code 29 must match the check in onActivityResult and the retry in
        // onRequestPermissionsResult.
        img.setOnClickListener(v -> toPhotoPicker(29));
        go.setOnClickListener(v -> {
            if (img_url!=null){
                pushImg();
            }
        });
        if (type==1){
            titler.setText("学历认证");
            img.setImageResource(R.mipmap.bg_xueli_cailao);
        }else {
            img.setImageResource(R.mipmap.bg_zhiye_cailao);
            titler.setText("行业认证");
        }
    }
    private void toPhotoPicker(int c) {
        // The picker opens only when this returns true. Otherwise nothing opens here, and
        // onRequestPermissionsResult reopens it once the first requested permission comes back
        // granted.
        if (PermissionUtil.ApplyPermissionAlbum(this)) {
            // Single selection with direct return and compression on, so the result carries one
            // item whose compressed path onActivityResult uploads.
            PictureSelector.create(this)
                    .openGallery(PictureConfig.TYPE_IMAGE)
                    .imageSpanCount(4)// 每行显示个数
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .isSingleDirectReturn(true)// 是否静默模式单图返回
                    .previewImage(true)// 是否可预览图片
                    .isCamera(true)// 是否显示拍照按钮
                    .imageFormat(".JPEG")// 拍照保存图片格式后缀
                    .isZoomAnim(true)// 图片列表点击缩放效果
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .showCropGrid(false)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .forResult(c);
        }
    }
    private void initData() {
        String url = "https://api.app-server.example/api/v1/user/geteducationauth";
        if (type!=1){
            url = "https://api.app-server.example/api/v1/user/getuserjodauth";
        }
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Any other result_code shows the server message. Parse errors,
                            // including a key missing for getJSONObject or getString, land in the
                            // catch and leave the screen as far as it was drawn.
                            if (object.optInt("result_code") == 200) {
                               JSONObject  data = object.getJSONObject("data");
                                if (data!=null) {
                                    // The submit button stays hidden here and is only shown after
                                    // a new image is uploaded in upImg.
                                    go.setVisibility(View.GONE);
                                    content.setText("");
                                    img_url = data.getString("auth_img");
                                    // A URL shorter than 10 characters counts as no image. For
                                    // example, an empty auth_img keeps the placeholder picture,
                                    // and the final check below then leaves the text empty.
                                    if (img_url!=null&&img_url.length()>=10){
                                        Glide.with(context)
                                                .load(img_url)
                                                .into(img);
                                        content.setText("你的认证正在审核中，请耐心等待");
                                    }
                                    // getJSONObject throws when check_log is absent, so control
                                    // then goes to the catch and the pending message set above
                                    // stays on screen.
                                    JSONObject  log = data.getJSONObject("check_log");
                                    if (log!=null) {
                                        String check_status = log.getString("check_status");
                                        String check_content = log.getString("check_content");
                                        //审核状态 1 审核通过 2 审核拒绝，其他为审核中
                                        if (check_status.equals("1")){
                                            content.setText("审核通过");
                                        }else if (check_status.equals("2")){
                                            content.setText("您的认证被拒绝，原因是： "+check_content);
                                        }else {
                                            content.setText("你的认证正在审核中，请耐心等待");
                                        }
                                    }else {
                                        if (img_url!=null&&img_url.length()>=10){
                                            content.setText("你的认证正在审核中，请耐心等待");
                                        }else {
                                            content.setText("");
                                        }
                                    }
                                    // Runs last and overrides any status text: without a usable
                                    // image the message is cleared, even when check_log says
                                    // approved or rejected.
                                    if (img_url==null||img_url.length()<10){
                                        content.setText("");
                                    }
                                }
                            } else {
                                ToastUtil.showShortToast(context,object.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Reached only from the submit click with img_url set. It posts the URL rather than the file,
     * since upImg has already uploaded the file.
     */
    private void pushImg() {
        String url = "https://api.app-server.example/api/v1/user/updateeducationauth";
        if (type!=1){
            url = "https://api.app-server.example/api/v1/user/updateuserjodauth";
        }
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.post()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("auth_img",img_url)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                // Success closes the screen; the new status is fetched again by
                                // initData the next time this activity is created.
                                finish();
                            } else {
                                ToastUtil.showShortToast(context,object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Uploads the picked file as the multipart field "file" to the upload service. The URL it
     * returns is what pushImg later sends.
     */
    private void upImg(File f) {
        ProgressDialogs.showProgressDialog(this);
        OkHttpUtils.post()
                .url("https://upload.app-server.example/api/v1/upload/uploadfile")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addFile("file", f.getName(), f)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                              JSONObject data = object.getJSONObject("data");
                                img_url = data.getString("img_url");
                                Glide.with(context).load(img_url).into(img);
                                // Hides the status text and shows submit, so the user confirms
                                // this image before pushImg sends it.
                                content.setVisibility(View.GONE);
                                go.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.showShortToast(context,object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to RESULT_OK with code 29. Cancelling the picker leaves the current image
        // and img_url untouched.
        if (resultCode == RESULT_OK && requestCode == 29) {
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            // Reads only the first item, matching maxSelectNum(1). It takes the compressed path
            // because compress(true) is set in toPhotoPicker.
            upImg(new File(images.get(0).getCompressPath()));
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Reuses request code 29, so the picked image flows into the same upload path.
            toPhotoPicker(29);
        } else {
            // Any denial of the first permission, or an empty result array, shows the explanation
            // dialog instead of the picker.
            PermissionsDialog.dialog(this, "需要访问内存卡和拍照权限");
        }
    }

}
