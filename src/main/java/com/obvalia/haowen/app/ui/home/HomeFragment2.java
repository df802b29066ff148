/*
 * Builds a home screen with a banner carousel, a paged grid of topic categories and a growing list
 * of suggested people, each filled from its own GET request to the same API host. onCreateView
 * wires the views and then starts the banner, category and list requests together. Each callback
 * checks result_code 200, parses the body with Gson and fills its own part of the screen; any
 * other code shows the server message in a toast. The list shares the page counter and the linear
 * container: refresh and follow changes clear the container and reload page 1, while load-more
 * raises the page and appends. Some taps need a stored token, and without one they open
 * LoginActivity instead.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerViewAdapter;
import com.obvalia.haowen.app.entitys.BannerBean;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.HuaTiListBean;
import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;
import com.obvalia.haowen.app.ui.mine.WebActivity2;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment2 extends BaseFragment {

    private ViewPager viewpager;
    private Banner banner;
    private BannerImageAdapter bannerImageAdapter;
    /**
     * Replaced wholesale by the banner response. The banner click handler indexes this same list
     * that was handed to the adapter, so click positions line up with the bound items.
     */
    private ArrayList<BannerBean.DataBean> bannerList=new ArrayList<>();
    /**
     * Always holds the first category page once categories load. gridview2 is set only when there
     * are nine or more categories, and it holds the items from index 8 onward.
     */
    private GridView gridview;
    private GridView gridview2;
    private SmartRefreshLayout slidingLayout;
    /**
     * Holds the suggested-people rows. setData only appends to it, so every reload of page 1 must
     * clear it first.
     */
    private LinearLayout linear;
    /**
     * One-based page number sent with the list request. It is reset to 1 on refresh or after a
     * follow change, and raised by one before each load-more.
     */
    private int page = 1;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home2, container, false);
        initView(view);
        // The three requests run independently and may finish in any order. Each callback fills a
        // different view (banner, viewpager or linear), so their order does not matter.
        getBanner();
        getTitler();
        getList();//获取问题列表
        return view;
    }

    private void initView(View view) {
        viewpager = view.findViewById(R.id.viewpager);
        banner = view.findViewById(R.id.banner);
        slidingLayout= view.findViewById(R.id.slidingLayout);
        linear= view.findViewById(R.id.linear);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Old rows are removed before page 1 is fetched again, because setData appends and
                // would otherwise show the first page twice.
                linear.removeAllViews();
                page=1;
                getList();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The counter is raised before the request. Starting from 1, the first load-more
                // asks for page 2 and the second for page 3, each appended below the rows already
                // shown.
                page++;
                getList();
            }
        });
    }
    //设置分类数据
    private void setTitleUI(List<XueLiBean.DataBean> titleList) {
        ArrayList<android.view.View> list1 = new ArrayList<>();
        // Nine or more categories are split across two pager pages: the first takes indices 0 to 7
        // and the second takes the rest. For example, 11 categories give pages of 8 and 3, while
        // exactly 8 stay on a single page.
        if (titleList.size()>=9){
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.include_gridview, null);
            gridview = view1.findViewById(R.id.gridview);
            gridview.setNumColumns(4);
            TuiJianMenuAdapter adapter = new TuiJianMenuAdapter(getActivity(), titleList.subList(0,8));
            gridview.setAdapter(adapter);
            list1.add(view1);

            android.view.View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.include_gridview, null);
            gridview2 = view2.findViewById(R.id.gridview);
            gridview2.setNumColumns(4);
            TuiJianMenuAdapter adapter1 = new TuiJianMenuAdapter(getActivity(), titleList.subList(8,titleList.size()));
            gridview2.setAdapter(adapter1);
            list1.add(view2);

            // the second page starts at item 8 of the full list
            gridview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                        // Only type 1 passes the category id. Types 2 and 3 open their screens
                        // with no extras, and any other type does nothing.
                        if (titleList.get(i+8).getTopic_type()==1){
                            startActivity(new Intent(getContext(),TJListActivity.class)
                                    .putExtra("id",titleList.get(i+8).getId()));
                        }else if(titleList.get(i+8).getTopic_type()==2){
                            startActivity(new Intent(getContext(),TJList2Activity.class));
                        }else if(titleList.get(i+8).getTopic_type()==3){
                            startActivity(new Intent(getContext(),TJList3Activity.class));
                        }

                }
            });
        }else {
            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.include_gridview, null);
            gridview = view1.findViewById(R.id.gridview);
            gridview.setNumColumns(4);
            TuiJianMenuAdapter adapter = new TuiJianMenuAdapter(getActivity(), titleList);
            gridview.setAdapter(adapter);
            list1.add(view1);

        }

        ViewPagerViewAdapter adapter1 = new ViewPagerViewAdapter(list1);
        viewpager.setAdapter(adapter1);
        // The limit equals the page count (1 or 2), so both grids stay built while the user
        // swipes.
        viewpager.setOffscreenPageLimit(list1.size());

        // Attached after both branches because gridview always holds the first page. That page
        // starts at index 0, so its positions match titleList indices directly with no offset.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long l) {
                if (titleList.get(position).getTopic_type()==1){
                    startActivity(new Intent(getContext(),TJListActivity.class)
                            .putExtra("id",titleList.get(position).getId()));
                }else if(titleList.get(position).getTopic_type()==2){
                    startActivity(new Intent(getContext(),TJList2Activity.class));
                }else if(titleList.get(position).getTopic_type()==3){
                    startActivity(new Intent(getContext(),TJList3Activity.class));
                }
            }
        });
    }
    private void getList() {
        // A progress dialog is shown for every list request, including refreshes, load-more pages
        // and reloads after a follow change.
        ProgressDialogs.showProgressDialog(getActivity());
        // Each request asks for 10 items per page with order fixed at 1, sends the current page
        // counter and carries the stored token in the token header.
        OkHttpUtils.get()
                .url("https://api.sample-app.example/api/v1/home/suggestedbyuser")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", page+"")
                .addParams("per_page", "10")
                .addParams("order", "1")
                .build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both indicators are stopped before parsing, so a response with a non-200
                        // code or an unparsable body still ends the refresh or load-more spinner.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 when result_code is missing, so such a body falls to
                            // the toast branch. There, optString gives an empty message if message
                            // is also missing.
                            if (jsonObject.optInt("result_code") == 200) {
                                Gson gson = new Gson();
                                HuaTiListBean huaTiListBean = gson.fromJson(response, HuaTiListBean.class);

                                // An empty page adds no rows. A load-more past the end therefore
                                // leaves the list unchanged, though the page counter stays raised.
                                if (huaTiListBean.getData() != null && huaTiListBean.getData().size() >= 1) {
                                    setData(huaTiListBean.getData());
                                }
                            } else {
                                ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
    //设置问题列表数据
    private void setData(List<DataBean> data) {

        // Each DataBean becomes one inflated row appended to linear. Every listener set below
        // captures that row's own dataBean and views, so it acts only on its own row.
        for (int i = 0; i < data.size(); i++) {
            android.view.View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_tiezi_two2, null);
            LinearLayout ll = view1.findViewById(R.id.ll);
            ImageView imageView = view1.findViewById(R.id.img);
            ImageView dakai = view1.findViewById(R.id.dakai);
            ImageView renzhen = view1.findViewById(R.id.renzhen);
            ImageView xingbie = view1.findViewById(R.id.xingbie);
            TextView guanzhu = view1.findViewById(R.id.guanzhu);
            TextView name = view1.findViewById(R.id.name);
            TextView jineng = view1.findViewById(R.id.jineng);
            ListView listView = view1.findViewById(R.id.listview);
            TextView pingfen = view1.findViewById(R.id.pingfen);
            TextView school = view1.findViewById(R.id.school);
            TextView price = view1.findViewById(R.id.price);

            DataBean dataBean = data.get(i);

            // Text and image fields are set only when non-empty, so a missing value leaves the
            // layout's default in place.
            if (!TextUtils.isEmpty(dataBean.headimgurl)) {
                Glide.with(getActivity()).load(dataBean.headimgurl).into(imageView);
            }
            if (!TextUtils.isEmpty(dataBean.nickname)) {
                name.setText(dataBean.nickname);
            }
            if (!TextUtils.isEmpty(dataBean.topic_tab)) {
                jineng.setText(dataBean.topic_tab);
            }
            // Stats are joined into one line with two spaces between them. For example, quiz_num
            // 3, attent_num 5, bar_num 2, score 4 and comment_num 7 give "3问答  5关注  发帖2  评分4
            // 评论7".
            pingfen.setText(dataBean.quiz_num + "问答" + "  "
                    + dataBean.attent_num + "关注" + "  "
                    + "发帖" + dataBean.bar_num + "  "
                    + "评分" + dataBean.score + "  "
                    + "评论" + dataBean.comment_num);
            // is_auth 1 shows the verified badge and any other value hides it. Likewise, sex 1
            // picks one icon and every other value, including 0, picks the other.
            if (dataBean.is_auth == 1) {
                renzhen.setVisibility(View.VISIBLE);
            } else {
                renzhen.setVisibility(View.GONE);
            }
            if (dataBean.sex == 1) {
                xingbie.setImageResource(R.mipmap.ic_user_nan);
            } else {
                xingbie.setImageResource(R.mipmap.ic_user_nv);
            }

            // Any non-null attention object counts as followed. The label text set here is later
            // read back by the follow button as its current state.
            if (dataBean.attention != null) {
                guanzhu.setText("已关注");
                guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                guanzhu.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                guanzhu.setText("+关注");
                guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                guanzhu.setTextColor(getActivity().getResources().getColor(R.color.color_FFD04F));
            }

            // Only the first education entry is shown, and only when its school is non-empty. Its
            // specialty follows after two spaces.
            if (dataBean.education != null && dataBean.education.size() >= 1) {
                if (!TextUtils.isEmpty(dataBean.education.get(0).school)) {
                    school.setText(dataBean.education.get(0).school + "  " + dataBean.education.get(0).specialty);
                }
            }
            // The first consult's price is shown as a summary, prefixed with the yuan sign, and
            // all consult entries fill the row's inner list. With no consults, the list gets no
            // adapter.
            if (dataBean.consult != null && dataBean.consult.size() >= 1) {
                if (!TextUtils.isEmpty(dataBean.consult.get(0).price)) {
                    price.setText("￥" + dataBean.consult.get(0).price);
                }
                XiangMuListAdapter adapter = new XiangMuListAdapter(getActivity(), dataBean.consult);
                listView.setAdapter(adapter);
            }
            // The detail screen receives the row id plus two parallel lists, consult ids and topic
            // names built in the same loop. Index k of each list therefore describes the same
            // consult.
            pingfen.setOnClickListener(v -> {
                if (dataBean.consult != null && dataBean.consult.size() >= 1) {
                    ArrayList<String> consults_id = new ArrayList<String>();
                    ArrayList<String> consults_name = new ArrayList<String>();
                    for (int j = 0; j < dataBean.consult.size(); j++) {
                        consults_id.add(dataBean.consult.get(j).id);
                        consults_name.add(dataBean.consult.get(j).topic_name);
                    }
                    startActivity(new Intent(getActivity(), HTPingLunActivity.class)
                            .putExtra("id", dataBean.id)
                            .putStringArrayListExtra("ids", consults_id)
                            .putStringArrayListExtra("names", consults_name));
                } else {
                    ToastUtil.showShortToast(getActivity(), "暂无评论");
                }

            });
            // The avatar opens the profile screen for the row's user_id, not for the row's own id.
            imageView.setOnClickListener(v -> startActivity(new Intent(getActivity(), GeRenZhuYeActivity.class)
                    .putExtra("id", dataBean.user_id)));
            // Toggles between collapsed (price shown, list hidden, expand icon) and expanded (list
            // shown, price hidden, collapse icon). A row without consults always stays collapsed.
            ll.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    if (listView.getVisibility() == android.view.View.GONE) {
                        if (dataBean.consult != null && dataBean.consult.size() >= 1) {
                            listView.setVisibility(android.view.View.VISIBLE);
                            dakai.setImageResource(R.mipmap.ic_content_guanbi);
                            price.setVisibility(android.view.View.GONE);
                        } else {
                            dakai.setImageResource(R.mipmap.ic_content_zhankai);
                            listView.setVisibility(View.GONE);
                            price.setVisibility(View.VISIBLE);
                        }
                    } else {
                        dakai.setImageResource(R.mipmap.ic_content_zhankai);
                        listView.setVisibility(View.GONE);
                        price.setVisibility(View.VISIBLE);
                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long l) {
                    // Asking a question needs a stored token. position indexes dataBean.consult
                    // directly, because the adapter was built from that same list.
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getActivity(), SV.TOKEN))) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), TiWenActivity.class)
                                .putExtra("id", dataBean.consult.get(position).id)
                                .putExtra("userid", dataBean.user_id)
                                .putExtra("title", dataBean.consult.get(position).topic_name)
                                .putExtra("price", dataBean.consult.get(position).price));
                    }

                }
            });
            guanzhu.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getActivity(), SV.TOKEN))) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {
                        // The button's label decides whether to unfollow or follow. The label
                        // flips at once, before the request returns; on success the request
                        // reloads page 1, which redraws every row from server data.
                        if (guanzhu.getText().toString().equals("已关注")) {
                            quguan(dataBean.user_id);
                            guanzhu.setText("+关注");
                            guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                            guanzhu.setTextColor(getActivity().getResources().getColor(R.color.color_FFD04F));
                        } else {
                            guanzhu(dataBean.user_id);
                            guanzhu.setText("已关注");
                            guanzhu.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                            guanzhu.setTextColor(getActivity().getResources().getColor(R.color.white));
                        }
                    }

                }
            });

            // Each row fills the width and takes its natural height.
            view1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linear.addView(view1);
        }

    }

    /**
     * Fetches the category list. setTitleUI runs only when at least one item arrives, so gridview
     * is always assigned before its listener is attached; an empty or failed reply leaves the
     * pager without an adapter.
     */
    private void getTitler() {
        OkHttpUtils.get()
                .url("https://api.sample-app.example/api/v1/home/gettopics")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                Gson gson1 = new Gson();
                                XueLiBean xueLiBean = gson1.fromJson(response, XueLiBean.class);
                                // A null or empty data list is skipped silently, with no toast.
                                if (xueLiBean.getData() != null && xueLiBean.getData().size() >= 1) {
                                    setTitleUI(xueLiBean.getData());
                                }

                            } else {
                                ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
    /**
     * Fetches the banner items. The adapter and click handler are installed only inside a
     * successful, non-empty response, so until then the banner has no adapter.
     */
    private void getBanner() {
        OkHttpUtils.get()
                .url("https://api.sample-app.example/api/v1/home/getbanners")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                Gson gson1 = new Gson();
                                BannerBean bannerBean = gson1.fromJson(response, BannerBean.class);
                                if (bannerBean.getData() != null && bannerBean.getData().size() >= 1) {
                                    // The field is reassigned here rather than filled, and the
                                    // click handler below reads it, so clicks always resolve
                                    // against the list that is currently bound.
                                    bannerList=bannerBean.getData();
                                    bannerImageAdapter = new BannerImageAdapter<BannerBean.DataBean>(bannerList) {
                                        @Override
                                        public void onBindView(BannerImageHolder holder, BannerBean.DataBean data, int position, int size) {
                                            // A local icon is loaded as a thumbnail while the
                                            // remote picture downloads, and the result is drawn
                                            // with corners rounded to a 30-pixel radius.
                                            Glide.with(holder.itemView)
                                                    .load(data.getPic())
                                                    .thumbnail(Glide.with(holder.itemView).load(R.mipmap.icon))
                                                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                                                    .into(holder.imageView);
                                        }
                                    };
                                    // Lets the banner follow the activity's lifecycle and adds a
                                    // circle page indicator. A click opens WebActivity2 with the
                                    // banner_url found at the clicked position in bannerList.
                                    banner.setAdapter(bannerImageAdapter)
                                            .addBannerLifecycleObserver(getActivity())//添加生命周期观察者
                                            .setIndicator(new CircleIndicator(getActivity()))
                                            .setOnBannerListener((data, position) -> {
                                                startActivity(new Intent(getContext(), WebActivity2.class).putExtra("url",bannerList.get(position).getBanner_url()));
                                            });

                                }

                            } else {
                                ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    //关注
    private void guanzhu(String id) {
        // The target user id is appended to the doattention path. The button label has already
        // been switched to followed by the caller before this request is sent.
        ProgressDialogs.showProgressDialog(getActivity());
        OkHttpUtils.get()
                .url("https://api.sample-app.example/api/v1/user/doattention/" + id + "")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // On success all rows are cleared and page 1 is fetched again. Any
                                // rows from later pages loaded by load-more are dropped, and the
                                // counter returns to 1.
                                linear.removeAllViews();
                                page = 1;
                                getList();


                            } else {
                                // On a non-200 code the toast shows the server message, but the
                                // label the caller already flipped is left as it is.
                                ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Mirrors guanzhu against the closeattention path: the user id goes in the path, and a
     * successful reply reloads page 1 the same way.
     */
    private void quguan(String id) {
        ProgressDialogs.showProgressDialog(getContext());
        ProgressDialogs.showProgressDialog(getActivity());
        OkHttpUtils.get()
                .url("https://api.sample-app.example/api/v1/user/closeattention/" + id + "")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // Clearing before the reload keeps setData's appending from
                                // stacking a second copy of page 1 under the old rows.
                                linear.removeAllViews();
                                page = 1;
                                getList();

                            } else {
                                ToastUtil.showShortToast(getContext(), jsonObject.optString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
}
