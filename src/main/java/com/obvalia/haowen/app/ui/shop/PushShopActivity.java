/*
 * Lets the user publish a new goods post, or edit an existing one when the launching Intent
 * carries an "id" extra, by filling in intro text, a link, a price, a category and up to three
 * cover images. The price and category come from server lists shown in bottom scroll popups, and
 * their confirm buttons store the picks in prices and biaoqianID. Each cover image is picked in
 * the gallery, comes back through onActivityResult under request code 29, 39 or 49, and is
 * uploaded at once by upImg, which keeps only the returned URL in img1s to img3s. submit then
 * sends these values as a PUT to the edit endpoint when id is set, or as a POST to the append
 * endpoint otherwise. Every request carries the stored token header.
 */
package com.obvalia.haowen.app.ui.shop;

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

import androidx.annotation.NonNull;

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
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   好物圈发布商品
 * */
public class PushShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Anchor view for both popups, which are shown docked to its bottom edge.
     */
    private LinearLayout rootview;
    /**
     * Same object as this, set in onCreate; inside the anonymous callbacks below, this would be
     * the callback, so they use this field as the Context.
     */
    private PushShopActivity context;
    /**
     * Builds both picker popups and dims the window behind them through backgroundAlpha.
     */
    private PopWindowManager manager;
    /**
     * Non-null only while that popup is open, because each dismiss listener resets it to null;
     * every later tap therefore builds a new window from the freshly fetched list.
     */
    private PopupWindow biaoqianPop, pricePop;
    /**
     * name shows the chosen category and price the chosen price; submit treats a price text that
     * contains 请选择 as no price picked yet.
     */
    private TextView name, price;
    private EditText content, lianjie;
    private ImageView img1,img2,img3;

    /**
     * id is the goods id from the Intent and is empty or null for a new post; prices and
     * biaoqianID stay null until the matching popup's confirm runs.
     */
    private String id,prices,biaoqianID;
    /**
     * Uploaded image URLs, one per slot; an empty string means the slot has no image, and submit
     * then leaves out that slot's cover_img field.
     */
    private String img3s="",img2s="",img1s="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_shop);
        context = this;
        // A missing or empty id puts the screen in create mode; any non-empty id makes submit edit
        // that goods item instead.
        id = getIntent().getStringExtra("id");
        manager = new PopWindowManager();

        initView();
        if (!TextUtils.isEmpty(id)){
            initData();
        }
    }
    /**
     * Requests the detail of goods id in edit mode; the callback only checks result_code and shows
     * the server message when it is not 200.
     */
    private void initData() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get()
                .url("https://api.goodsapp.example/api/v1/goods/" + id + "/detail")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
            @Override
            public void onResponse(String s, int id) {
                super.onResponse(s, id);
                try {
                    JSONObject json = new JSONObject(s);
                    // optInt returns 0 when result_code is missing or not a number, so such a
                    // reply is handled like any other non-200 one.
                    if (json.optInt("result_code") != 200) {
                        ToastUtil.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Binds the views and routes every clickable one to onClick; content and lianjie are plain
     * text inputs and need no listener.
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.go).setOnClickListener(this);

        rootview = findViewById(R.id.rootview);
        name = findViewById(R.id.name);
        content = findViewById(R.id.content);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        lianjie = findViewById(R.id.lianjie);
        price = findViewById(R.id.price);

        name.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        price.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each image slot passes its own request code, 29, 39 or 49, which onActivityResult maps
        // back to slot 1, 2 or 3.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.go://提交
                submit();
                break;
            case R.id.name://选择分类
                getTitler();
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
            case R.id.price://选择价格
                getprice();
                break;
        }
    }
    /**
     * `requestCode` comes back in onActivityResult. The gallery opens only when
     * PermissionUtil.ApplyPermissionAlbum returns true. Only one image can be picked.
     */
    private void toPhotoPicker(int requestCode) {
        if (PermissionUtil.ApplyPermissionAlbum(this)){
            // compress(true) is needed because onActivityResult builds the upload File from
            // getCompressPath.
            PictureSelector.create(this)
                    .openGallery(1)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .imageSpanCount(4)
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
     * Checks, in this order: intro text, link, price, then category. The first failure shows a
     * toast and sends nothing.
     */
    private void submit() {
        String contents = content.getText().toString().trim();
        if (TextUtils.isEmpty(contents)){
            Toast.makeText(this, "请输入商品介绍", Toast.LENGTH_SHORT).show();
            return;
        }
        String link = lianjie.getText().toString().trim();
        if (TextUtils.isEmpty(link)) {
            Toast.makeText(this, "请输入商品下载链接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Price is judged by the visible label, not by the prices field: any label still
        // containing 请选择 means no pick has been confirmed.
        if (price.getText().toString().trim().contains("请选择")){
            Toast.makeText(this, "请选择商品价格", Toast.LENGTH_SHORT).show();
            return;
        }
        // The category counts as unpicked until the category popup's confirm sets its id.
        if (TextUtils.isEmpty(biaoqianID)){
            Toast.makeText(this, "请选择商品分类", Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressDialogs.showProgressDialog(context);
        // Edit mode: the same four fields go into a form-encoded body sent with PUT to this item's
        // edit URL.
        if (!TextUtils.isEmpty(id)) {
            FormBody.Builder builder = new FormBody.Builder()
                    .add("topic_id", biaoqianID)
                    .add("content", contents)
                    .add("price", prices)
                    .add("link", link);
            if (!TextUtils.isEmpty(img1s)) {
                builder.add("cover_img01", img1s);
            }
            if (!TextUtils.isEmpty(img2s)) {
                builder.add("cover_img02", img2s);
            }
            if (!TextUtils.isEmpty(img3s)) {
                builder.add("cover_img03", img3s);
            }
            // The body is attached through requestBody, because the form fields were built with
            // OkHttp's FormBody rather than addParams.
            OkHttpUtils.put()
                    .url("https://api.goodsapp.example/api/v1/goods/"+id+"/edit")
                    .requestBody(builder.build())
                    .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build()
                    .execute(new StrCallback() {
                        @Override
                        public void onResponse(String s, int id) {
                            super.onResponse(s, id);
                            try {
                                JSONObject json = new JSONObject(s);
                                // Only a 200 result closes the screen; on any other code the form
                                // keeps its input and the server message is shown.
                                if (json.optInt("result_code") == 200) {
                                    finish();
                                } else {
                                    ToastUtil.showShortToast(context, json.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }else {
            // Create mode: the same fields and optional cover images as the edit branch, sent as
            // POST form params to the append endpoint.
            PostFormBuilder builder = OkHttpUtils
                    .post()
                    .url("https://api.goodsapp.example/api/v1/goods/append")
                    .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .addParams("topic_id", biaoqianID)
                    .addParams("content", contents)
                    .addParams("price", prices)
                    .addParams("link", link);
            if (!TextUtils.isEmpty(img1s)) {
                builder.addParams("cover_img01",img1s);
            }
            if (!TextUtils.isEmpty(img2s)) {
                builder.addParams("cover_img02", img2s);
            }
            if (!TextUtils.isEmpty(img3s)) {
                builder.addParams("cover_img03", img3s);
            }
            builder
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String s, int id) {
                        super.onResponse(s, id);
                        try {
                            JSONObject json = new JSONObject(s);
                            if (json.optInt("result_code") == 200) {
                                finish();
                            } else {
                                ToastUtil.showShortToast(context, json.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });



        }

    }


    /**
     * Loads the category list from gettopics/1 and opens a bottom scroll picker over it;
     * confirming writes the chosen name to the label and its id to biaoqianID.
     */
    private void getTitler() {
        OkHttpUtils.get()
                .url("https://api.goodsapp.example/api/v1/home/gettopics/1")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
            @Override
            public void onResponse(String s, int id) {
                super.onResponse(s, id);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("result_code") == 200) {
                        XueLiBean info = new Gson().fromJson(s, XueLiBean.class);
                        // A missing or empty list returns quietly, so no popup opens and the
                        // current pick is kept.
                        if (info.getData() == null || info.getData().size() < 1) {
                            return;
                        }
                        List<XueLiBean.DataBean> topics = info.getData();
                        // A one-element array, so the lambdas and the scroll listener below can
                        // share and change the current pick; the confirm button reads it.
                        XueLiBean.DataBean[] selected = new XueLiBean.DataBean[1];
                        if (biaoqianPop == null) {
                            // The first listener passed in only closes the popup (cancel); only
                            // the second (confirm) copies the pick into name and biaoqianID.
                            biaoqianPop = manager.createSelectWindow(context, 5, topics, v -> {
                                biaoqianPop.dismiss();
                            }, v -> {
                                biaoqianPop.dismiss();
                                name.setText(selected[0].getTopic_name() );
                                biaoqianID = selected[0].getId() ;
                            }, new ScrollPickerAdapter.OnScrollListener() {
                                @Override
                                public void onScrolled(View view) {
                                    // Each picker row carries its DataBean as the view tag; a row
                                    // without a tag leaves the earlier pick in place.
                                    XueLiBean.DataBean info = (XueLiBean.DataBean) view.getTag();
                                    if (info != null) {
                                        selected[0] = info;
                                    }
                                }
                            });
                        }
                        biaoqianPop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                        // Dims the window behind the popup to 0.4 alpha; the dismiss listener
                        // below sets it back to 1.
                        manager.backgroundAlpha(context, 0.4f);
                        // Clearing the field on dismiss is what keeps the null check above true
                        // for every new opening.
                        biaoqianPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                biaoqianPop = null;
                                manager.backgroundAlpha(context, 1f);
                            }
                        });
                    } else {
                        ToastUtil.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Loads the price options and opens a bottom scroll picker; unlike getTitler, it shows the
     * progress dialog while the request runs.
     */
    private void getprice() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get()
                .url("https://api.goodsapp.example/api/v1/home/getprices")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
            @Override
            public void onResponse(String s, int id) {
                super.onResponse(s, id);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("result_code") == 200) {

                        // getJSONObject and getJSONArray throw when data or price02 is missing,
                        // which lands in the catch block and opens no popup.
                        JSONObject data = json.getJSONObject("data");
                        JSONArray priceArray = data.getJSONArray("price02");
                        ArrayList<String> strings = new ArrayList<>();
                        // Each entry is read as a string, so a price02 of [1, 2.5] gives the
                        // options "1" and "2.5".
                        for (int i = 0; i < priceArray.length(); i++) {
                            strings.add(priceArray.getString(i));
                        }
                        String[] selected = new String[1];
                        if (pricePop == null) {
                            // As with the category popup, the first listener cancels; the second
                            // confirms and writes the pick to both the price label and prices.
                            pricePop = manager.createPriceWindow(context, strings, 0, v -> {
                                pricePop.dismiss();
                            }, v -> {
                                pricePop.dismiss();
                                price.setText(selected[0]);
                                prices = selected[0];
                            }, new ScrollPickerAdapter.OnScrollListener() {
                                @Override
                                public void onScrolled(View view) {
                                    // Rows carry their price string as the tag; an untagged row
                                    // keeps the earlier pick.
                                    String info = (String) view.getTag();
                                    if (info != null) {
                                        selected[0] = info;
                                    }
                                }
                            });
                        }
                        pricePop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                        manager.backgroundAlpha(context, 0.4f);
                        pricePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                pricePop = null;
                                manager.backgroundAlpha(context, 1f);
                            }
                        });
                    } else {
                        ToastUtil.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Maps the picker request code back to a slot: 29 to slot 1, 39 to slot 2, 49 to slot 3. Any
     * other code, or a result other than RESULT_OK, does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 29) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Only the first item is read because the picker allows a single selection; the
            // compressed copy is the file that is uploaded.
            File file = new File(selectList.get(0).getCompressPath());
            upImg(file,1);
        }
        if (resultCode == RESULT_OK && requestCode == 39) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            File file = new File(selectList.get(0).getCompressPath());
            upImg(file,2);
        }
        if (resultCode == RESULT_OK && requestCode == 49) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            File file = new File(selectList.get(0).getCompressPath());
            upImg(file,3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the first permission is granted, the picker opens with code 29, so its result fills
        // slot 1; otherwise a dialog asks for storage and camera access.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toPhotoPicker(29);
        } else {
            PermissionsDialog.dialog(this, "需要访问内存卡和拍照权限");
        }
    }

    /**
     * Uploads one image and stores the returned img_url in slot index (1..3). Any other index stores
     * nothing. Filling slot 1 reveals img2, and slot 2 reveals img3, so slots are filled in order.
     */
    private void upImg(File file, int index) {
        ProgressDialogs.showProgressDialog(this);
        OkHttpUtils.post()
                .url("https://upload.goodsapp.example/api/v1/upload/uploadfile")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StrCallback() {
            @Override
            public void onResponse(String s, int id) {
                super.onResponse(s, id);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("result_code") == 200) {
                        // The URL is read from data.img_url; if it is missing, getString throws
                        // into the catch and the slot stays unchanged.
                        JSONObject data = json.getJSONObject("data");
                        if (index==1){
                            img1s = data.getString("img_url");
                            // Glide shows the image from its server URL, not from the local file,
                            // so the preview matches what submit will send.
                            Glide.with(context).load(img1s).into(img1);
                            img2.setVisibility(View.VISIBLE);
                        }else if (index==2){
                            img2s = data.getString("img_url");
                            Glide.with(context).load(img2s).into(img2);
                            img3.setVisibility(View.VISIBLE);
                        }else if (index==3){
                            img3s = data.getString("img_url");
                            Glide.with(context).load(img3s).into(img3);
                        }
                    } else {
                        ToastUtil.showShortToast(context, json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
