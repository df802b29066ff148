/*
 * Lists goods for one topic in a pull-to-refresh list, ten per page, and lets a logged-in user
 * follow or unfollow an item and buy it. onCreateView reads the topic id, builds the views and
 * fetches page 1. Refresh and every successful follow change clear goodsList and refetch page 1,
 * while load-more appends the next page. Tapping an item opens a pay popup whose type starts at 3
 * and can be switched to 1 or 2 through a selector popup; confirming posts the purchase, and the
 * reply routes to Alipay, WeChat Pay or direct success. Alipay results return through mHandler,
 * WeChat results through an EventBus event.
 */
package com.obvalia.haowen.app.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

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
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.ALPayBean;
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.entitys.PayResult;
import com.obvalia.haowen.app.entitys.WXPayBean;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list state and both popups in fields; each popup is nulled in its dismiss listener, so
 * the next request builds it afresh.
 */
public class ShopListFragment extends BaseFragment {

    private SmartRefreshLayout slidingLayout;
    private ListView listview1;

    private ShopListAdapter adapter1;
    /**
     * Shared with adapter1; appended page by page and cleared only together with resetting page1
     * to 1.
     */
    private ArrayList<DataBean> goodsList = new ArrayList<>();
    /**
     * Next page to request; starts at 1, is reset to 1 on refresh or after a follow change, and is
     * raised by one before each load-more fetch.
     */
    private int page1 = 1;

