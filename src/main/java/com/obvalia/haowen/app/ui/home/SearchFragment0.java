/*
 * Shows a search tab for one kind of content, chosen by the "type" argument. Before a keyword is
 * set it shows a two-column grid of keywords fetched from the server. Once setSuoYin receives a
 * non-empty keyword it hides the grid and loads paged results into a list with pull-to-refresh and
 * load-more. Types 0 and 1 use list1, adapter0 and getData1; type 2 uses list2, adapter2 and
 * getData2; types 3 and 4 use list3, adapter3 and getData3, and every fetch shares the page
 * counter and the suoyin keyword. For type 2, tapping an item leads through a pay-method popup and
 * a pay popup to buygoods, whose reply starts an Alipay task, a WeChat pay request or a success
 * toast. onCreateView must run before setSuoYin, because setSuoYin uses the views and adapters
 * that initView creates.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment0 extends BaseFragment {

    private View view;
    private SmartRefreshLayout slidingLayout;
    private ListView listview;
    private GridView gridview;
    /**
     * Keyword strings from getList, shown in the grid. Tapping one hands the string to the hosting
     * activity.
     */
    private ArrayList<String> list = new ArrayList<>();
    private HWTJClassAdapter keywordAdapter;
    private int number;
    /**
     * Selects the endpoint, list and adapter for every fetch in this fragment. getList maps types
     * to keyword endpoints differently from the result lists (see getList).
     */
    private int type;
    /**
     * Label shown together with the keyword grid and hidden while results are shown.
     */
    private TextView resou;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.include_gridview, container, false);

        // getArguments() must not be null here. A missing key reads as 0, so an unset type behaves
        // as type 0.
        number = getArguments().getInt("number", 0);
        type = getArguments().getInt("type", 0);
        // Created before initView because the type 2 click handlers build their popups through
        // this manager.
        manager = new PopWindowManager();
        initView(view);
        // The keywords are fetched each time the view is created.
        getList();
        return view;
    }

    private void initView(View view) {
        slidingLayout = view.findViewById(R.id.slidingLayout);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        listview = view.findViewById(R.id.listview);
        gridview = view.findViewById(R.id.gridview);
        resou = view.findViewById(R.id.resou);
        // The grid and this label start visible; setSuoYin later swaps them with the result list.
        resou.setVisibility(View.VISIBLE);
        gridview.setNumColumns(2);
        keywordAdapter = new HWTJClassAdapter(getActivity(), list);
        gridview.setAdapter(keywordAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The cast requires this fragment to be hosted by SearchActivity; any other host
            // throws ClassCastException on the first tap.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SearchActivity) getActivity()).setSuoyin(list.get(position));
            }
        });
        // Types 0 and 1 show list1 through adapter0. A tap opens the detail screen with the item's
        // id and laiyuan set to 3.
        if (type == 0 || type == 1) {
            //好物推荐
            adapter0 = new HWTJListAdapter(getActivity(), list1);
            listview.setAdapter(adapter0);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //跳转 好物推荐详情
                    startActivity(new Intent(getActivity(), HWTJContentActivity.class)
                            .putExtra("id", list1.get(position).id)
                            .putExtra("laiyuan", 3)
                    );
                }
            });
        } else if (type == 2) {
            // Item taps for shops arrive through ShopListAdapter's own listener, not through the
            // ListView's item click listener.
            adapter2 = new ShopListAdapter(getActivity(), list2, 2);
            listview.setAdapter(adapter2);
            adapter2.setOnItemClickListener(new ShopListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    //未登录先登录，否则选择支付方式
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                        // Without a stored token the user goes to the login screen and no pay
                        // popup is built.
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    } else {
                        // A new popup is built only when none exists. Its dismiss listener below
                        // sets the field back to null, so each popup's three callbacks capture the
                        // position of the tap that built it.
                        if (paySelectWindow == null) {
                            // The three buttons map to payType 1, 2 and 3, and 3 is passed as the
                            // preselected method. Each one dismisses the selector, records
                            // payType, then calls initPay with the tapped item's price and id.
                            paySelectWindow = manager.createPaySelectWindow(getActivity(), 3, view -> {
                                paySelectWindow.dismiss();
                                payType = 1;
                                initPay(1, list2.get(position).price, list2.get(position).id);
                            }, view -> {
                                paySelectWindow.dismiss();
                                payType = 2;
                                initPay(2, list2.get(position).price, list2.get(position).id);
                            }, view -> {
                                paySelectWindow.dismiss();
                                payType = 3;
                                initPay(3, list2.get(position).price, list2.get(position).id);
                            });
                        }
                        paySelectWindow.showAtLocation(slidingLayout, Gravity.CENTER, 0, 0);
                        // Dims the activity to 0.4 while the selector is shown; the dismiss
                        // listener restores full opacity.
                        PopWindowManager.backgroundAlpha(getActivity(), 0.4f);

                        paySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                paySelectWindow = null;
                                PopWindowManager.backgroundAlpha(getActivity(), 1f);
                            }
                        });
                    }
                }

                @Override
                public void onGZClick(boolean isFollow, String id) {
                    // A true isFollow calls guanzhu, otherwise quguan. On success both fetch the
                    // current list again from page 1.
                    if (isFollow)
                        guanzhu(id);
                    else
                        quguan(id);

                }

                @Override
                public void onDeleteClick(String id) {

                }
            });
        } else if (type == 3 || type == 4) {
            adapter3 = new TieZiListAdapter(getActivity(), list3, 2, 0);
            listview.setAdapter(adapter3);
        }

        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Types 0 and 1 share getData1, 3 and 4 share getData3. Each fetch of page 1 clears
                // its list again in the callback, so the clear here only empties the data before
                // the reply arrives.
                page = 1;
                if (type == 0 || type == 1) {
                    list1.clear();
                    adapter0.notifyDataSetChanged();
                    getData1(suoyin);
                } else if (type == 2) {
                    list2.clear();
                    adapter2.notifyDataSetChanged();
                    getData2(suoyin);
                } else if (type == 3 || type == 4) {
                    list3.clear();
                    adapter3.notifyDataSetChanged();
                    getData3(suoyin);
                }
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request is built, so the request asks for the next
                // page. For example, after page 1 this sends page=2 with per_page 10, and the
                // reply is appended to the list.
                page++;
                if (type == 0 || type == 1) {
                    getData1(suoyin);
                } else if (type == 2) {
                    getData2(suoyin);
                } else if (type == 3 || type == 4) {
                    getData3(suoyin);
                }
            }
        });
    }

    private void getList() {
        String url;
        // Keyword endpoints follow a different grouping from the result lists. Types 0 and 3 use
        // the experience keywords, 1 the goodthing keywords and 2 the goods keywords; any other
        // type, including 4, falls back to the experience keywords.
        if (type == 0 || type == 3) {
            //帖子
            url = "https://api.goods-portal.example/api/v1/forum/getkeywordbyexperience";
        } else if (type == 1) {
            //好物推荐
            url = "https://api.goods-portal.example/api/v1/goodthing/getkeyword";
        } else if (type == 2) {
            //商品
            url = "https://api.goods-portal.example/api/v1/goods/getkeywordbygoods";
        } else {
            url = "https://api.goods-portal.example/api/v1/forum/getkeywordbyexperience";
        }
        OkHttpUtils.get().url(url).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    // A result_code other than 200 only shows the server's message. A reply that
                    // is not valid JSON, or has no data array, is only logged.
                    if (object.optInt("result_code") == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each string is appended as it comes. The list is not cleared first
                            // and duplicates are kept.
                            SearchFragment0.this.list.add(array.getString(i));
                        }
                        keywordAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShortToast(getContext(), object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The current search keyword, null until setSuoYin runs. Refresh, load-more and the follow
     * refetch all reuse it.
     */
    private String suoyin;
    /** Page of results asked for: 1 for a new keyword or a refresh, one more for each load-more. */
    private int page = 1;

    /**
     * A non-empty keyword resets page to 1, empties the active list, fetches page 1 and shows the
     * result list in place of the grid. A null or empty keyword is still stored, and the grid
     * returns, but the current results stay in their list.
     */
    public void setSuoYin(String indexStr) {
        this.suoyin = indexStr;
        if (!TextUtils.isEmpty(suoyin)) {
            page = 1;
            // Only types 0 to 4 fetch anything. For any other type the call only switches which
            // views are visible.
            if (type == 0 || type == 1) {
                list1.clear();
                adapter0.notifyDataSetChanged();
                getData1(suoyin);
            } else if (type == 2) {
                list2.clear();
                adapter2.notifyDataSetChanged();
                getData2(suoyin);
            } else if (type == 3 || type == 4) {
                list3.clear();
                adapter3.notifyDataSetChanged();
                getData3(suoyin);
            }
            slidingLayout.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
            resou.setVisibility(View.GONE);
        } else {
            slidingLayout.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
            resou.setVisibility(View.VISIBLE);
        }
    }

    private HWTJListAdapter adapter0;
    private ArrayList<DataBean> list1 = new ArrayList<>();

    /**
     * Sends the stored token as a header and asks for ten items per page with the given keyword.
     * The page value is read when the request is built.
     */
    private void getData1(String suoyin) {
        OkHttpUtils.get().url("https://api.goods-portal.example/api/v1/goodthing/getlistsbytopic")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", page + "")
                .addParams("per_page", "10")
                .addParams("keyword", suoyin).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both spinners are stopped whichever one started the request, because the same
                // method serves refresh, load-more and new keywords.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        // The JSONObject above is used only to check result_code; the items come
                        // from a separate Gson parse of the same text.
                        BaseListBean listBean = new Gson().fromJson(response, BaseListBean.class);
                        // Page 1 replaces the list: a null or empty data array leaves it empty, and
                        // the adapter is still notified, so stale results disappear. A later page
                        // is appended.
                        if (page == 1) list1.clear();
                        if (listBean.getData() != null && listBean.getData().size() >= 1) {
                            list1.addAll(listBean.getData());
                        }
                        // Passes the keyword used for this request to the adapter before the list
                        // is redrawn.
                        adapter0.setSouSuo(suoyin);
                        adapter0.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShortToast(getContext(), object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private ShopListAdapter adapter2;
    private ArrayList<DataBean> list2 = new ArrayList<>();

    /**
     * Same request and reply handling as getData1, against the goods list endpoint with list2 and
     * adapter2.
     */
    private void getData2(String suoyin) {
        OkHttpUtils.get().url("https://api.goods-portal.example/api/v1/goods/getgoodslists")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("keyword", suoyin)
                .addParams("page", page + "")
                .addParams("per_page", "10").build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        BaseListBean listBean = new Gson().fromJson(response, BaseListBean.class);
                        // The page check reads the field when the reply arrives, not the value
                        // sent with the request. A reply that arrives after page has moved past 1
                        // is appended rather than replacing the list.
                        if (page == 1) list2.clear();
                        if (listBean.getData() != null && listBean.getData().size() >= 1) {
                            list2.addAll(listBean.getData());
                        }
                        adapter2.setSouSuo(suoyin);
                        adapter2.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShortToast(getContext(), object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private TieZiListAdapter adapter3;
    private ArrayList<DataBean> list3 = new ArrayList<>();

    /**
     * Same request and reply handling as getData1, against the hot experience endpoint for types 3
     * and 4, using list3 and adapter3.
     */
    private void getData3(String suoyin) {
        OkHttpUtils.get().url("https://api.goods-portal.example/api/v1/forum/gethotexperience")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("keyword", suoyin)
                .addParams("page", page + "")
                .addParams("per_page", "10").build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        BaseListBean listBean = new Gson().fromJson(response, BaseListBean.class);

                        if (page == 1) list3.clear();
                        if (listBean.getData() != null && listBean.getData().size() >= 1) {
                            list3.addAll(listBean.getData());
                        }
                        adapter3.setSouSuo(suoyin);
                        adapter3.notifyDataSetChanged();
                    } else {
                        ToastUtil.showShortToast(getContext(), object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //关注商家
    private void guanzhu(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        // The shop id is appended to the URL path rather than sent as a parameter.
        OkHttpUtils.get().url("https://api.goods-portal.example/api/v1/user/doattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        // After a follow succeeds, the current list is fetched again from page 1
                        // so each item's follow state comes from the server.
                        page = 1;
                        if (type == 0 || type == 1) {
                            getData1(suoyin);
                        } else if (type == 2) {
                            getData2(suoyin);
                        } else if (type == 3 || type == 4) {
                            getData3(suoyin);
                        }
                    } else {
                        ToastUtil.showShortToast(getContext(), object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //取关商家
    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        // Mirrors guanzhu against the closeattention path. On success it resets page to 1 and
        // refetches the active list the same way.
        OkHttpUtils.get().url("https://api.goods-portal.example/api/v1/user/closeattention/" + id)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        page = 1;
                        if (type == 0 || type == 1) {
                            getData1(suoyin);
                        } else if (type == 2) {
                            getData2(suoyin);
                        } else if (type == 3 || type == 4) {
                            getData3(suoyin);
                        }
                    } else {
                        ToastUtil.showShortToast(getContext(), object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Non-null only while the popup exists; each dismiss listener sets the field back to null.
     */
    private PopupWindow paySelectWindow;
    private PopWindowManager manager;
    private PopupWindow payWindow;
    /**
     * The last chosen payment method. buygoods sends 1 to payAlipay and 2 to WeChatPay, and shows
     * a success toast for 3 without opening another app.
     */
    private int payType = 3;

    /**
     * When no pay popup exists, builds one for the current payType and price, shows it at the
     * bottom and dims the screen. When one is already open, it only updates the popup's selected
     * method through setData. The dismiss listener is attached in both cases.
     */
    private void initPay(int zhekou, String price, final String shopId) {
        if (payWindow == null) {
            // Both lambdas read the payType field when clicked, so a method picked later through
            // getPay applies to the purchase. Confirm dismisses the popup and calls buygoods; the
            // other button reopens the method selector.
            payWindow = manager.createPayWindow(getActivity(), payType, price, view1 -> {
                payWindow.dismiss();
                buygoods(payType, shopId);
            }, view1 -> {
                getPay(payType, price, shopId);
            });
            payWindow.showAtLocation(slidingLayout, Gravity.BOTTOM, 0, 0);
            PopWindowManager.backgroundAlpha(getActivity(), 0.4f);
        } else {
            manager.setData(payType);
        }
        payWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                payWindow = null;
                PopWindowManager.backgroundAlpha(getActivity(), 1f);
            }
        });
    }

    /**
     * Reopens the method selector with defaultType preselected. Each choice records payType and
     * calls initPay, which updates the still-open pay popup instead of building a new one.
     */
    private void getPay(int defaultType, String price, final String id) {
        if (paySelectWindow == null) {
            paySelectWindow = manager.createPaySelectWindow(getActivity(), defaultType, view -> {
                paySelectWindow.dismiss();
                payType = 1;
                initPay(payType, price, id);
            }, view -> {
                paySelectWindow.dismiss();
                payType = 2;
                initPay(payType, price, id);
            }, view -> {
                paySelectWindow.dismiss();
                payType = 3;
                initPay(payType, price, id);
            });
        }
        paySelectWindow.showAtLocation(slidingLayout, Gravity.CENTER, 0, 0);
        PopWindowManager.backgroundAlpha(getActivity(), 0.4f);

        paySelectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                paySelectWindow = null;
            }
        });
    }

    /**
     * Posts goods_id and pay_type with the token. On result_code 200 it branches on the payType
     * parameter, which shadows the field of the same name.
     */
    private void buygoods(int payType, String id) {
        OkHttpUtils.post().url("https://api.goods-portal.example/api/v1/goods/buygoods")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("goods_id", id)
                .addParams("pay_type", payType + "").build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Inside this callback, id is the request's int id, not the goods id
                        // passed to buygoods.
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                if (payType == 1) {
                                    // For type 1 the reply's pay_sign is a string handed straight
                                    // to PayTask. For type 2 it parses into a PaySignBean holding
                                    // the WeChat request fields.
                                    ALPayBean alPayBean = new Gson().fromJson(response, ALPayBean.class);
                                    payAlipay(alPayBean.getData().getPay_sign());
                                } else if (payType == 2) {
                                    WXPayBean wxPayBean = new Gson().fromJson(response, WXPayBean.class);
                                    WeChatPay(wxPayBean.getData().getPay_sign());
                                } else if (payType == 3) {
                                    ToastUtil.showShortToast(getContext(), "购买成功");
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Tags the message that payAlipay's worker thread posts, so handleMessage can recognise the
     * payment result.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * A Handler built with no Looper attaches to the thread that creates the fragment. The result
     * toasts are shown on that thread, not on the payment thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝
     */
    public void payAlipay(final String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // map goes back through mHandler as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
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
     * 微信支付
     */
    private void WeChatPay(WXPayBean.PaySignBean bean) {
        // A reply without pay data returns here without any message to the user.
        if (bean == null) {
            return;
        }
        // The API object is created and registered with the appid from the server reply, not with
        // a fixed app id, before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), bean.getAppid());
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        // Each PayReq field is copied from the matching field of the server's signed reply. sign
        // must match the other values as the server signed them.
        request.partnerId = bean.getPartnerid();
        request.prepayId = bean.getPrepayid();
        request.packageValue = bean.getPackageX();
        request.nonceStr = bean.getNoncestr();
        request.timeStamp = bean.getTimestamp();
        request.sign = bean.getSign();
        api.registerApp(bean.getAppid());
        api.sendReq(request);
    }
}
