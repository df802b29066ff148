/*
 * Collects a title, a body, an optional topic label and up to three images, then posts them as one
 * form. Each image is picked one at a time with PictureSelector and uploaded right away. Only the
 * URL the server returns is kept in img1s to img3s, and later sent with the form. Tapping the
 * label row fetches the topic list again each time and shows it in a bottom scroll-picker popup.
 * Network callbacks write the label and image fields, and submit reads them, so whatever has
 * finished uploading when "go" is tapped is what gets sent.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields: the views bound in initView, the label and image URLs written by
 * network callbacks, and the popup reference that is cleared on dismiss.
 */
public class HWTJPushActivity extends BaseActivity implements View.OnClickListener{


    /**
     * This is the activity itself, kept so that the anonymous callbacks below can pass it as the
     * Context for dialogs, preferences and Glide, where `this` would mean the callback.
     */
    private HWTJPushActivity context;

    private TextView titler;
    private ImageView back;
    private EditText name;
    private EditText content;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private LinearLayout bqll;
    private TextView biaoqian;
    private TextView go;

    private LinearLayout rootview;

    /**
     * Non-null only while the label popup exists; its dismiss listener sets it back to null.
     */
    private PopupWindow biaoqianPop;
    private PopWindowManager manager;

    /**
     * Holds the label text picked in the popup. That same string is sent as topic_label; it stays
     * empty if no label was picked (a null value would throw when the form is built).
     */
    private String biaoqianID = "";

