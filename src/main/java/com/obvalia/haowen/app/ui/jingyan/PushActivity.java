/*
 * A form for writing a new post: a title, content, up to three images and, for type 0, a topic tag
 * chosen in a scroll-picker popup. Each image slot opens the picture selector with its own request
 * code. The picked file is uploaded, and the returned URL is stored in img1s to img3s and shown,
 * which also reveals the next slot. submit checks the fields, chooses the endpoint by type, posts
 * the form with the stored token, and closes the screen on result_code 200. The type comes from
 * the intent extra "type", which defaults to 0.
 */
package com.obvalia.haowen.app.ui.jingyan;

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
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.XueLiBean;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, used as the context for dialogs, toasts, Glide, preferences and the
     * popup.
     */
    private PushActivity context;
    private ImageView back;
    private EditText name,content;
    private ImageView img1,img2,img3;
    private TextView biaoqian,go;
    private LinearLayout rootview;
    /**
     * The tag picker popup. Its dismiss listener sets it back to null, so the next tap on the tag
     * button fetches topics and builds a new one.
     */
    private PopupWindow biaoqianPop;
    private PopWindowManager manager;
    /**
     * The id of the chosen topic. It is set only by confirming in the popup, and a type 0 submit
     * requires it.
     */
    private String biaoqianID;
    private LinearLayout bqll;
    /**
     * 0 means an experience post with a tag. Any other value means a tree-hole post with no tag
     * row and no tag check.
     */
    private int type;
    private TextView titler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        context = PushActivity.this;
        manager = new PopWindowManager();
        type = getIntent().getIntExtra("type",0);
        initView();
    }

    private void initView() {
        titler = findViewById(R.id.titler);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        name = findViewById(R.id.name);
        content = findViewById(R.id.content);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        biaoqian = findViewById(R.id.biaoqian);
        go = findViewById(R.id.go);
        rootview = findViewById(R.id.rootview);
        bqll = findViewById(R.id.bqll);
        biaoqian.setOnClickListener(this);
        go.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);

        // A non-zero type hides the tag row and gives the screen the tree-hole title. Type 0 keeps
        // the row and uses the experience title.
        if(type!=0){
            bqll.setVisibility(View.GONE);
            titler.setText("树洞发帖");
        }else {
            titler.setText("经验发帖");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.img1:
                // Request codes 29, 39 and 49 are matched in onActivityResult to image slots 1, 2
                // and 3.
                toPhotoPicker(29);
                break;
            case R.id.img2:
                toPhotoPicker(39);
                break;
            case R.id.img3:
                toPhotoPicker(49);
                break;
            case R.id.biaoqian:
                //获取标签
                getTitler();
                break;
            case R.id.go:
                submit();
                break;
        }
    }

    /**
     * 调用相册选择
     *
     * @param requestCode
     */
    private void toPhotoPicker(int requestCode) {
        // When ApplyPermissionAlbum returns false nothing opens here, and the flow continues in
        // onRequestPermissionsResult after the user answers.
        boolean granted = PermissionUtil.ApplyPermissionAlbum(PushActivity.this);
        if (granted) {
            // Picks one image, returning on a single tap, with a camera tile and compression and
            // no crop. onActivityResult then uploads the compressed path.
            PictureSelector.create(this)
                    .openGallery(1)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .imageSpanCount(4)
                    .maxSelectNum(1)
                    .selectionMode(1)
                    .isSingleDirectReturn(true)
                    .previewImage(true)
                    .isCamera(true)
                    .imageFormat(".JPEG")
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(true)
                    .freeStyleCropEnabled(false)
                    .showCropGrid(false)
                    .forResult(requestCode);

        }
    }

    /**
     * Uploaded URLs for the three slots. A slot left empty is not sent with the form.
     */
    private String img1s,img2s,img3s;

    /**
     * 提交
     */
    private void submit() {
        // Title and content are trimmed, so text made only of spaces counts as empty. The checks
        // run title, content, then tag, so only the first missing field gets a toast.
        String title = name.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(PushActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }

        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(PushActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
            return;
        }

        String url;
        if(type==0){
            if (TextUtils.isEmpty(biaoqianID)) {
                Toast.makeText(PushActivity.this, "请选择标签", Toast.LENGTH_SHORT).show();
                return;
            }
            url = "https://api.sample-host.example/api/v1/forum/putexperience";
        }else {
            url = "https://api.sample-host.example/api/v1/forum/puttreehole";
        }
        // The progress dialog is shown only after every check has passed.
        ProgressDialogs.showProgressDialog(context);
        PostFormBuilder build = OkHttpUtils.post()
                .url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("title", title)//标题
                .addParams("content", text);//内容
        // topic_id is sent only for type 0, which matches the experience endpoint chosen above.
        if(type==0){
                build.addParams("topic_id", biaoqianID);//标签
        }
        if (!TextUtils.isEmpty(img1s)) {
            build.addParams("img01", img1s);//图片地址01
        }
        if (!TextUtils.isEmpty(img2s)) {
            build.addParams("img02", img2s);//图片地址02
        }
        if (!TextUtils.isEmpty(img3s)) {
            build.addParams("img03", img3s);//图片地址03
        }
        build.build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On 200 the activity closes. Any other code shows the server message and
                    // keeps the form open for another try.
                    if (jsonObject.optInt("result_code") == 200) {
                        finish();
                    } else {
                       ToastUtil.showShortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取标题
     */
    private void getTitler() {
        OkHttpUtils.get().url("https://api.sample-host.example/api/v1/home/gettopics/1")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        XueLiBean bean = new Gson().fromJson(response, XueLiBean.class);
                        if (bean.getData() != null) {
                            if (bean.getData().size() >= 1) {
                                List<XueLiBean.DataBean> list = bean.getData();
                                // A one-element array lets the picker's lambdas share the topic
                                // currently at the center of the wheel. It is updated by the
                                // scroll listener and read on confirm.
                                XueLiBean.DataBean[] dataBean = {null};
                                // The popup is built only when none is open, so a second fetch
                                // while it is showing reuses the open popup with its first list.
                                if(biaoqianPop==null){
                                    biaoqianPop = manager.createSelectWindow(context,5, list, v -> {
                                        biaoqianPop.dismiss();
                                    }, v -> {
                                        // Confirm closes the popup, copies the centered topic's
                                        // name into the tag label and stores its id in biaoqianID.
                                        biaoqianPop.dismiss();
                                        biaoqian.setText(dataBean[0].getTopic_name());
                                        biaoqianID = dataBean[0].getId();
                                    }, new ScrollPickerAdapter.OnScrollListener() {
                                        @Override
                                        public void onScrolled(View centerView) {
                                            // Each picker item view carries its DataBean as its
                                            // tag. A null tag keeps the previous selection.
                                            XueLiBean.DataBean topic = (XueLiBean.DataBean) centerView.getTag();
                                            if (topic != null) {
                                                dataBean[0] = topic;
                                            }
                                        }
                                    });
                                }
                                biaoqianPop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                // The window is dimmed to 0.4 alpha while the popup shows. The
                                // dismiss listener restores 1 and clears the popup field.
                                manager.backgroundAlpha(context, 0.4f);
                                biaoqianPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        biaoqianPop = null;
                                        manager.backgroundAlpha(context, 1f);
                                    }
                                });
                            }
                        }
                    } else {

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
        // Each branch requires RESULT_OK, so a cancelled pick changes nothing. For example, code
        // 39 with OK uploads the first selected file's compressed path into slot 2.
        if (resultCode == RESULT_OK && requestCode == 29) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            upImg(new File(selectList.get(0).getCompressPath()), 1);
        }
        if (resultCode == RESULT_OK && requestCode == 39) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            upImg(new File(selectList.get(0).getCompressPath()), 2);
        }
        if (resultCode == RESULT_OK && requestCode == 49) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            upImg(new File(selectList.get(0).getCompressPath()), 3);
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When permission is granted the picker reopens with code 29, which is slot 1 whichever
        // slot was tapped. A denial or an empty result shows the permissions dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toPhotoPicker(29);
        } else {
            PermissionsDialog.dialog(PushActivity.this, "需要访问内存卡和拍照权限");
        }
    }
    /**
     * 上传图片
     * @param file
     * @param index 第几张图片(1-3)
     */
    private void upImg(File file, int index) {
        ProgressDialogs.showProgressDialog(PushActivity.this);
        OkHttpUtils.post().url( "https://upload.sample-host.example/api/v1/upload/uploadfile")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addFile("file", file.getName(), file)
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        // getString throws JSONException when data or img_url is missing. The
                        // catch below then leaves the slot unchanged.
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Success in slot 1 reveals slot 2, and success in slot 2 reveals slot 3,
                        // so the slots fill in order. Slot 3 reveals nothing.
                        if (index == 1) {
                            img1s = data.getString("img_url");
                            Glide.with(context).load(img1s).into(img1);
                            img2.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            img2s = data.getString("img_url");
                            Glide.with(context).load(img2s).into(img2);
                            img3.setVisibility(View.VISIBLE);
                        } else if (index == 3) {
                            img3s = data.getString("img_url");
                            Glide.with(context).load(img3s).into(img3);
                        }
                    } else {

                        ToastUtil.showShortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
