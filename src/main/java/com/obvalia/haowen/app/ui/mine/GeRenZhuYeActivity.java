/*
 * Shows a user's profile page: a header with avatar, wall image, stats, follow button, tag chips,
 * and education and job rows, above a three-page pager listing that user's topics, experience
 * posts and followed users. It also handles buying goods and changing the wall image. onCreate
 * reads the profile user id from the intent and decides whether the viewer owns the profile. It
 * then builds the views and fires four independent requests whose callbacks fill the shared lists
 * and views. Follow and unfollow calls reload the profile info, so the header button is redrawn
 * from the server's attention object. Buying goes through a pay window and a pay-method picker
 * that share the payType field, and buygoods then branches to Alipay, WeChat or direct completion.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerViewAdapter;
import com.obvalia.haowen.app.entitys.ALPayBean;
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.GRZYXLBean;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.entitys.PayResult;
import com.obvalia.haowen.app.entitys.UserBean;
import com.obvalia.haowen.app.entitys.WXPayBean;
import com.obvalia.haowen.app.ui.home.HTPingLunActivity;
import com.obvalia.haowen.app.ui.home.HuaTiListAdapter;
import com.obvalia.haowen.app.ui.home.TiWenActivity;
import com.obvalia.haowen.app.ui.home.XiangMuListAdapter;
import com.obvalia.haowen.app.ui.jingyan.TieZiListAdapter;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.ui.message.ChatActivity;
import com.obvalia.haowen.app.ui.shop.MyShopActivity;
import com.obvalia.haowen.app.ui.shop.ShopListAdapter;
import com.obvalia.haowen.app.utils.GlideEngine;
import com.obvalia.haowen.app.utils.PermissionUtil;
import com.obvalia.haowen.app.utils.PermissionsDialog;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.utils.Util;
import com.obvalia.haowen.app.views.CircleImageView;
import com.obvalia.haowen.app.views.InnerListView;
import com.obvalia.haowen.app.views.WarpLinearLayout;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that every header button and tab shares one onClick, which
 * dispatches on the view id.
 */
