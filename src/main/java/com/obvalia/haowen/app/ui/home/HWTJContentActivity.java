/*
 * Shows one post's detail screen, which is opened with the post's id as the "id" intent extra. At
 * start it fetches the post detail, then fills the title, time, author header, body text, image
 * banner and counter row. In parallel it fetches the post's comment list into the list view. A
 * signed-in user can toggle like and collect on the post, toggle like on a single comment, post a
 * comment, and share the post to WeChat. Each of these actions first checks the stored token and
 * opens LoginActivity instead when it is empty. The detail record in beanData, the toggle flags
 * with their counters, and the comment list shared with the adapter are the state that later taps
 * read and network callbacks update.
 */
package com.obvalia.haowen.app.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.BaseBean;
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.jingyan.PingLunAdapter;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.utils.Util;
import com.obvalia.haowen.app.views.BannerImgAdapter;
import com.obvalia.haowen.app.views.CircleImageView;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tap on the header, the counter row and the bottom bar is routed through the single onClick
 * below, which dispatches on the view id.
 */
public class HWTJContentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back,share, img1, img2, img3, img4;
    private CircleImageView img;
    private TextView search, name, tv1, tv2, tv3, tv4, jineng, content, guanzhu, edit, qianming,bq1,titler;
    private ListView listview;
    /**
     * Holds this activity, so the anonymous callbacks, listeners and lambdas can pass it wherever
     * a Context or Activity is needed.
     */
    private HWTJContentActivity context;
    /**
     * Builds the share popup and supplies the static dimming helper used while that popup is open.
     */
    private PopWindowManager manager;
    private ImageView renzhen;
    /**
     * Null whenever no share popup exists. The popup's dismiss listener resets it, so a later
     * share builds a fresh window.
     */
    private PopupWindow shareWindow;
    private RelativeLayout rootview;
    private Banner banner;
    /**
     * These flags mirror whether the current user has already collected or liked this post. They
     * are seeded from the detail response and flipped only after a toggle request returns
     * result_code 200, and they decide whether the next tap sends POST or DELETE.
     */
    private boolean collectBoo = false, praiseBoo = false;
    private BannerImgAdapter bannerImageAdapter;
    private PingLunAdapter adapter;
    /**
     * This same list instance is handed to PingLunAdapter, so the code changes it in place and
     * then calls notifyDataSetChanged rather than replacing it.
     */
    private List<DataBean> plList = new ArrayList<>();
    /**
     * Null until the detail request succeeds. The avatar tap, sharing and the comment popup all
     * check it before reading the title, content or userinfo.
     */
    private DataBean beanData;
    /**
     * These counters are copied from collect_num and praise_num in the detail and then adjusted
     * locally by one after each successful toggle, with no refetch. For example, 5 likes followed
     * by a successful like shows "6点赞".
     */
    private int shoucang = 0, dianzan = 0;
    /**
     * The post id from the intent. It is placed in every post URL and sent as the "id" form field
     * of a new comment. Inside the network callbacks, the int parameter also named id hides this
     * field.
     */
    private String id;
    /**
     * WeChat API handle, used only when sending share requests.
     */
    private IWXAPI api;
    /**
     * Banner image URLs, collected from img01, img02 and img03 in that order when the detail
     * arrives.
     */
    private ArrayList<String> imglist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_content);
        context = this;
        // The manager is needed later by showShare to build the share popup.
        manager = new PopWindowManager();
        api = WXAPIFactory.createWXAPI(this,  "YOUR_WECHAT_APP_ID", false);

        // The id is read before any request is made, because getData and getList both build their
        // URLs from it.
        id = getIntent().getStringExtra("id");
        // initView binds the views and creates the comment adapter before either request starts,
        // since both callbacks write into those views and that adapter.
        initView();
        // The detail request and the comment list request run independently, and each shows its
        // own progress dialog.
        getData();
        getList();
    }

    /**
     * Binds the layout views, registers this activity as the click listener, and connects the
     * comment adapter and its like callback.
     */
    private void initView() {
        rootview = findViewById(R.id.rootview);
        back = findViewById(R.id.back);
        search = findViewById(R.id.search);
        titler = findViewById(R.id.titler);
        share = findViewById(R.id.share);
        bq1 = findViewById(R.id.bq1);
        jineng = findViewById(R.id.jineng);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        renzhen = findViewById(R.id.renzhen);
        qianming = findViewById(R.id.qianming);
        guanzhu = findViewById(R.id.guanzhu);
        content = findViewById(R.id.content);
        banner = findViewById(R.id.banner);
        img1 = findViewById(R.id.img1);
        tv1 = findViewById(R.id.tv1);
        img2 = findViewById(R.id.img2);
        tv2 = findViewById(R.id.tv2);
        img3 = findViewById(R.id.img3);
        tv3 = findViewById(R.id.tv3);
        img4 = findViewById(R.id.img4);
        tv4 = findViewById(R.id.tv4);
        listview = findViewById(R.id.listview);
        // These three bottom-bar views are only ever needed for their clicks, so they are looked
        // up by id without being kept in fields.
        findViewById(R.id.zhaopian).setOnClickListener(this);
        findViewById(R.id.biaoqing).setOnClickListener(this);
        findViewById(R.id.go).setOnClickListener(this);
        // edit is a TextView that behaves like a button. A tap opens the comment popup, and its
        // text mirrors whatever is typed there.
        edit = findViewById(R.id.edit);
        edit.setOnClickListener(this);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        share.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
        img.setOnClickListener(this);
        img1.setOnClickListener(this);
        tv1.setOnClickListener(this);
        img2.setOnClickListener(this);
        tv2.setOnClickListener(this);
        img3.setOnClickListener(this);
        tv3.setOnClickListener(this);
        img4.setOnClickListener(this);
        tv4.setOnClickListener(this);
        // The follow button starts hidden. getData later sets its text and colours but does not
        // change its visibility.
        guanzhu.setVisibility(View.GONE);

        // The adapter gets plList itself, so later additions to or clearing of plList show up
        // after notifyDataSetChanged.
        adapter = new PingLunAdapter(context, plList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The praised parameter is the tapped comment's own like state, not the praiseBoo field.
        // True means it is already liked, so the cancel URL is sent with DELETE.
        // Either way the comment's id is appended to the URL.
        adapter.setOnDianZanClickLitener(new PingLunAdapter.OnDianZanClickLitener() {
            @Override
            public void onDianZanClick(boolean praised, int position) {
                // An empty token means no one is signed in, so the user is sent to log in and no
                // request goes out.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    if (praised) {
                        // position indexes plList, which is the adapter's own list, so it picks
                        // the id of the row that was tapped.
                        setPLDZ2("https://api.backend.example/api/v1/comment/praiseclosebygoodthing/" + plList.get(position).id);
                    } else {
                        setPLDZ("https://api.backend.example/api/v1/comment/praiseokbygoodthing/" + plList.get(position).id);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back simply closes this screen. Any request still in flight may answer after it is
            // destroyed.
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // The search screen is opened with type 1 passed as an extra.
                startActivity(new Intent(context, SearchActivity.class).putExtra("type", 1));
                break;
            case R.id.img:
                // The author is known only once the detail has loaded with its userinfo.
                if (beanData != null && beanData.userinfo != null) {
                    context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id", beanData.userinfo.user_id));
                }
                break;
            case R.id.img1:
            // The image and the label of each counter share a case, so tapping either one triggers
            // the same action.
            case R.id.tv1:
                break;
            case R.id.img2:
            case R.id.tv2:
                // This is the same token gate as before: without a login, the collect toggle is
                // never sent.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // setCollectbyok decides between POST and DELETE from collectBoo.
                    setCollectbyok();
                }
                break;
            case R.id.img3:
            case R.id.tv3:
                break;
            case R.id.img4:
            case R.id.tv4:
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // setDianZan decides between POST and DELETE from praiseBoo.
                    setDianZan();
                }
                break;
            case R.id.zhaopian:
                break;
            case R.id.biaoqing:
                break;
            case R.id.share:
                // showShare returns at once while the detail has not loaded yet.
                showShare();
                break;
            case R.id.edit:
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Opens the popup editor. Text typed there is copied back into edit as it
                    // changes.
                    showCommentDialog();
                }
                break;
            case R.id.go:
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // While the bar still holds the placeholder phrase, nothing has been typed, so
                    // the user is asked for text instead of a request being sent. Any text that
                    // contains that phrase is also refused.
                    if (edit.getText().toString().contains("添加评论")) {
                        ToastUtil.showShortToast(context, "请输入评论");
                    } else {
                        // Sends the bar's full text as it stands, without trimming, unlike the
                        // popup's finish button, which trims first.
                        pushPingLun(edit.getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * 好文推荐
     */
    private void getData() {
        // Shows the progress dialog before the request is sent, and getList shows its own right
        // after this.
        ProgressDialogs.showProgressDialog(context);
        // GET request for the post detail, sending the stored token as a header so the server can
        // report this user's like, collect and follow state.
        OkHttpUtils.get().url("https://api.backend.example/api/v1/goodthing/" + id + "/detail")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                            // optInt gives 0 when result_code is missing, so such a body takes the
                            // failure branch, where optString gives an empty message when none is
                            // present.
                            if (jsonObj.optInt("result_code") == 200) {
                                // Once the code is 200, the same body is parsed a second time with
                                // Gson into BaseBean, and getData holds the detail record.
                                BaseBean bean = new Gson().fromJson(response, BaseBean.class);
                                if (bean.getData() != null) {
                                    // Stored before the views are filled, so the avatar, share and
                                    // comment actions can use it from here on.
                                    beanData = bean.getData();
                                    // Empty fields are skipped, leaving whatever the layout
                                    // already shows.
                                    if (!TextUtils.isEmpty(bean.getData().title)) {
                                        titler.setText(bean.getData().title);
                                    }
                                    if (!TextUtils.isEmpty(bean.getData().create_time)) {
                                        jineng.setText(bean.getData().create_time);
                                    }
                                    if (bean.getData().userinfo != null) {
                                        // Glide refuses a load for a destroyed activity, as after back
                                        // was pressed while this request was out.
                                        if (!TextUtils.isEmpty(bean.getData().userinfo.headimgurl) && !isDestroyed()) {
                                            Glide.with(context).load(bean.getData().userinfo.headimgurl).into(img);
                                        }

                                        if (!TextUtils.isEmpty(bean.getData().userinfo.nickname)) {
                                            name.setText(bean.getData().userinfo.nickname);
                                        }
                                        if (!TextUtils.isEmpty(bean.getData().userinfo.topic_tab)) {
                                            qianming.setText(bean.getData().userinfo.topic_tab);
                                        }
                                        // Only is_auth equal to 1 shows the verified badge. Every
                                        // other value hides it.
                                        if (bean.getData().userinfo.is_auth == 1) {
                                            renzhen.setVisibility(View.VISIBLE);
                                        } else {
                                            renzhen.setVisibility(View.GONE);
                                        }
                                        // Only the presence of attention matters here. Any
                                        // non-null value shows the followed style, and null shows
                                        // the follow style.
                                        if (bean.getData().userinfo.attention != null) {
                                            guanzhu.setText("已关注");
                                            guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                                            guanzhu.setTextColor(context.getResources().getColor(R.color.white));
                                        } else {
                                            guanzhu.setText("+关注");
                                            guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                                            guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
                                        }
                                    }

                                    if (!TextUtils.isEmpty(bean.getData().content)) {
                                        content.setText(bean.getData().content);
                                    }

                                    // Empty image fields are skipped, so the banner holds between
                                    // zero and three images. For example, img01 and img03 set with
                                    // img02 empty gives a two-image banner.
                                    if (!TextUtils.isEmpty(bean.getData().img01)) {
                                        imglist.add(bean.getData().img01);
                                    }
                                    if (!TextUtils.isEmpty(bean.getData().img02)) {
                                        imglist.add(bean.getData().img02);
                                    }
                                    if (!TextUtils.isEmpty(bean.getData().img03)) {
                                        imglist.add(bean.getData().img03);
                                    }
                                    // With no images, setBanner hides the banner instead of
                                    // showing an empty one.
                                    setBanner(imglist);

                                    // An empty topic label hides its tag view instead of leaving
                                    // it blank.
                                    if(!TextUtils.isEmpty(bean.getData().topic_label)){
                                        bq1.setText(bean.getData().topic_label);
                                    }else{
                                        bq1.setVisibility(View.GONE);
                                    }
                                    // comment_num and browse_num are only displayed. Collect and
                                    // praise counts are also copied into the counters that the
                                    // toggles adjust.
                                    tv1.setText(bean.getData().comment_num + "评论");
                                    shoucang = bean.getData().collect_num;
                                    dianzan = bean.getData().praise_num;
                                    tv2.setText(bean.getData().collect_num + "收藏");
                                    tv3.setText(bean.getData().browse_num + "阅读");
                                    tv4.setText(bean.getData().praise_num + "点赞");
                                    // A non-null collect or praise object means this user has
                                    // already collected or liked the post, which sets the flag and
                                    // the filled icon.
                                    if (bean.getData().collect != null) {
                                        collectBoo = true;
                                        img2.setImageResource(R.mipmap.ic_shoucang2);
                                    } else {
                                        collectBoo = false;
                                        img2.setImageResource(R.mipmap.ic_shoucang1);
                                    }
                                    if (bean.getData().praise != null) {
                                        praiseBoo = true;
                                        img4.setImageResource(R.mipmap.ic_dianzan2);
                                    } else {
                                        praiseBoo = false;
                                        img4.setImageResource(R.mipmap.ic_dianzan1);
                                    }
                                }
                            } else {
                                // A non-200 result shows the server's message and leaves the
                                // screen unfilled.
                                ToastUtil.showShortToast(context, jsonObj.optString("message"));
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON is only logged, so the screen stays in its
                            // layout defaults.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Attaches an adapter and a circle indicator when there is at least one URL, and hides the
     * banner otherwise.
     */
    private void setBanner(ArrayList<String> imglist) {
        if (imglist != null && imglist.size() >= 1) {
            bannerImageAdapter = new BannerImgAdapter(imglist);
            // addBannerLifecycleObserver ties the banner to this activity's lifecycle, and the
            // chain also sets the indicator.
            banner.setAdapter(bannerImageAdapter)
                    .addBannerLifecycleObserver(context)
                    .setIndicator(new CircleIndicator(context))
                    .setOnBannerListener((data, position) -> {

                    });
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * 获取评论回复列表
     */
    private void getList() {
        // GET request for all comments on this post, with the token header so each comment can
        // carry this user's like state.
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.backend.example/api/v1/comment/getbygoodthing/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                            if (jsonObj.optInt("result_code") == 200) {
                                BaseListBean bean = new Gson().fromJson(response, BaseListBean.class);
                                // Rows are appended and nothing is replaced, so any caller
                                // reloading the list must clear plList first. An empty or missing
                                // data array leaves the list as it was.
                                if (bean.getData() != null && bean.getData().size() >= 1) {
                                    plList.addAll(bean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShortToast(context, jsonObj.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 点赞
     */
    private void setDianZan() {
        // praiseBoo picks the request: POST praisebyok to like, or DELETE praisebyclose to unlike.
        ProgressDialogs.showProgressDialog(context);
        if (!praiseBoo) {
            OkHttpUtils.post().url("https://api.backend.example/api/v1/goodthing/" + id + "/praisebyok")
                    .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build()
                    .execute(new StrCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(response);
                                if (jsonObj.optInt("result_code") == 200) {
                                    // The flag, icon and count change only after a 200 result. A
                                    // failed request leaves all three as they were.
                                    praiseBoo = true;
                                    img4.setImageResource(R.mipmap.ic_dianzan2);
                                    // Counts up from the last known value. For example, 12 becomes
                                    // 13 and the label shows "13点赞".
                                    dianzan = dianzan + 1;
                                    tv4.setText(dianzan + "点赞");
                                } else {
                                    ToastUtil.showShortToast(context, jsonObj.optString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            OkHttpUtils.delete().url("https://api.backend.example/api/v1/goodthing/" + id + "/praisebyclose")
                    .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build()
                    .execute(new StrCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(response);
                                if (jsonObj.optInt("result_code") == 200) {
                                    praiseBoo = false;
                                    img4.setImageResource(R.mipmap.ic_dianzan1);
                                    // Counts back down. For example, 13 becomes 12 after a
                                    // successful unlike.
                                    dianzan = dianzan - 1;
                                    tv4.setText(dianzan + "点赞");
                                } else {
                                    ToastUtil.showShortToast(context, jsonObj.optString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 收藏
     */
    private void setCollectbyok() {
        // Mirrors setDianZan for collecting: collectBoo picks POST collectbyok or DELETE
        // collectbyclose, and the state changes only on a 200 result.
        ProgressDialogs.showProgressDialog(context);

        if (!collectBoo) {
            OkHttpUtils.post().url("https://api.backend.example/api/v1/goodthing/" + id + "/collectbyok")
                    .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build()
                    .execute(new StrCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(response);
                                if (jsonObj.optInt("result_code") == 200) {
                                    collectBoo = true;
                                    img2.setImageResource(R.mipmap.ic_shoucang2);
                                    // For example, shoucang 3 becomes 4 and the label shows "4收藏".
                                    shoucang = shoucang + 1;
                                    tv2.setText(shoucang + "收藏");
                                } else {
                                    ToastUtil.showShortToast(context, jsonObj.optString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            OkHttpUtils.delete().url("https://api.backend.example/api/v1/goodthing/" + id + "/collectbyclose")
                    .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build()
                    .execute(new StrCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            super.onResponse(response, id);
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(response);
                                if (jsonObj.optInt("result_code") == 200) {
                                    collectBoo = false;
                                    img2.setImageResource(R.mipmap.ic_shoucang1);
                                    // For example, shoucang 4 goes back to 3 after a successful
                                    // uncollect.
                                    shoucang = shoucang - 1;
                                    tv2.setText(shoucang + "收藏");
                                } else {
                                    ToastUtil.showShortToast(context, jsonObj.optString("message"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 评论回复
     */
    private void pushPingLun(String content) {
        // Called from both the bar's go button and the popup's finish button, with the text to
        // post.
        ProgressDialogs.showProgressDialog(context);
        // POST form with the post id field, outside the callback so it is the activity's id, and
        // the comment text under comment_content.
        OkHttpUtils.post().url("https://api.backend.example/api/v1/comment/putbygoodthing")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("id", id)
                .addParams("comment_content", content)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                            if (jsonObj.optInt("result_code") == 200) {
                                // On success the bottom bar goes back to the placeholder, so the
                                // next go tap asks for new text, and the comments reload.
                                edit.setText("添加评论…");
                                // plList is cleared before getList runs again, because getList
                                // appends. Without this step, every existing comment would show
                                // twice.
                                plList.clear();
                                adapter.notifyDataSetChanged();
                                getList();
                            } else {
                                ToastUtil.showShortToast(context, jsonObj.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 评论点赞
     */
    private void setPLDZ(String url) {
        // Likes a single comment through the URL built in the adapter callback, then reloads the
        // whole comment list instead of patching one row.
        ProgressDialogs.showProgressDialog(context);

        OkHttpUtils.post().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                            if (jsonObj.optInt("result_code") == 200) {
                                // Clearing first keeps the reload from appending a second copy of
                                // every comment.
                                plList.clear();
                                adapter.notifyDataSetChanged();
                                getList();
                            } else {
                                ToastUtil.showShortToast(context, jsonObj.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 取消评论点赞
     */
    private void setPLDZ2(String url) {
        // Removes the like from a single comment with DELETE, then reloads the list the same way
        // setPLDZ does.
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.delete().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        JSONObject jsonObj = null;
                        try {
                            jsonObj = new JSONObject(response);
                            if (jsonObj.optInt("result_code") == 200) {
                                plList.clear();
                                adapter.notifyDataSetChanged();
                                getList();
                            } else {
                                ToastUtil.showShortToast(context, jsonObj.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 显示分享
     */
    private void showShare() {
        // Nothing is shared before the detail has loaded.
        if (beanData == null) {
            return;
        }
        // Holds the share description: the body text, cut to 110 chars when longer.
        String content;
        // The share description is capped at the first 110 chars. A 150-char body sends chars 0 to
        // 109, a body of 110 or fewer is sent whole, and a missing one gives no description.
        if (beanData.content != null && beanData.content.length() >= 110) {
            content = beanData.content.substring(0, 110);
        } else {
            content = beanData.content;
        }
        // A window is built only when none exists. Because dismissal resets shareWindow to null,
        // each share after a dismiss builds a new one with the current content.
        if (shareWindow == null) {
            // The lambdas below need an effectively final copy of content, which is what this
            // holds.
            String finalContent = content;
            // The two listeners differ only in their scene: the first sends to a WeChat chat and
            // the second to the WeChat timeline.
            shareWindow = manager.createShareWindow(context, v -> {
                // Dismissing first runs the dismiss listener, which resets shareWindow and
                // restores full window opacity.
                shareWindow.dismiss();
                WXWebpageObject webpage = new WXWebpageObject();
                // The shared link points at this post's web page, built from the id.
                webpage.webpageUrl = "https://api.backend.example/api/v1/forumcontent/goodthing/"+ id;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = beanData.title;
                msg.description = finalContent;
                // The thumbnail is always the app icon, decoded and converted to bytes on each
                // tap.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                msg.thumbData = Util.bmpToByteArray(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A timestamped transaction tag lets each share request be told apart.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }, v -> {
                shareWindow.dismiss();
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "https://api.backend.example/api/v1/forumcontent/goodthing/"+ id;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = beanData.title;
                msg.description = finalContent;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                msg.thumbData = Util.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            });
        }
        // The popup is shown at the bottom of the root view, and the activity window is then
        // dimmed to 0.4 alpha.
        shareWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        PopWindowManager.backgroundAlpha(context, 0.4f);
        // Set after every show. On dismiss it drops the window reference and puts the alpha back
        // to 1.
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shareWindow = null;
                PopWindowManager.backgroundAlpha(context, 1f);
            }
        });
    }


    /**
     * Returns type followed by the current time in milliseconds, such as "webpage" and then the
     * millis. A null type gives the millis alone.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 显示评论对话框
     */
    private void showCommentDialog() {
        // A new popup is built on every call, with a full-width bar whose height wraps its
        // content.
        View view = LayoutInflater.from(context).inflate(R.layout.include_comment_dialog, null);
        PopupWindow dialogPopWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        // Focusable lets the popup's EditText take keyboard input, and outside-touchable lets a
        // tap outside close it.
        dialogPopWindow.setFocusable(true);
        dialogPopWindow.setOutsideTouchable(true);
        dialogPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        EditText commentText = view.findViewById(R.id.edit_content);
        TextView finishView = view.findViewById(R.id.tv_finish);
        TextView tv = view.findViewById(R.id.tv);
        // Before the detail has loaded, or without userinfo, the line stays empty.
        if (beanData != null && beanData.userinfo != null) {
            tv.setText("评论给 "+beanData.userinfo.nickname);
        }
        // Dims the activity window while the popup is up, and the dismiss listener below restores
        // it.
        backgroundAlpha(context, 0.4f);
        // Shown at the bottom of the root view, raised by 20 pixels.
        dialogPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 20);
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty, shows a toast and keeps
                // the popup open.
                String content = commentText.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // The comment is posted first and the popup is closed after. Closing runs the
                    // dismiss listener, which undims the window.
                    pushPingLun(content);
                    dialogPopWindow.dismiss();
                } else {
                    Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The 200 ms delay gives the popup time to be shown before the EditText asks for focus and
        // the keyboard.
        commentText.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentText.requestFocus();

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                // getSystemService can return null, in which case the keyboard is simply not
                // requested.
                if (imm != null) {
                    imm.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
        dialogPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });

        // Copies every change into the bottom bar. If the popup closes unsent, the typed text
        // stays in the bar and the go button can still post it.
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text of at least one char replaces the bar's text. Clearing the field puts
                // the placeholder back, which go then refuses.
                if (s.length() >= 1) {
                    edit.setText(s);
                } else {
                    edit.setText("添加评论…");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the alpha of the given activity's whole window and writes the attributes back, since
     * changing lp alone has no effect. 1f is fully opaque and 0.4f dims the window behind a popup.
     */
    public static void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

}
