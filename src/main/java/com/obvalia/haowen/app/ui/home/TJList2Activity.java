/*
 * Shows two paged lists in a swipeable pager, one fetched from a teacher endpoint and one from a
 * student endpoint, and turns a tap on an entry into a paid consultation that ends on a chat
 * screen. Each list has its own backing list, adapter, page counter and refresh layout.
 * Pull-to-refresh or load-more re-runs that list's fetch, which appends what comes back. A tap
 * stores the entry's user id and list kind, opens a payment popup and on confirm posts an order.
 * The chosen method then goes through the Alipay SDK, the WeChat SDK or straight on, and each
 * successful path ends in creatChat using the stored order number. WeChat results come back
 * through an EventBus subscription, so the register in onCreate and the unregister in onDestroy
 * must stay paired.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerViewAdapter;
import com.obvalia.haowen.app.entitys.ALPayBean;
import com.obvalia.haowen.app.entitys.JiaJiaoBean;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.entitys.PayResult;
import com.obvalia.haowen.app.entitys.WXPayBean;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.ui.message.ChatActivity;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.ColorFlipPagerTitleView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TJList2Activity extends BaseActivity {

    /**
     * Self reference used as the Context for intents, toasts, popups and preference reads inside
     * anonymous callbacks, where this would mean the callback object.
     */
    private TJList2Activity context;
    private MagicIndicator tablayout;
    private ViewPager viewpager;
    private SmartRefreshLayout slidingLayout, slidingLayout2;
    /**
     * Teacher entries for the first page. Fetches append to it, and a refresh or a follow change
     * clears it. adapter1 reads this list directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<JiaJiaoBean.DataBean> lsList = new ArrayList<>();
    private JiaJIaoAdapter adapter1;
    private JiaJIaoAdapter adapter2;
    /**
     * Student entries for the second page, managed the same way through adapter2.
     */
    private List<JiaJiaoBean.DataBean> xsList = new ArrayList<>();
    /**
     * Next page to request for each list. Both start at 1, load-more raises the counter before
     * fetching, and refresh resets it to 1.
     */
    private int page1 = 1, page2 = 1;
    private PopWindowManager manager;
    private PopupWindow paySelectWindow;
    private PopupWindow payWindow;
    /**
     * Payment method code, as branched in buygoods: 1 leads to Alipay, 2 to WeChat Pay, and 3
     * opens the chat without a third-party payment step.
     */
    private int payType = 1;
    /**
     * Order number from the last successful pay request. creatChat reads it, including later, when
     * the Alipay handler or the WeChat event fires.
     */
    private String order_no;
    /**
     * User id of the last tapped entry, kept so the chat screen can be opened for that user once
     * the order completes.
     */
    private String user_id;
    /**
     * List kind sent as the type parameter of the pay request. Each item click sets it to teacher
     * or student; it is separate from the numeric payType.
     */
    private String paytype = "teacher";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tj_list2);
        // Registered before any payment can start, so a WeChat result event posted later reaches
        // onMessageEvent.
        EventBus.getDefault().register(this);
        context = this;
        manager = new PopWindowManager();
        initView();
        // Both lists load at once from page 1, after initView has built the adapters their results
        // go into.
        getLSList();
        getXSList();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> finish());//返回

        // Login is judged only by whether a token is stored. An empty or missing token sends the
        // user to the login screen instead.
        findViewById(R.id.my).setOnClickListener(v -> {
            if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                startActivity(new Intent(context, LoginActivity.class));
            } else {
                startActivity(new Intent(context, MyJiaJiaoActivity.class));
            }
        });//我的 家教物

        findViewById(R.id.search).setOnClickListener(v -> startActivity(new Intent(context, SearchActivity.class)));//搜索

        // The current pager index is passed as type, so 0 means the teacher tab and 1 the student
        // tab.
        findViewById(R.id.add).setOnClickListener(v -> {
            if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                startActivity(new Intent(context, LoginActivity.class));
            } else {
                startActivity(new Intent(context, JiaJiaoPushActivity.class).putExtra("type", viewpager.getCurrentItem()));
            }
        });//发布求助 家教物

        tablayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);
        final List<String> mDataList = new ArrayList<>();
        mDataList.add("老师");
        mDataList.add("学生");
        ArrayList<View> views = new ArrayList<>();
        // Both pages inflate the same layout, so each page's refresh layout and list view are
        // looked up inside its own inflated view rather than in the activity.
        View pager1 = LayoutInflater.from(context).inflate(R.layout.include_listview, null);
        slidingLayout = pager1.findViewById(R.id.slidingLayout);
        ListView listview1 = pager1.findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // The third argument tells the shared adapter class which list it shows: 1 here for
        // teachers, 2 below for students.
        adapter1 = new JiaJIaoAdapter(context, lsList, 1);
        listview1.setAdapter(adapter1);
        View pager2 = LayoutInflater.from(context).inflate(R.layout.include_listview, null);
        slidingLayout2 = pager2.findViewById(R.id.slidingLayout);
        ListView listview2 = pager2.findViewById(R.id.listview);
        slidingLayout2.setEnableLoadMore(true);
        slidingLayout2.setEnableRefresh(true);
        adapter2 = new JiaJIaoAdapter(context, xsList, 2);
        listview2.setAdapter(adapter2);
        views.add(pager1);
        views.add(pager2);
        ViewPagerViewAdapter adapter = new ViewPagerViewAdapter(views);
        viewpager.setAdapter(adapter);
        // Keeping every page alive off-screen (two here) means neither list's views are destroyed
        // while the other tab is shown.
        viewpager.setOffscreenPageLimit(views.size());
        tablayout.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the two titles evenly across the full width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#666666"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#000000"));
                simplePagerTitleView.setTextSize(17);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Exactly mode draws a fixed line under the selected title, 15dp wide and 4dp
                // thick, rather than matching the title's width.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setLineWidth(UIUtil.dip2px(context, 15));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#0073EE"));
                return indicator;
            }
        });
        tablayout.setNavigator(commonNavigator);
        // Binding makes swipes move the underline and title colors. Title clicks work the other
        // way, through setCurrentItem.
        ViewPagerHelper.bind(tablayout, viewpager);
        // Only the teacher adapter gets a follow listener. The flag chooses between following and
        // unfollowing the given uid.
        adapter1.setOnGuanZhuLitener(new JiaJIaoAdapter.OnGuanZhuLitener() {
            @Override
            public void onGuanZhu(boolean isGuanzhu, String uid) {
                if (isGuanzhu) {
                    guanzhu(uid);
                } else {
                    quguan(uid);
                }
            }
        });
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // The target user and list kind are stored in fields before initPay, because
                    // they are read only after the asynchronous order and payment steps finish.
                    user_id = lsList.get(position).getUserinfo().user_id;
                    paytype = "teacher";
                    // Payment always opens with method 3 preselected. The user can switch methods
                    // through the selection popup.
                    initPay(3, lsList.get(position).getConsult_price(), lsList.get(position).getId());
                }
            }
        });
        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(context, SV.TOKEN))) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    user_id = xsList.get(position).getUserinfo().user_id;
                    paytype = "student";
                    initPay(3, xsList.get(position).getConsult_price(), xsList.get(position).getId());
                }
            }
        });

        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is emptied and the adapter told at once, so the page 1 results are
                // appended to an empty list rather than after the old rows.
                lsList.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                getLSList();
            }
        });
        //上拉加载
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The request reads page1 when it is built, so the increment has to come first.
                page1++;
                getLSList();
            }
        });
        slidingLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                xsList.clear();
                adapter2.notifyDataSetChanged();
                page2 = 1;
                getXSList();
            }
        });
        //上拉加载
        slidingLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page2++;
                getXSList();
            }
        });
    }

    private void getLSList() {
        // Requests 10 entries per page, with the stored token as a header. Results are appended in
        // onResponse.
        OkHttpUtils.get().url("https://api.app-backend.example/api/v1/familyteach/getteachers")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both spinners stop before parsing, so they also end when the body is not valid
                // JSON or reports an error.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        JiaJiaoBean jiaJiaoBean = new Gson().fromJson(response, JiaJiaoBean.class);
                        // An empty data array adds nothing. For example, with 35 entries, page 4
                        // brings the list to 35, and page 5 returns none and leaves it at 35.
                        if (jiaJiaoBean.getData() != null && jiaJiaoBean.getData().size() >= 1) {
                            lsList.addAll(jiaJiaoBean.getData());
                            adapter1.notifyDataSetChanged();
                        }
                    } else {
                        // A result code other than 200 shows the server's message and leaves the
                        // list untouched.
                        ToastUtil.showShortToast(context, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getXSList() {
        // Same paging scheme as getLSList, but against the student endpoint, using page2 and the
        // second refresh layout.
        OkHttpUtils.get().url("https://api.app-backend.example/api/v1/familyteach/getstudents")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", page2 + "")
                .addParams("per_page", "10")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                slidingLayout2.finishRefresh();
                slidingLayout2.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        JiaJiaoBean jiaJiaoBean = new Gson().fromJson(response, JiaJiaoBean.class);
                        if (jiaJiaoBean.getData() != null && jiaJiaoBean.getData().size() >= 1) {
                            xsList.addAll(jiaJiaoBean.getData());
                            adapter2.notifyDataSetChanged();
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

    //关注
    private void guanzhu(String uid) {
        // A progress dialog is shown while the follow request runs.
        ProgressDialogs.showProgressDialog(context);
        // The target uid is appended to the path, and the token header is sent as in the list
        // fetches.
        OkHttpUtils.get().url("https://api.app-backend.example/api/v1/user/doattention/" + uid)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        // After a follow change, the teacher list is cleared and fetched again from page 1, so
                        // the follow state shown comes from the server rather than being patched
                        // locally.
                        lsList.clear();
                        adapter1.notifyDataSetChanged();
                        page1 = 1;
                        getLSList();
                    } else {
                        ToastUtil.showShortToast(context, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //取消关注
    private void quguan(String uid) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.app-backend.example/api/v1/user/closeattention/" + uid)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        // A successful unfollow rebuilds the teacher list from page 1, the same
                        // way guanzhu does.
                        lsList.clear();
                        adapter1.notifyDataSetChanged();
                        page1 = 1;
                        getLSList();
                    } else {
                        ToastUtil.showShortToast(context, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the chosen method, then either builds the pay popup or, if one is already open,
     * passes the new method to manager.setData. This is how a choice from the selection popup
     * reaches the open popup.
     */
    private void initPay(int payType, String price, String id) {
        this.payType = payType;
        if (payWindow == null) {
            // Both button handlers read this.payType when clicked, not its value at creation, so a
            // method changed later through getPay is what buygoods receives. Price and id stay as
            // captured when the popup was built.
            payWindow = manager.createPayWindow(context, this.payType, price, view -> {
                payWindow.dismiss();
                buygoods(this.payType, id);
            }, view -> {
                // The second button opens the method selection popup on top of the pay popup.
                getPay(this.payType, price, id);
            });
            payWindow.showAtLocation(viewpager, Gravity.BOTTOM, 0, 0);
            // Dims the activity behind the popup. The dismiss listener below restores full
            // opacity.
            PopWindowManager.backgroundAlpha(context, 0.4f);
        } else {
            manager.setData(this.payType);
        }
        // Set on every call. Clearing payWindow on dismiss makes the next initPay build a fresh
        // popup.
        payWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                payWindow = null;
                PopWindowManager.backgroundAlpha(context, 1.0f);
            }
        });
    }

    private void getPay(int payType, String price, String id) {
        // The selection popup is built once while it is open. Each option dismisses it, stores its
        // method and calls initPay, which finds payWindow still open and updates it.
        if (paySelectWindow == null) {
            paySelectWindow = manager.createPaySelectWindow(context, payType, view -> {
                paySelectWindow.dismiss();
                this.payType = 1;
                initPay(1, price, id);
            }, view -> {
                paySelectWindow.dismiss();
                this.payType = 2;
                initPay(2, price, id);
            }, view -> {
                paySelectWindow.dismiss();
                this.payType = 3;
                initPay(3, price, id);
            });
        }
        paySelectWindow.showAtLocation(viewpager, Gravity.CENTER, 0, 0);
        PopWindowManager.backgroundAlpha(context, 0.4f);
        paySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only the reference is cleared here and the background alpha is left unchanged;
                // the pay popup's own dismiss listener restores it.
                paySelectWindow = null;
            }
        });
    }

    private void buygoods(int payType, String id) {
        // Posts the order with the entry id, list kind and method. The payType parameter, not the
        // field, picks the branch below, so the method is fixed when the request is sent.
        OkHttpUtils.post().url("https://api.app-backend.example/api/v1/familyteach/pay")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("id", id)
                .addParams("type", paytype)
                .addParams("pay_type", payType + "")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        // Each successful branch stores order_no first, because creatChat builds
                        // its path from it. Method 1 hands the signed order string to Alipay, and
                        // method 2 passes the sign object to WeChat.
                        if (payType == 1) {
                            ALPayBean alPayBean = new Gson().fromJson(response, ALPayBean.class);
                            order_no = alPayBean.getData().getOrder_no();
                            payAlipay(alPayBean.getData().getPay_sign());
                        } else if (payType == 2) {
                            WXPayBean wxPayBean = new Gson().fromJson(response, WXPayBean.class);
                            order_no = wxPayBean.getData().getOrder_no();
                            WeChatPay(wxPayBean.getData().getPay_sign());
                        } else if (payType == 3) {
                            // Method 3 reuses the WeChat response shape only to read the order
                            // number, then opens the chat directly.
                            WXPayBean wxPayBean = new Gson().fromJson(response, WXPayBean.class);
                            order_no = wxPayBean.getData().getOrder_no();
                            creatChat();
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

    private void creatChat() {
        // The order number from buygoods goes into the path. This runs after Alipay success, after
        // the WeChat event, or directly for method 3.
        OkHttpUtils.post().url("https://api.app-backend.example/api/v1/chat/newchat/" + order_no)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        // getJSONObject and getString throw if data.message.text is missing. The
                        // exception lands in the catch and the user stays on this screen.
                        String content = object.getJSONObject("data").getJSONObject("message").getString("text");
                        // The chat target id is the stored user_id with a fixed prefix, and the
                        // message text is passed as the content extra.
                        startActivity(new Intent(context, ChatActivity.class).putExtra("content", content).putExtra("id", "IHW" + user_id));
                    } else {
                        ToastUtil.showShortToast(context, object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 调用支付宝支付
     */
    public void payAlipay(String orderInfo) {
        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread, and its result
        // map is sent to mHandler to get back to the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(context);
                // 调用支付接口，获取支付结果
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                Message message = new Message();
                // what = 1 is the only case mHandler handles.
                message.what = 1;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        };
        Thread thread = new Thread(payRunnable);
        thread.start();
    }

    /**
     * 调用微信支付
     */
    private void WeChatPay(WXPayBean.PaySignBean wxPayBean) {
        // A missing sign object returns here without any message, so no request is sent.
        if (wxPayBean == null) return;
        // The API instance is created for the app id from the server response and registered with
        // that id before sendReq. No result is read here; this activity continues only when
        // onMessageEvent receives an event from the wx source.
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxPayBean.getAppid());
        PayReq req = new PayReq();
        //应用ID
        req.appId = wxPayBean.getAppid();
        //商户号
        req.partnerId = wxPayBean.getPartnerid();
        //预支付交易单ID
        req.prepayId = wxPayBean.getPrepayid();
        //扩展字段
        req.packageValue = wxPayBean.getPackageX();
        //随机字符串
        req.nonceStr = wxPayBean.getNoncestr();
        //时间戳
        req.timeStamp = wxPayBean.getTimestamp();
        //签名
        req.sign = wxPayBean.getSign();
        //注册api
        api.registerApp(wxPayBean.getAppid());
        //请求微信支付
        api.sendReq(req);
    }

    /**
     * Built with the no-argument constructor during activity construction on the main thread, so
     * it is tied to the main looper. The Alipay result is therefore handled where toasts and
     * creatChat can run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Any status other than the success code shows the failure toast, and no chat
                    // is created.
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        creatChat();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread. Only an event whose source is wx goes on to creatChat; other
     * sources are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getLaiyuan().equals("wx")) {
            //微信支付
            creatChat();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus stops holding this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