    /**
     * URLs returned by the upload endpoint, one per image slot; each stays null until that slot's
     * upload succeeds, and submit sends only the non-empty ones as img01 to img03.
     */
    private String img1s;
    private String img2s;
    private String img3s;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        context = this;
        manager = new PopWindowManager();
        // Must follow setContentView, because the findViewById calls in initView look up views in
        // that layout.
        initView();

    }

    private void initView() {
        titler =  findViewById(R.id.titler);
        back =  findViewById(R.id.back);
        back.setOnClickListener(this);
        name =  findViewById(R.id.name);
        content =  findViewById(R.id.content);
        img1 =  findViewById(R.id.img1);
        img2 =  findViewById(R.id.img2);
        img3 =  findViewById(R.id.img3);
        biaoqian =  findViewById(R.id.biaoqian);
        go =  findViewById(R.id.go);
        rootview =  findViewById(R.id.rootview);
        bqll =  findViewById(R.id.bqll);

        biaoqian.setOnClickListener(this);
        go.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);

        titler.setText("好物推荐");
    }



    @Override
    public void onClick(View v) {
        // Request codes 29, 39 and 49 tie each image view to a slot; onActivityResult maps them
        // back to slots 1, 2 and 3 for upImg.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.biaoqian:
                getTitler();
                break;
            case R.id.go:
                submit();
                break;
            case R.id.img1:
                toPhotoPicker(29);
                break;
            case R.id.img2:
                toPhotoPicker(39);
                break;
            case R.id.img3:
                toPhotoPicker(49);
                break;
        }
    }

    private void toPhotoPicker(int code) {
        // When ApplyPermissionAlbum returns false, this tap opens no picker;
        // onRequestPermissionsResult opens it once the permission is granted.
        if (PermissionUtil.ApplyPermissionAlbum(this)) {
            // Single image, returned as soon as it is picked and compressed, which is why
            // onActivityResult reads getCompressPath; the code passed in comes back as
            // requestCode.
            PictureSelector.create(this)
                    .openGallery(PictureConfig.TYPE_IMAGE)// 图片
                    .imageEngine(GlideEngine.createGlideEngine())
                    .imageSpanCount(4)// 每行显示个数 int
                    .maxSelectNum(1)// 最大图片选择数量 int
                    .selectionMode(PictureConfig.SINGLE)// 单选
                    .isSingleDirectReturn(true)
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .imageFormat(".JPEG")// 拍照保存图片格式后缀
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .enableCrop(false)// 是否裁剪 true or false
                    .compress(true)// 是否压缩 true or false
                    .freeStyleCropEnabled(false)
                    .showCropGrid(false)
                    .forResult(code);//结果回调onActivityResult code
        }
    }

    private void submit() {
        // Trimmed first, so a title of only spaces counts as empty and is rejected like a blank
        // one.
        String titleText = name.getText().toString().trim();
        if (TextUtils.isEmpty(titleText)) {
            Toast.makeText(HWTJPushActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        String contentText = content.getText().toString().trim();
        if (TextUtils.isEmpty(contentText)) {
            Toast.makeText(HWTJPushActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown only after both checks pass, so a rejected form never leaves a dialog on screen.
        ProgressDialogs.showProgressDialog(context);

        // topic_label is added even when no label was picked, so biaoqianID may be empty here.
        PostFormBuilder request = OkHttpUtils.post().url("https://api.app.example/api/v1/goodthing/issue")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("title", titleText)
                .addParams("content", contentText)
                .addParams("topic_label", biaoqianID);
        // Images whose slot never uploaded are left out; for example, if only the first upload
        // succeeded, the form carries img01 and no img02 or img03.
        if(!TextUtils.isEmpty(img1s)){
            request.addParams("img01",img1s);
        }
        if(!TextUtils.isEmpty(img2s)){
            request.addParams("img02",img2s);
        }
        if(!TextUtils.isEmpty(img3s)){
            request.addParams("img03",img3s);
        }
        request.build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A code of 200 closes the screen; any other code shows the server's
                            // message and keeps the input for another try. A missing result_code
                            // reads as 0 through optInt and counts as failure.
                            if(jsonObject.optInt("result_code")==200){
                                finish();
                            }else{
                                ToastUtil.showShortToast(context,jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void getTitler() {
        // The topic list is fetched again on every tap of the label row, so the picker always
        // shows the server's current list.
        OkHttpUtils.get().url("https://api.app.example/api/v1/home/gettopics/3")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.optInt("result_code")==200){
                        // data is read as an array of strings; each one becomes a picker entry,
                        // kept in server order.
                        JSONArray array = jsonObject.getJSONArray("data");
                        List<String> topics = new ArrayList();
                        for(int i = 0;i<array.length();i++){
                            topics.add(array.getString(i));
                        }
                        // A one-element array lets the anonymous listeners change the current
                        // pick, since captured locals must be effectively final. Only non-null
                        // view tags overwrite it, so it holds the last item scrolled to.
                        String[] data = new String[1];
                        // Because onDismiss sets the field to null, each open builds a new popup
                        // from the list just fetched; creation is skipped only while a popup still
                        // exists.
                        if (biaoqianPop == null) {
                            biaoqianPop = manager.createPriceWindow(context, topics, 1, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    biaoqianPop.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming copies the pick into both the visible label and
                                    // biaoqianID, the value submit sends.
                                    biaoqianPop.dismiss();
                                    biaoqian.setText(data[0]);
                                    biaoqianID =data[0];
                                }
                            }, new ScrollPickerAdapter.OnScrollListener() {
                                @Override
                                public void onScrolled(View view) {
                                    String s = (String) view.getTag();
                                    if (s != null) {
                                        data[0] = s;
                                    }
                                }
                            });
                        }
                        biaoqianPop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                        // Dims the screen to 0.4 while the popup is open. The dismiss listener
                        // below restores it to 1, so both cancel and confirm undo the dimming.
                        manager.backgroundAlpha(context, 0.4f);
                        // Attached after showAtLocation, which is fine because it only has to run
                        // on a later dismiss.
                        biaoqianPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                biaoqianPop = null;
                                manager.backgroundAlpha(context, 1f);
                            }
                        });
                    }else{
                        ToastUtil.showShortToast(context,jsonObject.optString("message"));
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

        // Each request code is checked on its own, and RESULT_OK is required, so a cancelled
        // picker changes no slot.
        if (resultCode == RESULT_OK && requestCode == 29) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            upImg(new File(selectList.get(0).getCompressPath()),1);
        }
        if (resultCode == RESULT_OK && requestCode == 39) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            upImg(new File(selectList.get(0).getCompressPath()),2);
        }
        if (resultCode == RESULT_OK && requestCode == 49) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            upImg(new File(selectList.get(0).getCompressPath()),3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant the picker reopens with request code 29, which onActivityResult routes to slot
        // 1.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toPhotoPicker(29);
        } else {
            PermissionsDialog.dialog(this, "需要访问内存卡和拍照权限");
        }
    }

    /**
     * Uploads one image and stores the returned URL in its slot (1 to 3). Slot 1 reveals img2 and
     * slot 2 reveals img3, so slots fill in order; slot 3 reveals nothing.
     */
    private void upImg(File file, int slot) {
        // Shown before the request starts so the user sees the upload is in progress while it
        // runs.
        ProgressDialogs.showProgressDialog(this);
        OkHttpUtils.post().url("https://upload.app.example/api/v1/upload/uploadfile")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            // On success the URL is stored and loaded into the tapped view. On any
                            // other code the slot keeps its earlier URL and the server message is
                            // shown.
                            if (object.optInt("result_code") == 200) {
                                JSONObject data = object.getJSONObject("data");
                                if(slot==1){
                                    img1s = data.getString("img_url");
                                    Glide.with(context).load(img1s).into(img1);
                                    img2.setVisibility(View.VISIBLE);
                                }else if(slot==2){
                                    img2s = data.getString("img_url");
                                    Glide.with(context).load(img2s).into(img2);
                                    img3.setVisibility(View.VISIBLE);
                                }else if(slot==3){
                                    img3s = data.getString("img_url");
                                    Glide.with(context).load(img3s).into(img3);
                                }

                            } else {
                                ToastUtil.showShortToast(context, object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
