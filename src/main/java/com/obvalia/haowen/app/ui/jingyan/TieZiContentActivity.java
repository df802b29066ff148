/*
 * Shows one forum post, either an experience post (laiyuan 0) or a tree-hole post (laiyuan 1), and
 * lets the reader praise, collect, comment on and share it. onCreate reads the post id and laiyuan
 * from the Intent, picks the matching endpoint URLs, then calls getData for the post body and
 * getList for its comments. Every write action (post praise, collect, comment, comment praise)
 * sends its request and, on result_code 200, reloads through getData or getList rather than
 * editing the screen itself. The loaded post is kept in beanData, which the share button, the
 * author avatar and the comment dialog's label all check first. The comment list is one shared
 * ArrayList that the adapter reads and getList appends to.
 */
package com.obvalia.haowen.app.ui.jingyan;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.obvalia.haowen.app.ui.home.SearchActivity;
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
 * Activity for the post detail screen; it is also the single click listener for every tappable
 * view wired in initView.
 */
public class TieZiContentActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds this activity so the anonymous callbacks and listeners below can use it as a Context
     * without writing TieZiContentActivity.this.
     */
    private TieZiContentActivity context;

    private RelativeLayout rootview;
    private ScrollView scrollView;
    private ImageView back,share;
    private TextView search;
    private TextView  bq2,bq3,edit,bq1;
    private LinearLayout bqll;

    /**
     * Post id from the Intent. It is appended to the content, comment-list, praise and collect
     * URLs and sent as the "id" form field when a comment is posted.
     */
    private String id;
    /**
     * Post source from the Intent, 0 for experience and 1 for tree hole, defaulting to 0 when the
     * extra is absent. It picks the endpoints in onCreate, the comment-praise URLs, the share link
     * and whether collecting sends a request.
     */
    private int  laiyuan;
    /**
     * Base URLs that onCreate fills; callers append the post id or a path built from it.
     */
    private String contentUrl;
    private String listUrl;
    private String zan;
    private String cai;
    private String shoucang;
    private String quxiao;
    private String pinglun;

    private TextView titler,jineng;
    private CircleImageView img;
    private TextView name;
    private ImageView renzhen;
    private TextView qianming;
    private TextView guanzhu;

    private TextView content;
    private BannerImgAdapter bannerImageAdapter;
    private Banner banner;

    private LinearLayout ll2;
    private ImageView img1;
    private TextView tv1;
    private ImageView img2;
    private TextView tv2;
    private ImageView img3;
    private TextView tv3;
    private ImageView img4;
    private TextView tv4;

    private LinearLayout ll5;

    private ListView listview;
    private PingLunAdapter adapter;


    /**
     * Post returned by the last successful getData. It stays null until then, so any handler that
     * reads it checks for null first.
     */
    private DataBean beanData;

    /**
     * Praise and collect state of the current user as last reported by getData. The flag decides
     * whether the next tap sends a POST to turn the state on or a DELETE to turn it off.
     */
    private boolean collectBoo = false;
    private boolean praiseBoo = false;

    /**
     * The same list instance is handed to PingLunAdapter, so changes here reach the ListView once
     * notifyDataSetChanged runs. getList only appends, so a reload must clear it first.
     */
    private List<DataBean> plList = new ArrayList<>();
    /**
     * Image URLs for the banner, rebuilt from img01 to img03 on every getData.
     */
    private ArrayList<String> imglist=new ArrayList<>();

    private PopWindowManager manager;
    /**
     * Cached share popup. Its dismiss listener sets it back to null, so each showShare builds a
     * new one.
     */
    private PopupWindow shareWindow;

    private IWXAPI api ;


    /**
     * Builds a transaction string for a WeChat request from the type and the current time in
     * milliseconds. For "webpage" the result is "webpage" followed by the millisecond digits; a
     * null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * The order matters here: initView must run before the laiyuan branch, because the tree-hole
     * case hides ll2. Both branches must finish setting the URLs before getData and getList build
     * their request URLs from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_content);
        context = this;
        manager = new PopWindowManager();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // A missing "laiyuan" extra gives 0, so the screen falls back to experience endpoints.
        laiyuan = getIntent().getIntExtra("laiyuan",0);
        id = getIntent().getStringExtra("id");

        initView();

        // The defaults are the experience endpoints. Any laiyuan other than 0 or 1 keeps these.
        contentUrl = "https://api.forum.example/api/v1/forum/getexperience/";
        listUrl = "https://api.forum.example/api/v1/comment/getbyexperience/";

        zan = "https://api.forum.example/api/v1/forum/experience/";
        cai = "https://api.forum.example/api/v1/forum/experience/";
        shoucang = "https://api.forum.example/api/v1/forum/experience/";
        quxiao = "https://api.forum.example/api/v1/forum/experience/";

        pinglun = "https://api.forum.example/api/v1/comment/putbyexperience";

        // For laiyuan 1 the collect URLs (shoucang, quxiao) keep the experience path; only the
        // content, list, praise and comment URLs change.
        if (laiyuan == 0){//经验0、树洞1
            contentUrl = "https://api.forum.example/api/v1/forum/getexperience/";
            listUrl = "https://api.forum.example/api/v1/comment/getbyexperience/";

            zan = "https://api.forum.example/api/v1/forum/experience/";
            cai = "https://api.forum.example/api/v1/forum/experience/";
            shoucang = "https://api.forum.example/api/v1/forum/experience/";
            quxiao = "https://api.forum.example/api/v1/forum/experience/";

            pinglun = "https://api.forum.example/api/v1/comment/putbyexperience";

        }else if (laiyuan == 1){
            contentUrl = "https://api.forum.example/api/v1/forum/gettreehole/";
            listUrl = "https://api.forum.example/api/v1/comment/getbytreehole/";

            zan = "https://api.forum.example/api/v1/forum/treehole/";
            cai = "https://api.forum.example/api/v1/forum/treehole/";
            shoucang = "https://api.forum.example/api/v1/forum/experience/";
            quxiao = "https://api.forum.example/api/v1/forum/experience/";

            pinglun = "https://api.forum.example/api/v1/comment/putbytreehole";

            // Tree-hole posts hide the ll2 row, which holds the comment, collect, read and praise
            // counters.
            ll2.setVisibility(View.GONE);

        }

        // Both requests run at the same time, and each callback fills only its own part of the
        // screen, so the order in which they finish does not matter.
        getData();
        getList();

    }

    /**
     * Looks up every view, routes its clicks to onClick and attaches the comment adapter. It must
     * run after setContentView and before anything reads these fields.
     */
    private void initView(){
        scrollView = findViewById(R.id.scrollView);
        rootview = findViewById(R.id.rootview);
        back = findViewById(R.id.back);
        search = findViewById(R.id.search);
        share = findViewById(R.id.share);
        bq1 = findViewById(R.id.bq1);
        bq2 = findViewById(R.id.bq2);
        bq3 = findViewById(R.id.bq3);
        bqll = findViewById(R.id.bqll);
        titler = findViewById(R.id.titler);
        jineng = findViewById(R.id.jineng);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        renzhen = findViewById(R.id.renzhen);
        qianming = findViewById(R.id.qianming);
        guanzhu = findViewById(R.id.guanzhu);
        content = findViewById(R.id.content);
        banner = findViewById(R.id.banner);
        ll2 = findViewById(R.id.ll2);
        ll5 = findViewById(R.id.ll5);
        img1 = findViewById(R.id.img1);
        tv1 = findViewById(R.id.tv1);
        img2 = findViewById(R.id.img2);
        tv2 = findViewById(R.id.tv2);
        img3 = findViewById(R.id.img3);
        tv3 = findViewById(R.id.tv3);
        img4 = findViewById(R.id.img4);
        tv4 = findViewById(R.id.tv4);
        listview = findViewById(R.id.listview);

        // zhaopian and biaoqing are routed to onClick, whose cases for them do nothing. edit is
        // the comment bar; tapping it opens the comment popup.
        findViewById(R.id.zhaopian).setOnClickListener(this);
        findViewById(R.id.biaoqing).setOnClickListener(this);
        findViewById(R.id.go).setOnClickListener(this);
        edit = findViewById(R.id.edit);
        edit.setOnClickListener(this);

        back.setOnClickListener(this);
        search.setOnClickListener(this);
        share.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
        img.setOnClickListener(this);

        ll5.setOnClickListener(this);

        img1.setOnClickListener(this);
        tv1.setOnClickListener(this);
        img2.setOnClickListener(this);
        tv2.setOnClickListener(this);
        img3.setOnClickListener(this);
        tv3.setOnClickListener(this);
        img4.setOnClickListener(this);
        tv4.setOnClickListener(this);

        // The follow button starts hidden. getData still sets its text and colours, but nothing in
        // this activity makes it visible again.
        guanzhu.setVisibility(View.GONE);

        // The adapter gets plList itself rather than a copy, which is why getList can append to
        // the list and then call notifyDataSetChanged.
        adapter = new PingLunAdapter(context, plList);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The adapter reports the comment's current praised state. true sends a DELETE to the
        // praiseclose URL through setPLDZ2, and false sends a POST to the praiseok URL through
        // setPLDZ. Here laiyuan 0 picks the experience path and any other value picks the
        // tree-hole path.
        adapter.setOnDianZanClickLitener(new PingLunAdapter.OnDianZanClickLitener() {
            @Override
            public void onDianZanClick(boolean praised, int position) {
                // Example: tapping praise on row 2 of an experience post, where that comment's id
                // is 57 and praised is false, posts to praiseokbyexperience/57.
                if (plList != null && plList.get(position) != null){
                    if (laiyuan == 0){//经验0、树洞1
                        if (praised){
                            setPLDZ2("https://api.forum.example/api/v1/comment/praiseclosebyexperience/"+plList.get(position).id);
                        }else {
                            setPLDZ("https://api.forum.example/api/v1/comment/praiseokbyexperience/"+plList.get(position).id);
                        }
                    }else {
                        if (praised){
                            setPLDZ2("https://api.forum.example/api/v1/comment/praiseclosebytreehole/"+plList.get(position).id);
                        }else {
                            setPLDZ("https://api.forum.example/api/v1/comment/praiseokbytreehole/"+plList.get(position).id);
                        }
                    }

                }

            }
        });

    }


    /**
     * Dispatches every click wired in initView by view id. Actions that write to the server first
     * check for a stored token and open LoginActivity when there is none.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // 跳转搜索
                startActivity(new Intent(context, SearchActivity.class).putExtra("type",3));
                break;
            case R.id.img:
                // 跳转个人主页; the author is known only once the post has loaded with its userinfo.
                if (beanData != null && beanData.userinfo != null)
                    context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id",beanData.userinfo.user_id));
                break;
            case R.id.guanzhu:
                break;
            case R.id.zhaopian:
                break;
            case R.id.biaoqing:
                break;
            case R.id.edit:
                // An empty or missing token means the user is not logged in, so the login screen
                // opens instead of the comment popup.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))){
                    // 跳转登录页面
                    startActivity(new Intent(context, LoginActivity.class));
                }else {
                    showCommentDialog();
                }
                break;
            case R.id.go:
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))){
                    // 跳转登录页面
                    startActivity(new Intent(context, LoginActivity.class));
                }else {
                    // The bar shows the placeholder "添加评论…" whenever the popup's text is empty,
                    // because of the TextWatcher in showCommentDialog. Text that contains the
                    // placeholder is therefore treated as no comment. Anything else is posted
                    // exactly as shown, without trimming.
                    if (edit.getText().toString().contains("添加评论")){
                        ToastUtil.showShortToast(context,"请输入评论");
                    }else {
                        pushPingLun(edit.getText().toString());
                    }
                }
                break;
            case R.id.img1:
            case R.id.tv1:
                break;
            case R.id.img2:
            case R.id.tv2:
                // Collecting needs a login. setCollectbyok sends a request only when laiyuan is
                // not 1.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))){
                    // 跳转登录页面
                    startActivity(new Intent(context, LoginActivity.class));
                }else {
                    setCollectbyok();
                }
                break;
            case R.id.img3:
            case R.id.tv3:
                break;
            case R.id.img4:
            case R.id.tv4:
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))){
                    // 跳转登录页面
                    startActivity(new Intent(context, LoginActivity.class));
                }else {
                    setDianZan();
                }
                break;
            case R.id.ll5:
                // Shows the complaint toast locally; no request is sent.
                ToastUtil.showShortToast(context,"投诉成功");
                break;
            case R.id.share:
                // Sharing needs the loaded post, so a tap before it loads does nothing.
                if (beanData != null) showShare();
                break;
        }
    }

    /**
     * Fetches the post by id and fills the header, author, body, banner, topic, counters and the
     * praise and collect state. It is also the refresh step after each praise or collect request
     * succeeds, so everything it sets is rewritten from the server on each call.
     */
    private void getData(){
        ProgressDialogs.showProgressDialog(context);
        // The token header goes out even when empty, so the post can load for a reader who is not
        // logged in.
        OkHttpUtils.get().url(contentUrl+id).addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only result_code 200 fills the screen. Any other code shows the server's
                    // message as a toast, and a body that is not JSON is only logged.
                    if (jsonObject.optInt("result_code") == 200){
                        BaseBean baseBean = new Gson().fromJson(response,BaseBean.class);
                        if (baseBean.getData() != null){
                            // Setting beanData here unlocks the avatar link, sharing and the
                            // comment dialog's author label.
                            beanData = baseBean.getData();
                            //  标题
                            if (!TextUtils.isEmpty(baseBean.getData().title)){
                                titler.setText(baseBean.getData().title);
                            }
                            // 发布时间
                            if (!TextUtils.isEmpty(baseBean.getData().create_time)){
                                jineng.setText(baseBean.getData().create_time);
                            }
                            // 发帖人信息
                            if (baseBean.getData().userinfo != null){
                                if (!TextUtils.isEmpty(baseBean.getData().userinfo.headimgurl))
                                    Glide.with(context).load(baseBean.getData().userinfo.headimgurl).into(img);
                                if (!TextUtils.isEmpty(baseBean.getData().userinfo.nickname))
                                    name.setText(baseBean.getData().userinfo.nickname);
                                if (!TextUtils.isEmpty(baseBean.getData().userinfo.signature))
                                    qianming.setText(baseBean.getData().userinfo.signature);
                                // is_auth equal to 1 shows the verified badge; any other value
                                // hides it.
                                if (baseBean.getData().userinfo.is_auth == 1){
                                    renzhen.setVisibility(View.VISIBLE);
                                }else {
                                    renzhen.setVisibility(View.GONE);
                                }
                            }
                            // 是否关注
                            if (baseBean.getData().userinfo != null && baseBean.getData().userinfo.attention != null){
                                // A non-null attention object counts as following, whatever it
                                // contains.
                                guanzhu.setText("已关注");
                                guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                                guanzhu.setTextColor(context.getResources().getColor(R.color.white));
                            }else {
                                guanzhu.setText("+关注");
                                guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                                guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
                            }

                            // 内容
                            if (!TextUtils.isEmpty(baseBean.getData().content))
                                content.setText(baseBean.getData().content);

                            // 是否有图片
                            imglist.clear();
                            // Only non-empty image URLs are added, in img01, img02, img03 order. A
                            // post with img01 and img03 set gives a two-item banner.
                            if (!TextUtils.isEmpty(baseBean.getData().img01))
                                imglist.add(baseBean.getData().img01);
                            if (!TextUtils.isEmpty(baseBean.getData().img02))
                                imglist.add(baseBean.getData().img02);
                            if (!TextUtils.isEmpty(baseBean.getData().img03))
                                imglist.add(baseBean.getData().img03);
                            // An empty list hides the banner, so a post without images shows no
                            // banner area.
                            setBanner(imglist);

                            // 是否有话题
                            if (!TextUtils.isEmpty(baseBean.getData().topic_name)){
                                // The topic row appears only when topic_name is non-empty, and
                                // only bq1 receives text.
                                bqll.setVisibility(View.VISIBLE);
                                bq1.setText(baseBean.getData().topic_name);
                            }else {
                                bqll.setVisibility(View.GONE);
                            }

                            // 其他数据
                            tv1.setText(baseBean.getData().comment_num+"评论");
                            // Each counter is the raw number from the server followed by a label.
                            // For example, collect_num 3 shows as "3收藏".
                            tv2.setText(baseBean.getData().collect_num+"收藏");
                            tv3.setText(baseBean.getData().browse_num+"阅读");
                            tv4.setText(baseBean.getData().praise_num+"点赞");

                            // 是否收藏
                            if (baseBean.getData().collect != null){
                                // Like attention, a non-null collect or praise object means the
                                // current user has collected or praised the post. The flag then
                                // makes the next tap send a DELETE.
                                collectBoo = true;
                                img2.setImageResource(R.mipmap.ic_shoucang2);
                            }else {
                                collectBoo = false;
                                img2.setImageResource(R.mipmap.ic_shoucang1);
                            }

                            // 是否点赞
                            if (baseBean.getData().praise != null){
                                praiseBoo = true;
                                img4.setImageResource(R.mipmap.ic_dianzan2);
                            }else {
                                praiseBoo = false;
                                img4.setImageResource(R.mipmap.ic_dianzan1);
                            }
                        }

                    }else {
                        // For a code other than 200, the message field is shown; optString gives
                        // an empty string when it is missing.
                        ToastUtil.showShortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        });

    }

    /**
     * Hides the banner when the list is null or empty. Otherwise it builds a new adapter over the
     * list and shows the banner with a circle indicator.
     */
    private void setBanner(ArrayList<String> list){
        if (list == null|| list.size()<1){
            banner.setVisibility(View.GONE);
        }else {
            // The banner's item click listener is empty, so tapping an image does nothing.
            bannerImageAdapter =new BannerImgAdapter(list);
            banner.setAdapter(bannerImageAdapter)
                    .addBannerLifecycleObserver(context)
                    .setIndicator(new CircleIndicator(context))
                    .setOnBannerListener((data, position) -> {
                    });
            banner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the comments for the post and appends them to plList. The list is not cleared here, so
     * every caller that reloads (pushPingLun, setPLDZ, setPLDZ2) clears plList first to avoid
     * showing comments twice.
     */
    private void getList(){
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url(listUrl+id).addHeader("token",SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200){
                        BaseListBean baseListBean = new Gson().fromJson(response,BaseListBean.class);
                        // The adapter is notified only when at least one comment came back; an
                        // empty or null data list changes nothing.
                        if (baseListBean.getData() != null && baseListBean.getData().size()>=1){
                            plList.addAll(baseListBean.getData());
                            adapter.notifyDataSetChanged();
                        }


                    }else {
                        ToastUtil.showShortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        });
    }


    /**
     * Toggles the post praise. When praiseBoo is false it POSTs zan + id + "/praisebyok"; when it
     * is true it DELETEs zan + id + "/praisebyclose". For example, id 42 on an experience post
     * posts to forum/experience/42/praisebyok.
     */
    private void setDianZan(){
        ProgressDialogs.showProgressDialog(context);
        // The initial value is overwritten in both branches below.
        String path = id+"/praisebyok";
        // Each branch calls getData on success, so the counter, icon and flag come back from the
        // server.
        if (!praiseBoo){
            path = id+"/praisebyok";
            OkHttpUtils.post().url(zan+path)
                    .addHeader("token",SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build().execute(new StrCallback() {
                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("result_code") == 200){
                            getData();
                        }else {
                            ToastUtil.showShortToast(context,jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            });
        }else {
            // The close path is chosen here because praiseBoo says the post is already praised.
            path = id+"/praisebyclose";
            OkHttpUtils.delete().url(zan+path)
                    .addHeader("token",SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build().execute(new StrCallback() {
                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("result_code") == 200){
                            getData();
                        }else {
                            ToastUtil.showShortToast(context,jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            });
            // These two lines run right after the DELETE is queued, not in its callback. The icon
            // and flag turn back to not-praised before the server answers, and a later successful
            // getData sets them again.
            praiseBoo = false;
            img4.setImageResource(R.mipmap.ic_dianzan1);
        }
    }


    /**
     * Toggles collecting, using the same POST-to-turn-on and DELETE-to-turn-off pattern as
     * setDianZan, with the shoucang base URL and the collectbyok and collectbyclose paths.
     */
    private void setCollectbyok() {
        ProgressDialogs.showProgressDialog(context);
        // Tree-hole posts return here after the progress dialog is shown, so no collect request is
        // sent for them.
        if (laiyuan == 1){
            return;
        }
        // For example, id 42 gives shoucang + "42/collectbyok" when not yet collected and shoucang
        // + "42/collectbyclose" when already collected.
        String path = id+"/collectbyok";
        if (!collectBoo){
            path = id+"/collectbyok";
            OkHttpUtils.post().url(shoucang+path)
                    .addHeader("token",SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build().execute(new StrCallback() {
                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("result_code") == 200){
                            getData();
                        }else {
                            ToastUtil.showShortToast(context,jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            });
        }else {
            // Unlike setDianZan, the DELETE branch here resets collectBoo and the icon inside the
            // callback, after the response has been handled.
            path = id+"/collectbyclose";
            OkHttpUtils.delete().url(shoucang+path)
                    .addHeader("token",SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                    .build().execute(new StrCallback() {
                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optInt("result_code") == 200){
                            getData();
                        }else {
                            ToastUtil.showShortToast(context,jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // Runs after any response to the DELETE, even when the result code is not 200
                    // or the body fails to parse.
                    collectBoo = false;
                    img2.setImageResource(R.mipmap.ic_shoucang1);
                }

            });
        }
    }
    /**
     * Posts a comment as the form fields id and comment_content to the pinglun URL chosen in
     * onCreate. On result_code 200 it resets the bar and reloads the list.
     */
    private void pushPingLun(String etstr){
        ProgressDialogs.showProgressDialog(context);
        // The post id travels in the form body here, not in the URL as it does for the read and
        // praise requests.
        OkHttpUtils.post().url(pinglun)
                .addHeader("token",SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("id",id).addParams("comment_content",etstr)
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200){
                        // Putting the placeholder back means a tap on go right after this asks for
                        // a comment instead of posting the same text again.
                        edit.setText("添加评论…");
                        // getList appends, so the list is cleared before it runs to avoid showing
                        // the new comment set twice.
                        plList.clear();
                        getList();

                    }else {
                        ToastUtil.showShortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        });
    }

    /**
     * POSTs the praise URL for one comment, built by the adapter listener in initView. On success
     * it rebuilds the whole comment list instead of changing one row.
     */
    private void setPLDZ(String url){
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.post().url(url).addHeader("token",SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200){
                        // getList appends, so clearing first prevents duplicate rows.
                        plList.clear();
                        getList();
                    }else {
                        ToastUtil.showShortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        });
    }
    /**
     * DELETE counterpart of setPLDZ for removing a comment praise; on success it clears and
     * reloads the list the same way.
     */
    private void setPLDZ2(String url){
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.delete().url(url).addHeader("token",SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200){
                        plList.clear();
                        getList();
                    }else {
                        ToastUtil.showShortToast(context,jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        });
    }

    /**
     * Builds the share popup with two actions, WeChat chat and WeChat Moments. Both send the same
     * web-page message, with the post title, a trimmed body and the app icon as thumbnail, and
     * differ only in the scene. onClick calls it only after beanData is set.
     */
    private void showShare(){
        final String content;

        // The description is cut to the first 118 characters. A 300-character body sends
        // characters 0 to 117; a 50-character body is sent whole.
        if (beanData.content.length()>=118){
            content =  beanData.content.substring(0,118);
        }else {
            content =  beanData.content;
        }

        // The dismiss listener nulls shareWindow, so in practice a new popup is built on each
        // call. Its lambdas capture this call's content.
        if (shareWindow == null){
            shareWindow = manager.createShareWindow(context, view -> {
                //微信好友
                shareWindow.dismiss();
                // The shared link is the experience page for laiyuan 0 and the tree-hole page for
                // any other value, each with the post id appended.
                WXWebpageObject webpage = new WXWebpageObject();
                if (laiyuan == 0){
                    webpage.webpageUrl = "https://api.forum.example/api/v1/forumcontent/experience/"+id;
                }else {
                    webpage.webpageUrl = "https://api.forum.example/api/v1/forumcontent/treehole/"+id;
                }

                // The title comes from beanData and the description from the trimmed content
                // above.
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = beanData.title;
                msg.description = content;
                // The thumbnail is always the app icon, decoded from resources and turned into
                // bytes by Util.bmpToByteArray.
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                msg.thumbData = Util.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A time-based transaction string gives each share request its own tag.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneSession sends to a chat; the second handler below is identical apart from
                // WXSceneTimeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }, view -> {
                //微信朋友圈
                shareWindow.dismiss();
                // Moments share; it builds the same link and message as the chat handler above.
                WXWebpageObject webpage = new WXWebpageObject();
                if (laiyuan == 0){
                    webpage.webpageUrl = "https://api.forum.example/api/v1/forumcontent/experience/"+id;
                }else {
                    webpage.webpageUrl = "https://api.forum.example/api/v1/forumcontent/treehole/"+id;
                }
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = beanData.title;
                msg.description = content;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                msg.thumbData = Util.bmpToByteArray(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // WXSceneTimeline posts to Moments instead of a single chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            });
        }
        // The popup is anchored at the bottom of rootview, and the window is dimmed to 0.4 alpha
        // while it shows.
        shareWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        //设置背景色
        PopWindowManager.backgroundAlpha(context, 0.4f);
        // On dismiss the window alpha goes back to 1, and the cache is cleared so the next share
        // builds a fresh popup.
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //使背景恢复不透明
                shareWindow = null;
                PopWindowManager.backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * Opens a bottom popup with its own text field for writing a comment. While the user types,
     * each change is copied to the bar (edit) on the main screen, and Send posts the trimmed text
     * through pushPingLun. A new popup is built on every call.
     */
    private void showCommentDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.include_comment_dialog, null);
        // The popup is full width and as tall as its content, and is not focusable when built;
        // setFocusable on the next line allows the EditText to receive typing.
        PopupWindow dialotPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        dialotPopwindow.setFocusable(true);
        // Tapping outside closes the popup, which runs the dismiss listener below and restores the
        // window alpha.
        dialotPopwindow.setOutsideTouchable(true);
        // SOFT_INPUT_STATE_UNCHANGED leaves the keyboard alone when the popup opens; it is shown
        // later by the delayed runnable.
        dialotPopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        EditText commentText = view.findViewById(R.id.edit_content);
        TextView send = view.findViewById(R.id.tv_finish);
        TextView tv = view.findViewById(R.id.tv);

        // Names the author once the post has loaded with its userinfo. Before that the line stays
        // empty.
        if (beanData != null && beanData.userinfo != null) tv.setText("评论给 "+ beanData.userinfo.nickname);
        // The window is dimmed to 0.4 alpha while the popup is open, and the dismiss listener sets
        // it back to 1.
        backgroundAlpha(context,0.4f);
        // Anchored to the bottom of scrollView with a 20-pixel vertical offset.
        dialotPopwindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 20);
        //发送评论
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means text made only of spaces counts as empty and shows the toast
                // instead of being posted.
                String commentContent = commentText.getText().toString().trim();
                if (!TextUtils.isEmpty(commentContent)) {
                    pushPingLun(commentContent);
                    // The popup is dismissed right after the request is queued, without waiting
                    // for the response.
                    dialotPopwindow.dismiss();
                } else {
                    Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //延迟200毫秒后让评论框获取焦点，并自动开启软键盘，防止键盘开启被弹窗卡住
        commentText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after the popup is shown. It takes focus and asks the input method
                // to show the keyboard, skipping that step if the service is null.
                commentText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(commentText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
        //点击空白区域取消
        dialotPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭扩展dialog的背景昏暗
                backgroundAlpha(context,1f);
            }
        });

        // Copies each change in the popup's text to the bar. For example, typing "hi" makes the
        // bar show "hi", and clearing it puts back "添加评论…", which is the text the go button checks
        // for.
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The copy keeps the dialog's spacing untrimmed, so the go button later posts
                // exactly what the bar shows.
                if (charSequence.length()>= 1){
                    edit.setText(charSequence);
                }else {
                    edit.setText("添加评论…");
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }
    /**
     * Sets the alpha of the given activity's whole window: 0.4 dims it behind a popup and 1
     * restores full opacity. It is static and takes the activity as a parameter, so any activity
     * can use it.
     */
    public static void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Window attributes only take effect once they are passed back to setAttributes; changing
        // lp alone does nothing.
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}