    private String titler;
    /**
     * Topic id from the fragment arguments, sent as topic_id; the callbacks' own id parameters and
     * the id parameter of guanzhu and quguan shadow this name inside them.
     */
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.include_listview, container, false);
        titler = getArguments().getString("titler");
        id = getArguments().getString("id");
        // manager must exist before any item click, since initPay and getPay build their popups
        // through it.
        manager = new PopWindowManager();
        initView(v);
        getData();
        return v;
    }

    private void initView(View v) {
        slidingLayout = v.findViewById(R.id.slidingLayout);
        listview1 = v.findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);

        // The adapter holds this same list instance. The list is only cleared and appended in
        // place, each change followed by notifyDataSetChanged, so the adapter always sees its
        // current contents.
        adapter1 = new ShopListAdapter(getActivity(), goodsList, 2);
        listview1.setAdapter(adapter1);
        adapter1.setOnItemClickListener(new ShopListAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClick(String id) {

            }

            @Override
            public void onGZClick(boolean follow, String id) {
                // An empty stored token counts as logged out and sends the user to login instead
                // of calling the server.
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // The follow flag alone picks the endpoint: true calls the doattention
                    // request, false the closeattention one.
                    if (follow) {
                        guanzhu(id);
                    } else {
                        quguan(id);
                    }
                }
            }

            @Override
            public void onItemClick(int position) {
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // Each purchase starts with pay type 3; the item's price and id are captured
                    // here and reused by both pay popups.
                    initPay(3, goodsList.get(position).price, goodsList.get(position).id);
                }
            }
        });

        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clearing before the fetch keeps page 1 from being appended after the old rows.
                goodsList.clear();
                adapter1.notifyDataSetChanged();
                page1 = 1;
                getData();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Raised before the request, so with per_page 10 a list holding pages 1 and 2 asks
                // next for page 3, the items after the first twenty.
                page1++;
                getData();
            }
        });
    }

    private void getData() {
        OkHttpUtils.get().url("https://api.shop-service.example/api/v1/goods/getgoodslists")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("topic_id", id)
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(slidingLayout) {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both are finished because the same callback serves the first load,
                        // refresh and load-more.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt yields 0 when result_code is missing, which falls to the
                            // default branch.
                            switch (jsonObject.optInt("result_code")) {
                                case 200:
                                    BaseListBean bean = new Gson().fromJson(response, BaseListBean.class);
                                    // An empty or missing data array leaves the list unchanged.
                                    if (bean.getData() != null && bean.getData().size() >= 1) {
                                        goodsList.addAll(bean.getData());
                                        adapter1.notifyDataSetChanged();
                                    }
                                    break;
                                default: {
                                    // Any result_code other than 200 shows the server's message
                                    // and leaves the list as it is.
                                    ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                                    break;
                                }
                            }
                        } catch (JSONException jsonException) {
                            // A body that is not JSON is only logged; the list stays unchanged.
                            jsonException.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Follows the item with the given id; on success the whole list is reloaded from page 1 so
     * each row shows its new state.
     */
    private void guanzhu(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils.get().url("https://api.shop-service.example/api/v1/user/doattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (jsonObject.optInt("result_code")) {
                                case 200:
                                    // Clearing first keeps the reloaded page 1 from being appended
                                    // after the old rows.
                                    goodsList.clear();
                                    adapter1.notifyDataSetChanged();
                                    page1 = 1;
                                    getData();
                                    break;
                                default: {
                                    ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                                    break;
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same flow as guanzhu against the closeattention endpoint, with the same reload from page 1
     * on success.
     */
    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils.get().url("https://api.shop-service.example/api/v1/user/closeattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (jsonObject.optInt("result_code")) {
                                case 200:
                                    goodsList.clear();
                                    adapter1.notifyDataSetChanged();
                                    page1 = 1;
                                    getData();
                                    break;
                                default: {
                                    ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                                    break;
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
    }


    private PopupWindow paySelectWindow;
    private PopupWindow payWindow;
    /**
     * Pay type read by the pay popup's confirm button at click time: in buygoods, 1 leads to
     * Alipay, 2 to WeChat Pay and 3 completes in the purchase reply. initPay and the selector
     * buttons overwrite it.
     */
    private int payType = 3;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the fragment; it receives the Alipay result map that payAlipay sends under what
     * 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" is treated as a completed purchase; any other status
                    // returns without a message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showShortToast(getContext(), "购买成功");
                        startActivity(new Intent(getContext(), MyShopActivity.class));
                    } else {
                        return;
                    }
                    break;
                }
            }
        }
    };
    private PopWindowManager manager;

    /**
     * Opens the pay popup, or, if it is already showing, only updates its displayed type. Trace:
     * an item tap calls initPay(3, ...) and builds the popup. Choosing type 1 in the selector
     * calls initPay(1, ...) while the popup is still up, so only setData(1) runs. The confirm
     * lambda reads this.payType at click time and then buys with type 1.
     */
    private void initPay(int payType, String price, String id) {
        this.payType = payType;
        if (payWindow == null) {
            payWindow = manager.createPayWindow(getActivity(), this.payType, price, v -> {
                payWindow.dismiss();
                // Reads this.payType when clicked rather than the argument, so a type chosen later
                // in the selector is the one used.
                buygoods(this.payType, id);
            }, v -> {
                getPay(this.payType, price, id);
            });
            //设置layout在PopupWindow中显示的位置
            payWindow.showAtLocation(slidingLayout, Gravity.BOTTOM, 0, 0);
            // Dims the activity behind the popup; the dismiss listener restores full opacity.
            manager.backgroundAlpha(getActivity(), 0.4f);
        } else {
            manager.setData(this.payType);
        }
        // Set on every call; nulling payWindow on dismiss makes the next initPay build a new popup
        // for the next item.
        payWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                payWindow = null;
                manager.backgroundAlpha(getActivity(), 1f);
            }
        });
    }

    /**
     * Shows the pay-type selector over the list; each of its three buttons closes it, stores the
     * chosen type and calls initPay again with the same price and id.
     */
    private void getPay(int type1, String price, String id) {
        if (paySelectWindow == null) {
            paySelectWindow = manager.createPaySelectWindow(getActivity(), type1, v -> {
                paySelectWindow.dismiss();
                payType = 1;
                initPay(payType, price, id);
            }, v -> {
                paySelectWindow.dismiss();
                payType = 2;
                initPay(payType, price, id);
            }, v -> {
                paySelectWindow.dismiss();
                payType = 3;
                initPay(payType, price, id);
            });
        }

        //设置layout在PopupWindow中显示的位置
        paySelectWindow.showAtLocation(slidingLayout, Gravity.CENTER, 0, 0);
        manager.backgroundAlpha(getActivity(), 0.4f);
        paySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Nulled so the next getPay builds a fresh selector with the type current at that
                // time.
                paySelectWindow = null;
            }
        });
    }


    /**
     * x is the pay type, posted as pay_type. The reply's pay_sign is read as a string for type 1
     * and as a WeChat parameter object for type 2, while type 3 needs no further step.
     */
    private void buygoods(int x, String id) {
        OkHttpUtils.post().url("https://api.shop-service.example/api/v1/goods/buygoods")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("goods_id", id)
                .addParams("pay_type", x + "")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            switch (jsonObject.optInt("result_code")) {
                                case 200:
                                    if (x == 1) {
                                        ALPayBean bean = new Gson().fromJson(response, ALPayBean.class);
                                        payAlipay(bean.getData().getPay_sign());
                                    } else if (x == 2) {
                                        WXPayBean bean = new Gson().fromJson(response, WXPayBean.class);
                                        WeChatPay(bean.getData().getPay_sign());
                                    } else if (x == 3) {
                                        ToastUtil.showShortToast(getContext(), "购买成功");
                                        startActivity(new Intent(getContext(), MyShopActivity.class));
                                    }
                                    break;
                                default: {
                                    ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                                    break;
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                });
    }

    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread and hands its result
     * map to mHandler for the UI work.
     */
    public void payAlipay(String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    //微信支付成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Delivered on the main thread; only events whose source is "wx" count as a finished
        // WeChat purchase.
        if (event.getLaiyuan().equals("wx")) {
            startActivity(new Intent(getContext(), MyShopActivity.class));
            ToastUtil.showShortToast(getContext(), "购买成功");
        }
    }

    /**
     * Copies the server-signed fields into a PayReq and registers the app id before sendReq; a
     * null parameter object ends the call without starting a payment.
     */
    private void WeChatPay(WXPayBean.PaySignBean data) {
        if (null == data) {
            return;
        }

        //创建IWXAPI
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getContext(), data.getAppid());
        //创建PayReq实例进行存储参数
        PayReq req = new PayReq();
        //为req的各字段进行赋值
        req.appId = data.getAppid();
        req.partnerId = data.getPartnerid();
        req.prepayId = data.getPrepayid();
        req.packageValue = data.getPackageX();
        req.nonceStr = data.getNoncestr();
        req.timeStamp = data.getTimestamp();
        req.sign = data.getSign();
        //注册APPID
        msgApi.registerApp(data.getAppid());
        //调用支付接口，传递req对象
        msgApi.sendReq(req);
    }
}