public class GeRenZhuYeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back, menu, message, bgimg;
    private CircleImageView img;
    private TextView guanzhu, name, number, jianjie, zishu, grzy_item1, grzy_item3, grzy_item4;
    private WarpLinearLayout biaoqian;
    private InnerListView xllist, zylist;
    private ViewPager viewpager;
    /**
     * Holds this activity so that the anonymous listeners and network callbacks can reach it
     * without writing GeRenZhuYeActivity.this.
     */
    private GeRenZhuYeActivity context;
    private SmartRefreshLayout slidingLayout, slidingLayout2, slidingLayout3, slidingLayout4;
    private ListView listview1, listview2, listview3, listview4;
    private LinearLayout linear, rootview;
    private PopWindowManager manager;
    private ShopListAdapter adapter2;
    private GRZXHuaTiAdapter adapter1;
    private HuaTiListAdapter adapter4;
    private TieZiListAdapter adapter3;
    private PopupWindow shareWindow, payWindow, paySelectWindow;
    /**
     * These are the backing lists handed to the adapters in initView. The fetch callbacks append
     * to them and then notify the adapter, so a list must be cleared before it is refetched, or
     * rows repeat.
     */
    private List<DataBean> list1 = new ArrayList<>();
    private List<DataBean> list2 = new ArrayList<>();
    private List<DataBean> list3 = new ArrayList<>();
    private List<DataBean> list4 = new ArrayList<>();
    /**
     * Used only for sharing. WeChatPay builds its own instance from the app id the server returns.
     */
    private IWXAPI api;
    /**
     * Holds the profile owner's user id from the "id" intent extra. It goes into every userhome
     * URL, the share link, the chat target and the header follow calls.
     */
    private String id;
    /**
     * Is true when the logged-in UID equals the profile id. It is set once in onCreate before
     * initView reads it to hide the follow button and enable row deletion.
     */
    private boolean isme = false;
    /**
     * Stays null until the first successful initData. onClick reads it to decide between follow
     * and unfollow.
     */
    private UserBean.DataBean bean;
    /**
     * Holds the pay method shared by the pay window and the method picker: 1 is Alipay, 2 is
     * WeChat, 3 completes directly. The pay window's confirm lambda reads this field at click
     * time, so a picker choice changes what buygoods sends.
     */
    private int payType = 3;

    /**
     * Receives events on the main thread. When the event source is "wx", it treats the purchase as
     * done, opens MyShopActivity and shows a success toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getLaiyuan().equals("wx")) {
            startActivity(new Intent(context, MyShopActivity.class));
            ToastUtil.showShortToast(context, "购买成功");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gerenzhuye);
        context = this;
        manager = new PopWindowManager();
        // Registers nothing; this instance is used only by the share lambdas in showShare.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        id = getIntent().getStringExtra("id");
        // The ownership check must run before initView, because initView reads isme for the follow
        // button's visibility and for the adapters' delete mode.
        if (SharedPreferencesUtil.getSPString(context, SV.UID).equals(id)) {
            isme = true;
        }
        // Views and adapters must exist before the requests start, since each callback writes
        // straight into them. The four requests are not chained, and their callbacks may arrive in
        // any order.
        initView();
        initData();
        getData();
        getData3();
        getData4();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        back = findViewById(R.id.back);
        menu = findViewById(R.id.menu);
        message = findViewById(R.id.message);
        bgimg = findViewById(R.id.bgimg);
        guanzhu = findViewById(R.id.guanzhu);
        name = findViewById(R.id.name);
        number = findViewById(R.id.number);
        img = findViewById(R.id.img);
        biaoqian = findViewById(R.id.biaoqian);
        jianjie = findViewById(R.id.jianjie);
        xllist = findViewById(R.id.xllist);
        zylist = findViewById(R.id.zylist);
        zishu = findViewById(R.id.zishu);
        grzy_item1 = findViewById(R.id.grzy_item1);
        grzy_item3 = findViewById(R.id.grzy_item3);
        grzy_item4 = findViewById(R.id.grzy_item4);
        viewpager = findViewById(R.id.viewpager);
        // Owners see no follow button on their own profile.
        if (isme) {
            guanzhu.setVisibility(View.GONE);
        } else {
            guanzhu.setVisibility(View.VISIBLE);
        }
        List<View> viewlist = new ArrayList<>();
        // Each pager page inflates its own copy of include_listview2, and its refresh layout and
        // list are looked up inside that copy, not through the activity.
        View views1 = LayoutInflater.from(context).inflate(R.layout.include_listview2, null);
        slidingLayout = views1.findViewById(R.id.slidingLayout);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        listview1 = views1.findViewById(R.id.listview);
        adapter1 = new GRZXHuaTiAdapter(context, list1);
        listview1.setAdapter(adapter1);
        // Passing isme lets the adapter offer a delete action only on the viewer's own topics. The
        // callback maps the row index back to list1 to get the topic id.
        adapter1.setBoo(isme);
        adapter1.setOnItemClickLisener(new GRZXHuaTiAdapter.OnItemClickLisener() {
            @Override
            public void deleteOnClick(int i) {
                // Deletes by the id of row i in list1. On success, deteleHuaTi clears list1 and
                // refetches the first page.
                deteleHuaTi(list1.get(i).id);
            }
        });
        View views2 = LayoutInflater.from(context).inflate(R.layout.include_listview2, null);
        slidingLayout2 = views2.findViewById(R.id.slidingLayout);
        slidingLayout2.setEnableLoadMore(true);
        slidingLayout2.setEnableRefresh(true);
        listview2 = views2.findViewById(R.id.listview);
        adapter2 = new ShopListAdapter(context, list2, 2);
        listview2.setAdapter(adapter2);

        View views3 = LayoutInflater.from(context).inflate(R.layout.include_listview2, null);
        slidingLayout3 = views3.findViewById(R.id.slidingLayout);
        slidingLayout3.setEnableLoadMore(true);
        slidingLayout3.setEnableRefresh(true);
        listview3 = views3.findViewById(R.id.listview);
        adapter3 = new TieZiListAdapter(context, list3, 1, 0);
        listview3.setAdapter(adapter3);
        adapter3.setBoo(isme);
        adapter3.setOnItemClickLisener(new TieZiListAdapter.OnItemClickLisener() {
            @Override
            public void deleteOnClick(int i) {
                deteleTieZi(list3.get(i).id);
            }
        });
        // The followed-users page has no adapter. setData inflates one card per user and adds it
        // to the linear container.
        View views4 = LayoutInflater.from(context).inflate(R.layout.include_linearlayout, null);
        slidingLayout4 = views4.findViewById(R.id.slidingLayout);
        slidingLayout4.setEnableLoadMore(true);
        slidingLayout4.setEnableRefresh(true);
        linear = views4.findViewById(R.id.linear);
        // the goods page (views2) is not shown in the pager
        viewlist.add(views1);
        viewlist.add(views3);
        viewlist.add(views4);
        ViewPagerViewAdapter adapter = new ViewPagerViewAdapter(viewlist);
        viewpager.setAdapter(adapter);
        // Keeps all three pages attached, so swiping away never destroys the lists or the inflated
        // follow cards.
        viewpager.setOffscreenPageLimit(adapter.getCount());
        viewpager.setCurrentItem(0);
        initLitener();
    }

    private void initLitener() {
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        bgimg.setOnClickListener(this);
        message.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
        grzy_item1.setOnClickListener(this);
        grzy_item3.setOnClickListener(this);
        grzy_item4.setOnClickListener(this);
        // Keeps the tab row in sync with swipes: the selected tab gets color_0073EE text and
        // grzy_class_shape2, and the other tabs get color_666666 and grzy_class_shape.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 is the topics list, page 1 the experience posts, and page 2 the followed
                // users. onClick uses the same mapping for grzy_item1, grzy_item3 and grzy_item4.
                if (i == 0) {
                    grzy_item1.setTextColor(context.getResources().getColor(R.color.color_0073EE));
                    grzy_item3.setTextColor(context.getResources().getColor(R.color.color_666666));
                    grzy_item4.setTextColor(context.getResources().getColor(R.color.color_666666));
                    grzy_item1.setBackgroundResource(R.drawable.grzy_class_shape2);
                    grzy_item3.setBackgroundResource(R.drawable.grzy_class_shape);
                    grzy_item4.setBackgroundResource(R.drawable.grzy_class_shape);
                } else if (i == 1) {
                    grzy_item1.setTextColor(context.getResources().getColor(R.color.color_666666));
                    grzy_item3.setTextColor(context.getResources().getColor(R.color.color_0073EE));
                    grzy_item4.setTextColor(context.getResources().getColor(R.color.color_666666));
                    grzy_item1.setBackgroundResource(R.drawable.grzy_class_shape);
                    grzy_item3.setBackgroundResource(R.drawable.grzy_class_shape2);
                    grzy_item4.setBackgroundResource(R.drawable.grzy_class_shape);
                } else if (i == 2) {
                    grzy_item1.setTextColor(context.getResources().getColor(R.color.color_666666));
                    grzy_item3.setTextColor(context.getResources().getColor(R.color.color_666666));
                    grzy_item4.setTextColor(context.getResources().getColor(R.color.color_0073EE));
                    grzy_item1.setBackgroundResource(R.drawable.grzy_class_shape);
                    grzy_item3.setBackgroundResource(R.drawable.grzy_class_shape);
                    grzy_item4.setBackgroundResource(R.drawable.grzy_class_shape2);
                } else if (i == 3) {
                    grzy_item1.setTextColor(context.getResources().getColor(R.color.color_666666));
                    grzy_item3.setTextColor(context.getResources().getColor(R.color.color_666666));
                    grzy_item4.setTextColor(context.getResources().getColor(R.color.color_0073EE));
                    grzy_item1.setBackgroundResource(R.drawable.grzy_class_shape);
                    grzy_item3.setBackgroundResource(R.drawable.grzy_class_shape);
                    grzy_item4.setBackgroundResource(R.drawable.grzy_class_shape2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Opening a topic passes its id, the profile owner's id, the topic name and the price to
        // TiWenActivity.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                context.startActivity(new Intent(context, TiWenActivity.class)
                        .putExtra("id", list1.get(i).id)
                        .putExtra("userid", id)
                        .putExtra("title", list1.get(i).topic_name)
                        .putExtra("price", list1.get(i).price));
            }
        });
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        // Handles callbacks from the goods adapter. onGZClick follows when b is true and unfollows
        // otherwise, and sends a logged-out user (empty token) to LoginActivity first.
        adapter2.setOnItemClickListener(new ShopListAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClick(String id) {

            }

            @Override
            public void onGZClick(boolean b, String id) {
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    if (b) {
                        guanzhu(id);
                    } else {
                        quguan(id);
                    }
                }
            }


            @Override
            public void onItemClick(int i) {
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // A goods tap opens the pay window preset to type 3, carrying that item's
                    // price and id. The user can switch methods from inside the window.
                    initPay(3, list2.get(i).price, list2.get(i).id);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view. The three tab ids move the pager to pages 0, 1
        // and 2.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Only shows the complaint-success toast; no request is sent.
            case R.id.menu:
                ToastUtil.showShortToast(context, "投诉成功");
                break;
            case R.id.message:
                // The chat target id is the profile's user id with the "IHW" prefix. It is taken
                // from the extra, so the chat opens before the profile has loaded, or when it
                // failed.
                startActivity(new Intent(context, ChatActivity.class).putExtra("id", "IHW" + id));
                break;
            case R.id.bgimg:
                // Only the profile owner can change the wall image; for anyone else the tap does
                // nothing.
                if (SharedPreferencesUtil.getSPString(context, SV.UID).equals(id)) {
                    // When ApplyPermissionAlbum returns true the picker opens at once. Otherwise
                    // the same picker setup runs from onRequestPermissionsResult once permission
                    // is granted.
                    if (PermissionUtil.ApplyPermissionAlbum(this)) {
                        PictureSelector.create(this)
                                .openGallery(PictureConfig.TYPE_IMAGE)
                                .imageSpanCount(4)
                                .maxSelectNum(1)
                                .selectionMode(PictureConfig.SINGLE)
                                .isSingleDirectReturn(true)
                                .previewImage(true)
                                .isCamera(true)
                                .imageFormat(".JPEG")
                                .isZoomAnim(true)
                                .enableCrop(false)// 是否裁剪
                                .compress(true)// 是否压缩
                                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                .imageEngine(GlideEngine.createGlideEngine())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                    }
                }
                break;
            case R.id.guanzhu:
                // Follow state is taken from whether the profile has an attention object, the same
                // rule initData uses to draw the button. Until a profile has loaded, the button
                // shows +关注 and follows. On success, either call reloads initData, which redraws
                // the button.
                if (bean != null && bean.getAttention() != null) {
                    quguan(id);
                } else {
                    guanzhu(id);
                }
                break;
            case R.id.grzy_item1:
                viewpager.setCurrentItem(0);
                break;
            case R.id.grzy_item3:
                viewpager.setCurrentItem(1);
                break;
            case R.id.grzy_item4:
                viewpager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Builds a WeChat webpage share for this profile, with one action for a chat (WXSceneSession)
     * and one for the timeline (WXSceneTimeline). Both dismiss the window before sending.
     */
    private void showShare() {
        if (shareWindow == null) {
            // The window is built only when the field is null. The dismiss listener nulls it, so
            // every call after a dismissal builds a fresh window.
            shareWindow = manager.createShareWindow(context,
                    view -> {
                        shareWindow.dismiss();
                        WXWebpageObject webpage = new WXWebpageObject();
                        // The shared page URL ends with the profile id.
                        webpage.webpageUrl = "https://api.app.example/api/v1/forumcontent/treehole/" + id;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        // Title and description are two spaces each. The thumbnail is the app
                        // icon, converted to a byte array.
                        msg.title = "  ";
                        msg.description = "  ";
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                        msg.thumbData = Util.bmpToByteArray(thumb, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                    },
                    view -> {
                        shareWindow.dismiss();
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = "https://api.app.example/api/v1/forumcontent/treehole/" + id;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = "  ";
                        msg.description = "  ";
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                        msg.thumbData = Util.bmpToByteArray(thumb, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                    }
            );
        }
        // Dims the activity to 0.4 alpha while the window is shown. The dismiss listener restores
        // it to 1.
        shareWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        manager.backgroundAlpha(context, 0.4f);
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shareWindow = null;
                //恢复屏幕全亮
                manager.backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * Makes a transaction tag from the type plus the current time in milliseconds, for example
     * "webpage" at 12345 ms gives "webpage12345". A null type gives the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Loads the profile header. It is called from onCreate and again after every successful follow
     * or unfollow, so each step here overwrites the earlier state instead of appending.
     */
    private void initData() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.app.example/api/v1/userhome/" + id + "/info")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only result_code 200 is treated as success. Any other code shows the
                    // server's message as a toast and leaves the views unchanged.
                    if (jsonObject.optInt("result_code") == 200) {
                        // The local bean is the whole UserBean response and shadows the field, so
                        // the field is written and read through GeRenZhuYeActivity.this.bean.
                        UserBean bean = new Gson().fromJson(response, UserBean.class);
                        GeRenZhuYeActivity.this.bean = bean.getData();
                        // A non-null attention object means the viewer already follows this user.
                        // The button then shows 已关注 on guanzhu_bg_shape2 in white; otherwise it
                        // shows +关注 on guanzhu_bg_shape in color_FFD04F.
                        if (bean.getData().getAttention() != null) {
                            guanzhu.setText("已关注");
                            guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                            guanzhu.setTextColor(context.getResources().getColor(R.color.white));
                        } else {
                            guanzhu.setText("+关注");
                            guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                            guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
                        }
                        // Empty nickname, signature, avatar or wall URLs leave the layout's
                        // defaults in place instead of blanking them.
                        if (!TextUtils.isEmpty(bean.getData().getNickname())) {
                            name.setText(bean.getData().getNickname());
                        }
                        if (!TextUtils.isEmpty(bean.getData().getSignature())) {
                            jianjie.setText(bean.getData().getSignature());
                        }
                        if (!TextUtils.isEmpty(bean.getData().getHeadimgurl())) {
                            Glide.with(context).load(bean.getData().getHeadimgurl()).into(img);
                        }
                        if (!TextUtils.isEmpty(bean.getData().getWall())) {
                            Glide.with(context).load(bean.getData().getWall()).into(bgimg);
                        }
                        // Builds the stats line. For example, 5 questions, 2 follows, 3 posts and
                        // score 4.5 give "5问答 | 2关注 | 3发帖 | 4.5评分".
                        number.setText(GeRenZhuYeActivity.this.bean.getQuiz_num() + "问答 | " + GeRenZhuYeActivity.this.bean.getAttent_num() + "关注 | " + GeRenZhuYeActivity.this.bean.getBar_num() + "发帖 | " + GeRenZhuYeActivity.this.bean.getScore() + "评分");
                        if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getTopic_tab())) {
                            // tags are separated by '#', at most 10 are read
                            String s = GeRenZhuYeActivity.this.bean.getTopic_tab();
                            int PATTERN_COUNT = 10;
                            List<String> categroyList = new ArrayList<>();
                            int pos = 0;
                            // Each pass takes the text from pos up to the next '#'. For "a#b#c",
                            // the passes give "a" (pos moves to 2), then "b" (pos moves to 4),
                            // then "c" with no '#' left, which ends the loop. A trailing '#' makes
                            // the remaining passes skip, and a leading '#' adds an empty first
                            // tag.
                            for (int i = 0; i < PATTERN_COUNT; i++) {
                                if (pos < s.length()) {
                                    int index = s.indexOf("#", pos);
                                    if (index == -1) {
                                        categroyList.add(s.substring(pos, s.length()));
                                        break;
                                    } else {
                                        categroyList.add(s.substring(pos, index));
                                        pos = index + 1;
                                    }
                                }
                            }
                            // Replaces the tag chips. When topic_tab is empty this call is
                            // skipped, so chips from an earlier load stay.
                            ScrollViewLayout(GeRenZhuYeActivity.this.context, categroyList, biaoqian);
                        }
                        if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getSelf_description())) {
                            zishu.setText(GeRenZhuYeActivity.this.bean.getSelf_description());
                        }
                        // Builds one row per education entry and replaces the list's adapter. A
                        // null or empty list keeps whatever adapter was set before.
                        if (GeRenZhuYeActivity.this.bean.getEducation() != null && GeRenZhuYeActivity.this.bean.getEducation().size() >= 1) {
                            List<GRZYXLBean> list = new ArrayList<>();
                            for (int i = 0; i < GeRenZhuYeActivity.this.bean.getEducation().size(); i++) {
                                GRZYXLBean row = new GRZYXLBean();
                                // tv1 is always set, as "院校：" plus the school and the education
                                // level separated by two spaces, even when either value is empty.
                                row.setTv1("院校：" + GeRenZhuYeActivity.this.bean.getEducation().get(i).getSchool() + "  " + GeRenZhuYeActivity.this.bean.getEducation().get(i).getEducation());
                                String specialties = "专业：";
                                if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getEducation().get(i).getSpecialty())) {
                                    specialties += GeRenZhuYeActivity.this.bean.getEducation().get(i).getSpecialty() + "  ";
                                }
                                if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getEducation().get(i).getTerr())) {
                                    specialties += GeRenZhuYeActivity.this.bean.getEducation().get(i).getTerr() + "(辅)  ";
                                }
                                if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getEducation().get(i).getSpecialty02())) {
                                    specialties += GeRenZhuYeActivity.this.bean.getEducation().get(i).getSpecialty02() + "(双)  ";
                                }
                                if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getEducation().get(i).getTerr02())) {
                                    specialties += GeRenZhuYeActivity.this.bean.getEducation().get(i).getTerr02() + "(转)";
                                }
                                // specialties starts as "专业：" (3 characters), so a length of 4 or
                                // more means at least one specialty field was added. Otherwise tv2
                                // is left unset.
                                if (specialties.length() >= 4) {
                                    row.setTv2(specialties);
                                }
                                list.add(row);
                            }
                            GRZYXLAdapter adapter = new GRZYXLAdapter(GeRenZhuYeActivity.this.context, list);
                            xllist.setAdapter(adapter);
                        }
                        // Builds one row per job entry. Each of industry, company and position
                        // fills tv1, tv2 and tv3 only when it is non-empty, so a row can have
                        // blank lines.
                        if (GeRenZhuYeActivity.this.bean.getJobs() != null && GeRenZhuYeActivity.this.bean.getJobs().size() >= 1) {
                            List<GRZYXLBean> list = new ArrayList<>();
                            for (int i = 0; i < GeRenZhuYeActivity.this.bean.getJobs().size(); i++) {
                                GRZYXLBean row = new GRZYXLBean();
                                if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getJobs().get(i).getIndustry())) {
                                    row.setTv1("行业：" + GeRenZhuYeActivity.this.bean.getJobs().get(i).getIndustry());
                                }
                                if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getJobs().get(i).getCompany())) {
                                    row.setTv2("公司：" + GeRenZhuYeActivity.this.bean.getJobs().get(i).getCompany());
                                }
                                if (!TextUtils.isEmpty(GeRenZhuYeActivity.this.bean.getJobs().get(i).getJob())) {
                                    row.setTv3("职位：" + GeRenZhuYeActivity.this.bean.getJobs().get(i).getJob());
                                }
                                list.add(row);
                            }
                            GRZYXLAdapter adapter = new GRZYXLAdapter(GeRenZhuYeActivity.this.context, list);
                            zylist.setAdapter(adapter);
                        }
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the page keeps its earlier content.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes one of the owner's topics with a POST to delconsult. The topic id comes from the row
     * the adapter reported.
     */
    private void deteleHuaTi(String id) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.post().url("https://api.app.example/api/v1/user/delconsult/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        // list1 is emptied and redrawn before getData runs, because getData
                        // appends page 1 to whatever the list already holds.
                        list1.clear();
                        adapter1.notifyDataSetChanged();
                        getData();
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes one of the owner's experience posts with an HTTP DELETE. On success it clears list3
     * and refetches it, for the same append reason as the topic delete.
     */
    private void deteleTieZi(String id) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.delete().url("https://api.app.example/api/v1/forum/experience/" + id + "/del")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        list3.clear();
                        adapter3.notifyDataSetChanged();
                        getData3();
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches page 1 of the user's topics, ten per page, into list1. There is no paging beyond
     * that first page.
     */
    private void getData() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.app.example/api/v1/userhome/" + id + "/topics")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", "1")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        BaseListBean bean = new Gson().fromJson(response, BaseListBean.class);
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            // Appends rather than replaces, so callers that refetch must clear
                            // list1 first.
                            list1.addAll(bean.getData());
                        }
                        // Notifies even when nothing was added, so a list cleared by a delete is
                        // redrawn empty.
                        adapter1.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches page 1 of the user's goods, ten per page, appending into list2 for adapter2.
     */
    private void getData2() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.app.example/api/v1/userhome/" + id + "/goods")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", "1")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        BaseListBean bean = new Gson().fromJson(response, BaseListBean.class);
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            list2.addAll(bean.getData());
                        }
                        adapter2.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches page 1 of the user's experience posts, ten per page, appending into list3.
     */
    private void getData3() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.app.example/api/v1/userhome/" + id + "/experiences")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", "1")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        BaseListBean bean = new Gson().fromJson(response, BaseListBean.class);
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            list3.addAll(bean.getData());
                        }
                        adapter3.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches page 1 of the users this profile follows, ten per page. The results become cards in
     * the third pager page, not adapter rows.
     */
    private void getData4() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.app.example/api/v1/userhome/" + id + "/attentionusers")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", "1")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        BaseListBean bean = new Gson().fromJson(response, BaseListBean.class);
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            // An empty or missing data list adds no cards, leaving the page empty.
                            setData(bean.getData());
                        }
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the wrap layout with one include_textview2 chip per string, in list order.
     */
    private void ScrollViewLayout(Context context, List<String> strings, WarpLinearLayout llLabel) {
        // Clears first, so reloading the profile after a follow does not duplicate the chips. A
        // null or empty list therefore leaves the layout empty.
        llLabel.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (strings == null || strings.size() == 0) {
            return;
        }
        for (int i = 0; i < strings.size(); i++) {
            View view = mInflater.inflate(R.layout.include_textview2, llLabel, false);
            TextView tv = view.findViewById(R.id.biaoqian);
            tv.setText(strings.get(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            llLabel.addView(view);
        }
    }

    /**
     * Appends one card per followed user to the linear container. Each card's listeners capture
     * its own data item, so clicks act on that user even after more cards are added.
     */
    private void setData(List<DataBean> list) {
        for (int i = 0; i < list.size(); i++) {
            View view1 = LayoutInflater.from(context).inflate(R.layout.item_tiezi_two2, null);
            LinearLayout ll = view1.findViewById(R.id.ll);
            ImageView img = view1.findViewById(R.id.img);
            ImageView dakai = view1.findViewById(R.id.dakai);
            ImageView renzhen = view1.findViewById(R.id.renzhen);
            ImageView xingbie = view1.findViewById(R.id.xingbie);
            TextView guanzhu = view1.findViewById(R.id.guanzhu);
            TextView name = view1.findViewById(R.id.name);
            TextView jineng = view1.findViewById(R.id.jineng);
            ListView listview = view1.findViewById(R.id.listview);
            TextView pingfen = view1.findViewById(R.id.pingfen);
            TextView school = view1.findViewById(R.id.school);
            TextView price = view1.findViewById(R.id.price);
            DataBean data = list.get(i);
            if (!TextUtils.isEmpty(data.headimgurl)) {
                Glide.with(context).load(data.headimgurl).into(img);
            }
            if (!TextUtils.isEmpty(data.nickname)) {
                name.setText(data.nickname);
            }
            // For example, 5 questions, 2 follows, 3 posts and score 4.5 give "5问答  2关注  发帖3
            // 评分4.5".
            pingfen.setText(data.quiz_num + "问答  " + data.attent_num + "关注  " + "发帖" + data.bar_num + "  " + "评分" + data.score);
            // The verified badge shows only when is_auth is exactly 1.
            if (data.is_auth == 1) {
                renzhen.setVisibility(View.VISIBLE);
            } else {
                renzhen.setVisibility(View.GONE);
            }
            // sex 1 shows ic_user_nan; any other value, including unset, shows ic_user_nv.
            if (data.sex == 1) {
                xingbie.setImageResource(R.mipmap.ic_user_nan);
            } else {
                xingbie.setImageResource(R.mipmap.ic_user_nv);
            }
            // Uses the same attention-object rule as the header button to draw this card's initial
            // follow state.
            if (data.attention != null) {
                guanzhu.setText("已关注");
                guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                guanzhu.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                guanzhu.setText("+关注");
                guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
            }
            if (!TextUtils.isEmpty(data.topic_tab)) {
                jineng.setText(data.topic_tab);
            }
            // Only the first education entry is shown: its school, two spaces, then its specialty.
            if (data.education != null && data.education.size() >= 1) {
                if (!TextUtils.isEmpty(data.education.get(0).school)) {
                    school.setText(data.education.get(0).school + "  " + data.education.get(0).specialty);
                }
            }
            // The card's price shows the first consult item's price after "￥". The inner list
            // shows every consult item through XiangMuListAdapter.
            if (data.consult != null && data.consult.size() >= 1) {
                if (!TextUtils.isEmpty(data.consult.get(0).price)) {
                    price.setText("￥" + data.consult.get(0).price);
                }
                XiangMuListAdapter xiangMuListAdapter = new XiangMuListAdapter(context, data.consult);
                listview.setAdapter(xiangMuListAdapter);
            }
            // Opens the review screen for this user with its consult items. With no consult items,
            // it only shows the 暂无评论 toast.
            pingfen.setOnClickListener(view -> {
                if (data.consult != null && data.consult.size() >= 1) {
                    ArrayList<String> ids = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    for (int j = 0; j < data.consult.size(); j++) {
                        ids.add(data.consult.get(j).id);
                        names.add(data.consult.get(j).topic_name);
                    }
                    // ids and names are parallel lists: entry j of each comes from consult item j.
                    context.startActivity(new Intent(context, HTPingLunActivity.class).putExtra("id", data.id).putStringArrayListExtra("ids", ids).putStringArrayListExtra("names", names));
                } else {
                    ToastUtil.showShortToast(context, "暂无评论");
                }
            });
            // Tapping the avatar opens another GeRenZhuYeActivity for the followed user's user_id.
            img.setOnClickListener(view -> {
                context.startActivity(new Intent(context, GeRenZhuYeActivity.class).putExtra("id", data.user_id));
            });
            // Toggles between the expanded consult list, with the close icon and the price hidden,
            // and the collapsed state, with the open icon and the price shown. A user with no
            // consult items always stays collapsed.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listview.getVisibility() == View.GONE) {
                        if (data.consult != null && data.consult.size() >= 1) {
                            listview.setVisibility(View.VISIBLE);
                            dakai.setImageResource(R.mipmap.ic_content_guanbi);
                            price.setVisibility(View.GONE);
                        } else {
                            dakai.setImageResource(R.mipmap.ic_content_zhankai);
                            listview.setVisibility(View.GONE);
                            price.setVisibility(View.VISIBLE);
                        }
                    } else {
                        dakai.setImageResource(R.mipmap.ic_content_zhankai);
                        listview.setVisibility(View.GONE);
                        price.setVisibility(View.VISIBLE);
                    }
                }
            });
            // A consult item opens TiWenActivity for that item and the card's user. A viewer with
            // no token is sent to LoginActivity instead.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        context.startActivity(new Intent(context, TiWenActivity.class)
                                .putExtra("id", data.consult.get(i).id)
                                .putExtra("userid", data.user_id)
                                .putExtra("title", data.consult.get(i).topic_name)
                                .putExtra("price", data.consult.get(i).price));
                    }
                }
            });
            // Follow state is read from the button's current text and flipped at once, without
            // waiting for the server. A failed request shows its toast but does not revert the
            // button.
            guanzhu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                        startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        // A successful call reloads the header profile through initData; this card
                        // is not refetched.
                        if (guanzhu.getText().toString().equals("已关注")) {
                            quguan(data.user_id);
                            guanzhu.setText("+关注");
                            guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                            guanzhu.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
                        } else {
                            guanzhu(data.user_id);
                            guanzhu.setText("已关注");
                            guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                            guanzhu.setTextColor(context.getResources().getColor(R.color.white));
                        }
                    }

                }
            });
            // Cards are inflated without a parent, so the layout params are set here to full width
            // and wrapped height before adding.
            view1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linear.addView(view1);
        }
    }

    /**
     * Shows the pay window for one goods item, or, if it is already open, only pushes the new pay
     * type to it through manager.setData. price and goodsid are captured when the window is first
     * built.
     */
    private void initPay(int paytype, String price, String goodsid) {
        // Stores the chosen type in the shared field, which the confirm lambda reads when it is
        // tapped.
        payType = paytype;
        if (payWindow == null) {
            payWindow = manager.createPayWindow(context,
                    payType,
                    price,
                    view -> {
                        payWindow.dismiss();
                        // Reads the field payType at click time, so the last choice made in the
                        // picker is the one sent.
                        buygoods(payType, goodsid);
                    },
                    view -> {
                        // Opens the method picker without dismissing the pay window. A choice
                        // there comes back through initPay.
                        getPay(payType, price, goodsid);
                    });
            // The window is anchored to the first page's refresh layout only for positioning; with
            // Gravity.BOTTOM and zero offsets it sits at the bottom of the window.
            payWindow.showAtLocation(slidingLayout, Gravity.BOTTOM, 0, 0);
            manager.backgroundAlpha(context, 0.4f);
        } else {
            manager.setData(payType);
        }
        // The listener is set again on every call. Nulling the field on dismiss makes the next
        // initPay build and show a new window.
        payWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                payWindow = null;
                //恢复屏幕全亮
                manager.backgroundAlpha(context, 1f);
            }
        });
    }

    /**
     * Shows the pay-method picker. Each option dismisses it, sets payType to 1, 2 or 3, and calls
     * initPay, which updates the open pay window.
     */
    private void getPay(int paytype, String price, String goodsid) {
        if (paySelectWindow == null) {
            paySelectWindow = manager.createPaySelectWindow(
                    context,
                    paytype,
                    view -> {
                        paySelectWindow.dismiss();
                        payType = 1;
                        initPay(payType, price, goodsid);
                    },
                    view -> {
                        paySelectWindow.dismiss();
                        payType = 2;
                        initPay(payType, price, goodsid);
                    },
                    view -> {
                        paySelectWindow.dismiss();
                        payType = 3;
                        initPay(payType, price, goodsid);
                    }
            );
        }
        paySelectWindow.showAtLocation(slidingLayout, Gravity.CENTER, 0, 0);
        manager.backgroundAlpha(context, 0.4f);
        // Dismissing only clears the field. The background alpha is not reset here, so the dimming
        // set by the pay window stays.
        paySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                paySelectWindow = null;
            }
        });
    }

    /**
     * paytype, sent to the server: 1 returns an Alipay sign string, 2 returns a WeChat
     * sign object, and 3 completes the purchase with no third-party payment step. Any other value
     * gets a 200 response with no UI change.
     */
    private void buygoods(int paytype, String id) {
        // Posts the goods id and pay type as form parameters, and branches on the same paytype
        // once the server returns 200.
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.post().url("https://api.app.example/api/v1/goods/buygoods")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("goods_id", id)
                .addParams("pay_type", "" + paytype)
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        // Type 1 starts the Alipay flow with the returned sign string, type 2 the
                        // WeChat flow with the sign object, and type 3 ends at once with a toast
                        // and MyShopActivity.
                        if (paytype == 1) {
                            ALPayBean bean = new Gson().fromJson(response, ALPayBean.class);
                            payAlipay(bean.getData().getPay_sign());
                        } else if (paytype == 2) {
                            WXPayBean bean = new Gson().fromJson(response, WXPayBean.class);
                            WeChatPay(bean.getData().getPay_sign());
                        } else if (paytype == 3) {
                            ToastUtil.showShortToast(context, "购买成功");
                            startActivity(new Intent(context, MyShopActivity.class));
                        }
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks messages that carry an Alipay result, so handleMessage can tell them apart.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * payV2 blocks until the payment UI returns, so it runs on a new thread. The result map goes
     * back to mHandler as the message's obj.
     */
    public void payAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * can show toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the raw result map. Only the resultStatus string decides the outcome.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only a "9000" status opens MyShopActivity. Every other status just shows
                        // the 支付失败 toast.
                        startActivity(new Intent(context, MyShopActivity.class));
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Starts WeChat payment from the server's sign object. A null object returns without any
     * feedback.
     */
    private void WeChatPay(WXPayBean.PaySignBean signBean) {
        if (signBean == null) {
            return;
        }
        // Uses a fresh API instance keyed to the app id sent by the server, not the share instance
        // made in onCreate. registerApp must precede sendReq.
        IWXAPI api = WXAPIFactory.createWXAPI(context, signBean.getAppid());
        PayReq request = new PayReq();
        request.appId = signBean.getAppid();
        request.partnerId = signBean.getPartnerid();
        request.prepayId = signBean.getPrepayid();
        request.packageValue = signBean.getPackageX();
        request.nonceStr = signBean.getNoncestr();
        request.timeStamp = signBean.getTimestamp();
        request.sign = signBean.getSign();
        //将该app注册到微信
        api.registerApp(signBean.getAppid());
        // The outcome is not handled here. A later MessageEvent with source "wx" is what opens
        // MyShopActivity in this activity.
        api.sendReq(request);
    }

    /**
     * Follows the given user. Both the header button and the follow-user cards call it, and on
     * success it reloads the header through initData.
     */
    private void guanzhu(String id) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.app.example/api/v1/user/doattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        // Reloading resets the header button from the server's attention object,
                        // even when the id followed was a card's user and not this profile's
                        // owner.
                        initData();
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unfollows the given user, with the same reload-on-success and toast-on-error behaviour as
     * guanzhu.
     */
    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.app.example/api/v1/user/closeattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        initData();
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the chosen file as the multipart field "file". On success it shows the local file in
     * the wall image, not a URL returned by the server.
     */
    private void upImg(File file) {
        ProgressDialogs.showProgressDialog(this);
        OkHttpUtils.post().url("https://upload.app.example/api/v1/upload/uploadwallimg")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addFile("file", file.getName(), file)
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        Glide.with(context).load(file).into(bgimg);
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles only the picker's CHOOSE_REQUEST with RESULT_OK. Cancellations and other request
     * codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Uses the compressed path, since the picker runs with compress(true). maxSelectNum(1)
            // means index 0 is the single selection.
            File file = new File(selectList.get(0).getCompressPath());
            upImg(file);
        }
    }


    /**
     * Reopens the same single-image picker the wall-image tap uses once the album permission is
     * granted. Only the first grant result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PictureSelector.create(this)
                    .openGallery(PictureConfig.TYPE_IMAGE)
                    .imageSpanCount(4)
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .isSingleDirectReturn(true)
                    .previewImage(true)
                    .isCamera(true)
                    .imageFormat(".JPEG")
                    .isZoomAnim(true)
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .imageEngine(GlideEngine.createGlideEngine())
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            // A denied permission shows a dialog explaining that storage and camera access are
            // needed; no picker opens.
            PermissionsDialog.dialog(this, "需要访问内存卡和拍照权限");
        }
    }
}
