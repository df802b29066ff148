/*
 * Shows one tab of search results as a pull-to-refresh list, where the type argument picks one of
 * three list, adapter and endpoint sets: 0 and 1 share the first, 2 is a shop list with follow and
 * purchase actions, and 3 and 4 share the third. Every loader reads the current keyword from the
 * host SearchActivity and the page from the shared page1 counter. Refresh, keyword changes and
 * follow changes reset page1 to 1 before loading, while load-more increments it. Tapping a shop
 * row leads through a pay-method window and a pay window to buygoods, which starts an Alipay or
 * WeChat payment, or shows a toast for method 3. The payType field and the two PopupWindow fields
 * are shared by these windows, and each window field is nulled on dismiss so the next use builds a
 * new window.
 */
package com.obvalia.haowen.app.ui.home;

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
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.ALPayBean;
import com.obvalia.haowen.app.entitys.BaseListBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.PayResult;
import com.obvalia.haowen.app.entitys.WXPayBean;
import com.obvalia.haowen.app.ui.jingyan.TieZiListAdapter;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.ui.shop.ShopListAdapter;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {
    private View view;
    private String titler;
    /**
     * Topic id from the arguments, sent as topic_label by getData1 and as topic_id by the other
     * two loaders.
     */
    private String id;
    private int number;
    private SmartRefreshLayout slidingLayout;
    private int page = 1;
    /**
     * Rows for types 0 and 1, with list2 for type 2 and list3 for types 3 and 4. Each is handed to
     * its adapter, so it is changed in place and followed by notifyDataSetChanged.
     */
    private ArrayList<DataBean> list = new ArrayList<>();
    private ArrayList<DataBean> list2 = new ArrayList<>();
    private ArrayList<DataBean> list3 = new ArrayList<>();
    private ArrayList<DataBean> list4 = new ArrayList<>();
    private HWTJListAdapter hwtjAdapter;
    private ShopListAdapter shopAdapter;
    private TieZiListAdapter tieziAdapter;
    /**
     * Single page counter for whichever loader matches type. Requests send it, and responses
     * compare it with 1 to choose between replacing and appending rows.
     */
    private int page1 = 1;
    /**
     * Pay method chosen in the windows, one of the values 1, 2 and 3 that buygoods branches on.
     */
    private int payType = 3;
    private PopWindowManager manager;
    private PopupWindow paySelectWindow;
    private PopupWindow payWindow;
    /**
     * Read in onCreateView before initView, and every switch keys on it. A value outside 0 to 4
     * builds no adapter and loads nothing.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.include_listview,container,false);
        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced directly. A missing int key reads as 0, which selects the first list.
        titler = getArguments().getString("titler");
        id = getArguments().getString("id");
        number = getArguments().getInt("number",0);
        type = getArguments().getInt("type",0);
        manager=new PopWindowManager();
        // initView has to run before any load, because the response handlers call the adapter it
        // builds.
        initView(view);
        switch (type){
            case 0:
                getData1();
                break;
            case 1:
                getData1();
                break;
            case 2:
                getData2();
                break;
            case 3:
                getData3();
                break;
            case 4:
                getData3();
                break;
        }

        return view;
    }
    /**
     * Each loader reads the keyword from SearchActivity, not from this parameter. The activity
     * must already hold the new keyword when this is called. The results start again at page 1,
     * and clearing first leaves the list empty until the response arrives.
     */
    public void setSuoYin(String suoyin){
        page1 = 1;
        switch (type){
            // Case 0 clears without notifying, so the old rows stay on screen until the page-1
            // response calls notifyDataSetChanged.
            case 0:
                list.clear();
                getData1();
                break;
            case 1:
                list.clear();
                hwtjAdapter.notifyDataSetChanged();
                getData1();
                break;
            case 2:
                list2.clear();
                shopAdapter.notifyDataSetChanged();
                getData2();
                break;
            case 3:
                list3.clear();
                tieziAdapter.notifyDataSetChanged();
                getData3();
                break;
            case 4:
                list3.clear();
                tieziAdapter.notifyDataSetChanged();
                getData3();
                break;
        }
    }
    private void initView(View view) {
        slidingLayout = view.findViewById(R.id.slidingLayout);
        // Both gestures are enabled for every type; the listeners set at the end of this method
        // route them to the matching loader.
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        ListView listview = view.findViewById(R.id.listview);
        switch (type){
            case 0:
            case 1:
                hwtjAdapter=new HWTJListAdapter(getActivity(),list);
                listview.setAdapter(hwtjAdapter);
                // Opens the detail screen with the tapped row's id and a laiyuan of 3. The
                // position indexes list directly, so list must hold exactly what the adapter
                // shows.
                listview.setOnItemClickListener((parent, view1, position, id) -> startActivity(new Intent(getActivity(), HWTJContentActivity.class)
                        .putExtra("id",list.get(position).id)
                        .putExtra("laiyuan", 3)));
                break;
            case 2:
                shopAdapter = new ShopListAdapter(getActivity(),list2,2);
                listview.setAdapter(shopAdapter);
                shopAdapter.setOnItemClickListener(new ShopListAdapter.OnItemClickListener(){

                    @Override
                    public void onGZClick(boolean isFollow, String id) {
                        // The adapter reports the wanted state: true follows the shop id, false
                        // unfollows it.
                        if(isFollow)
                            guanzhu(id);
                        else
                            quguan(id);
                    }

                    @Override
                    public void onDeleteClick(String id) {

                    }

                    @Override
                    public void onItemClick(int position) {
                        // Buying needs a login: with no stored token the login screen opens
                        // instead of the pay flow.
                        if(TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))){
                            startActivity(new Intent(getContext(), LoginActivity.class));
                        }else {
                            // The window is built only when the field is null, so its buttons keep
                            // the position of the click that built it. The dismiss listener below
                            // nulls the field, so a tap after dismissal builds a fresh window.
                            if(paySelectWindow==null){
                                // Method 3 is preselected. Each button closes this window and
                                // opens the pay window with method 1, 2 or 3 plus the row's price
                                // and id.
                                paySelectWindow = manager.createPaySelectWindow(getActivity(),3, v -> {
                                    paySelectWindow.dismiss();
                                    initPay(1,list2.get(position).price,list2.get(position).id);
                                }, v -> {
                                    paySelectWindow.dismiss();
                                    initPay(2,list2.get(position).price,list2.get(position).id);
                                }, v -> {
                                    paySelectWindow.dismiss();
                                    initPay(3,list2.get(position).price,list2.get(position).id);
                                });
                            }
                            paySelectWindow.showAtLocation(slidingLayout, Gravity.CENTER,0,0);
                            // Dims the screen behind the window; the dismiss listener restores
                            // full opacity.
                            manager.backgroundAlpha(getActivity(), 0.4f);
                            paySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    paySelectWindow=null;
                                    manager.backgroundAlpha(getActivity(), 1f);
                                }
                            });
                        }
                    }
                });
                break;
            case 3:
            case 4:
                tieziAdapter=new TieZiListAdapter(getActivity(),list3,2,0);
                listview.setAdapter(tieziAdapter);
                break;
        }

        // Pull-to-refresh restarts at page 1 and clears the matching list before reloading.
        slidingLayout.setOnRefreshListener(refreshLayout -> {
            page1 = 1;
            switch (type){
                case 0:
                    list.clear();
                    getData1();
                    break;
                case 1:
                    list.clear();
                    hwtjAdapter.notifyDataSetChanged();
                    getData1();
                    break;
                case 2:
                    list2.clear();
                    shopAdapter.notifyDataSetChanged();
                    getData2();
                    break;
                case 3:
                    list3.clear();
                    tieziAdapter.notifyDataSetChanged();
                    getData3();
                    break;
                case 4:
                    list3.clear();
                    tieziAdapter.notifyDataSetChanged();
                    getData3();
                    break;
            }

        });

        // Loading more asks for the next page, which each loader appends to its list; page 1
        // replaces the list instead.
        slidingLayout.setOnLoadMoreListener( refreshLayout -> {
            // The counter advances before the request, so the loader asks for the next page and
            // appends it.
            page1++;
            switch (type){
                case 0:
                    getData1();
                    break;
                case 1:
                    getData1();
                    break;
                case 2:
                    getData2();
                    break;
                case 3:
                    getData3();
                    break;
                case 4:
                    getData3();
                    break;
            }
        });
    }

    private void getData1() {
        // The cast assumes the host activity is SearchActivity; any other host throws
        // ClassCastException here.
        String suoyin = ((SearchActivity) getActivity()).getSuoyin();

        // Asynchronous GET with the stored token as a header, asking for 10 rows per page filtered
        // by keyword and topic label.
        OkHttpUtils.get()
                .url("https://api.app-backend.example/api/v1/goodthing/getlistsbytopic")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(),SV.TOKEN))
                .addParams("page",page1+"")
                .addParams("per_page","10")
                .addParams("keyword", suoyin)
                .addParams("topic_label",id)
                .build()
                .execute(new StrCallback(){
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both spinners are stopped before parsing, so they end even when the code
                        // is not 200 or the body is not valid JSON.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // page1 is read when the response arrives, so a refresh sent meanwhile
                            // changes which branch below runs.
                            if(jsonObject.optInt("result_code")==200) {
                                BaseListBean bean=new Gson().fromJson(response,BaseListBean.class);
                                // The list is cleared only on result_code 200 for page 1. An
                                // error response keeps the old rows and shows the server message.
                                // An empty or missing data array on page 1 leaves the list empty,
                                // and the old results disappear; a later page is appended.
                                if(page1==1) list.clear();
                                if(bean.getData()!=null&&bean.getData().size()>=1){
                                    list.addAll(bean.getData());
                                }
                                // The adapter receives the same keyword this request used.
                                hwtjAdapter.setSouSuo(suoyin);
                                hwtjAdapter.notifyDataSetChanged();
                            }else {
                                ToastUtil.showShortToast(getContext(),jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    /**
     * Same flow as getData1, but this one uses the goods endpoint.
     */
    private void getData2() {

        String suoyin = ((SearchActivity) getActivity()).getSuoyin();
        OkHttpUtils.get()
                .url("https://api.app-backend.example/api/v1/goods/getgoodslists")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(),SV.TOKEN))
                .addParams("topic_id", id)
                .addParams("keyword",suoyin)
                .addParams("page", "" + page1)
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(){
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if(jsonObject.optInt("result_code")==200) {
                                BaseListBean bean=new Gson().fromJson(response,BaseListBean.class);
                                if(page1==1) list2.clear();
                                if(bean.getData()!=null&&bean.getData().size()>=1){
                                    list2.addAll(bean.getData());
                                }
                                shopAdapter.setSouSuo(suoyin);
                                shopAdapter.notifyDataSetChanged();
                            }else {
                                ToastUtil.showShortToast(getContext(),jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Same flow as getData1 against the forum endpoint, filling list3 through tieziAdapter for
     * types 3 and 4.
     */
    private void getData3() {
        String suoyin = ((SearchActivity) getActivity()).getSuoyin();
        OkHttpUtils.get()
                .url("https://api.app-backend.example/api/v1/forum/getexperiencebytopic")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(),SV.TOKEN))
                .addParams("topic_id", id)
                .addParams("keyword",suoyin)
                .addParams("page", page1 + "")
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback(){
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if(jsonObject.optInt("result_code")==200) {
                                BaseListBean bean=new Gson().fromJson(response,BaseListBean.class);
                                if(page1==1) list3.clear();
                                if(bean.getData()!=null&&bean.getData().size()>=1){
                                    list3.addAll(bean.getData());
                                }
                                tieziAdapter.setSouSuo(suoyin);
                                tieziAdapter.notifyDataSetChanged();
                            }else {
                                ToastUtil.showShortToast(getContext(),jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
    /**
     * This follows the given id, which is appended to the path. On success the current tab is
     * reloaded from page 1 so the rows reflect the server state.
     */
    private void guanzhu(String id) {
        // Shows a progress dialog before the asynchronous request is sent.
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils
                .get()
                .url("https://api.app-backend.example/api/v1/user/doattention/"+id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(),SV.TOKEN))
                .build()
                .execute(new StrCallback(){
                    @Override
                    public void onResponse(String s, int i) {
                        super.onResponse(s, i);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            if(jsonObject.optInt("result_code")==200) {
                                // The list is not cleared here; the loader replaces it when page 1
                                // comes back with code 200. A failure keeps the rows and shows the
                                // server message.
                                page1 = 1;
                                switch (type){
                                    case 0:
                                        getData1();
                                        break;
                                    case 1:
                                        getData1();
                                        break;
                                    case 2:
                                        getData2();
                                        break;
                                    case 3:
                                        getData3();
                                        break;
                                    case 4:
                                        getData3();
                                        break;
                                }
                            }else {
                                ToastUtil.showShortToast(getContext(),jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Mirrors guanzhu with the closeattention path: unfollows the given id, then reloads from page
     * 1 on success.
     */
    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        OkHttpUtils
                .get()
                .url("https://api.app-backend.example/api/v1/user/closeattention/"+id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(),SV.TOKEN))
                .build()
                .execute(new StrCallback(){
                    @Override
                    public void onResponse(String s, int i) {
                        super.onResponse(s, i);
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            if(jsonObject.optInt("result_code")==200) {
                                page1 = 1;
                                switch (type){
                                    case 0:
                                        getData1();
                                        break;
                                    case 1:
                                        getData1();
                                        break;
                                    case 2:
                                        getData2();
                                        break;
                                    case 3:
                                        getData3();
                                        break;
                                    case 4:
                                        getData3();
                                        break;
                                }
                            }else {
                                ToastUtil.showShortToast(getContext(),jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The first call creates and shows the pay window. Later calls while it is open only push the
     * current payType into it through manager.setData. Both this window and buygoods use the
     * payType field, which starts at 3 and takes the method picked in either selection window.
     */
    private void initPay(int paytype,String price,String goods_id) {//paytype 1-支付宝 2-微信
        // Value 3 is accepted too: buygoods treats it as a purchase that completes without Alipay
        // or WeChat.
        payType = paytype;
        if(payWindow==null){
            // The first button closes the window and buys with payType read at click time, so a
            // method picked later through getPay is used. The second opens the method window on
            // top without closing this one.
            payWindow=manager.createPayWindow(getActivity(), payType,price, v -> {
                payWindow.dismiss();
                buygoods(payType,goods_id);
            }, v -> {
                getPay(payType,price,goods_id);
            });
            payWindow.showAtLocation(slidingLayout, Gravity.BOTTOM, 0, 0);
            manager.backgroundAlpha(getActivity(), 0.4f);
        }else {
            // Only the method is pushed. Price and goods_id stay as captured when the window was
            // first built.
            manager.setData(payType);
        }
        // Set again on every call. Dismissing nulls the field so the next initPay builds and shows
        // a new window.
        payWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                payWindow=null;
                manager.backgroundAlpha(getActivity(), 1f);
            }
        });
    }
    //选择支付方式
    private void getPay(int paytype,String price,String goods_id) {//paytype 1-支付宝 2-微信
        // Opened from the pay window with the current method preselected. Each button sets payType
        // and calls initPay, which updates the still-open pay window through setData.
        if(paySelectWindow==null){
            paySelectWindow = manager.createPaySelectWindow(getActivity(),paytype, v -> {
                paySelectWindow.dismiss();
                payType = 1;
                initPay(1,price,goods_id);
            }, v -> {
                paySelectWindow.dismiss();
                payType = 2;
                initPay(2,price,goods_id);
            }, v -> {
                paySelectWindow.dismiss();
                payType = 3;
                initPay(3,price,goods_id);
            });
        }
        paySelectWindow.showAtLocation(slidingLayout,Gravity.CENTER,0,0);
        manager.backgroundAlpha(getActivity(),0.4f);
        // Only the field is nulled; the dim is kept because the pay window beneath is still shown.
        paySelectWindow.setOnDismissListener(() -> {
            paySelectWindow=null;
        });
    }

    /**
     * POSTs the goods id and method. The paytype parameter, not the field, decides how the
     * response is used.
     */
    private void buygoods(int paytype,String goods_id) {
        OkHttpUtils.post()
                .url("https://api.app-backend.example/api/v1/goods/buygoods")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("goods_id",goods_id)
                .addParams("pay_type",paytype+"")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On 200, method 1 parses pay_sign as a string of Alipay order info,
                            // and method 2 parses it as an object with the fields WeChatPay
                            // copies. Method 3 only toasts success, and any other value does
                            // nothing.
                            if (jsonObject.optInt("result_code") == 200) {
                                if(paytype==1){
                                    ALPayBean bean = new Gson().fromJson(response,ALPayBean.class);
                                    payAlipay(bean.getData().getPay_sign());
                                }else if(paytype==2){
                                    WXPayBean bean =new Gson().fromJson(response,WXPayBean.class);
                                    WeChatPay(bean.getData().getPay_sign());
                                }else if(paytype==3){
                                    ToastUtil.showShortToast(getContext(),"购买成功");
                                }
                            }else {
                                // A non-200 code shows the server message and starts no payment.
                                ToastUtil.showShortToast(getContext(),jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void payAlipay(String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user leaves the Alipay screens, so it runs on a new
                // thread; true asks the SDK to show its loading view.
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo,true);
                // 结果交给主线程处理
                Message msg = new Message();
                // what 1 is the only code mHandler acts on; the result map travels in obj.
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Created in a field initializer with the no-argument constructor, so it is bound to the
     * looper of the thread that constructs the fragment. That is normally the main thread, where
     * the toasts below can be shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // Only status 9000 counts as success; any other status shows the failure
                    // toast.
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }

                default:
                    break;
            }
        }
    };
    private void WeChatPay(WXPayBean.PaySignBean pay_sign) {
        // A missing pay_sign ends the flow silently, with no toast.
        if (pay_sign == null) {
            return;
        }
        // Copies the server-signed fields into a PayReq, registers the app id and hands the
        // request to WeChat. The payment outcome is not handled in this class.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), pay_sign.getAppid());
        PayReq payRequest = new PayReq();
        payRequest.appId = pay_sign.getAppid();
        payRequest.partnerId = pay_sign.getPartnerid();
        payRequest.prepayId = pay_sign.getPrepayid();
        payRequest.packageValue = pay_sign.getPackageX();
        payRequest.nonceStr = pay_sign.getNoncestr();
        payRequest.timeStamp = pay_sign.getTimestamp();
        payRequest.sign = pay_sign.getSign();
        api.registerApp(pay_sign.getAppid());
        api.sendReq(payRequest);
    }

}
