/*
 * Shows the signed-in user's own tutoring posts in two swipeable tabs, teacher posts and student
 * posts, each a paged pull-to-refresh list, and lets the user list or unlist each post. onCreate
 * builds the views and starts one fetch per tab. The fetch callbacks append server pages to lsList
 * or xsList, and the matching adapter renders that same list object. A tap on a row's status
 * button calls setLSSX or setXSSX. On success these clear the tab and reload it from page 1, so
 * the button shows the server's new status.
 */
package com.obvalia.haowen.app.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerViewAdapter;
import com.obvalia.haowen.app.entitys.JiaJiaoBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.ColorFlipPagerTitleView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJiaJiaoActivity extends BaseActivity {

    /**
     * Holds the activity itself. It is used as the Context for inflating views, reading the stored
     * token and showing toasts.
     */
    private MyJiaJiaoActivity context;
    private LinearLayout rootview;
    private MagicIndicator tablayout;
    /**
     * slidingLayout wraps the teacher list and slidingLayout2 the student list. Each fetch
     * callback ends the refresh and load-more spinner on its own layout.
     */
    private SmartRefreshLayout slidingLayout,slidingLayout2;
    private ViewPager viewpager;

    private MyJiaJiaoAdapter adapter1;
    private MyJiaJiaoAdapter adapter2;

    /**
     * Each list is handed by reference to its adapter in initView. Code that adds to it or clears
     * it must call notifyDataSetChanged on the matching adapter.
     */
    private List<JiaJiaoBean.DataBean> lsList = new ArrayList<>();
    private List<JiaJiaoBean.DataBean> xsList = new ArrayList<>();

    /**
     * page1 and page2 are the next 1-based page to request for the teacher and student tabs. Load
     * more adds one and refresh sets it back to 1.
     */
    private int page1 =1,page2=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_jiajiao);
        context = this;
        // initView must run before the two fetches, because their callbacks use slidingLayout,
        // slidingLayout2, adapter1 and adapter2, which initView assigns.
        initView();
        getLSList();
        getXSList();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        findViewById(R.id.back).setOnClickListener(view -> {
            finish();
        });
        tablayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);

        // Tab titles, in pager order: index 0 is the teacher page v1 and index 1 is the student
        // page v2. getCount and getTitleView read from this list.
        List<String> mDataList = new ArrayList<>();
        mDataList.add("老师");
        mDataList.add("学生");

        ArrayList<View> pages = new ArrayList<>();
        //老师
        View v1 = LayoutInflater.from(context).inflate(R.layout.include_listview, null);
        slidingLayout = v1.findViewById(R.id.slidingLayout);
        ListView listView = v1.findViewById(R.id.listview);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);
        // Type 1 makes the adapter render teacher rows and call setLSSX. Any other value, here 2,
        // renders student rows and calls setXSSX.
        adapter1 = new MyJiaJiaoAdapter(context,lsList,1);
        listView.setAdapter(adapter1);
        //学生
        View v2 = LayoutInflater.from(context).inflate(R.layout.include_listview, null);
        slidingLayout2 = v2.findViewById(R.id.slidingLayout);
        ListView listView2 = v2.findViewById(R.id.listview);
        slidingLayout2.setEnableLoadMore(true);
        slidingLayout2.setEnableRefresh(true);
        adapter2 = new MyJiaJiaoAdapter(context,xsList,2);
        listView2.setAdapter(adapter2);

        pages.add(v1);
        pages.add(v2);
        ViewPagerViewAdapter sectionsPagerAdapter = new ViewPagerViewAdapter(pages);
        viewpager.setAdapter(sectionsPagerAdapter);
        // With a limit of 2 and only two pages, neither page is destroyed while swiping. Each page
        // keeps its list and scroll position.
        viewpager.setOffscreenPageLimit(2);

        tablayout.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // Adjust mode spreads the titles evenly across the indicator width instead of letting them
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
                // A tapped title jumps the pager to that title's index. The bind call below moves
                // the indicator when the pager is swiped.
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
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a line of the fixed 15dp width set below, centred under the
                // selected title, not a line as wide as the title.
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
        ViewPagerHelper.bind(tablayout, viewpager);

        // Must be called after both SmartRefreshLayouts are assigned above, or the listener setup
        // would run on null fields.
        initLitener();
    }

    /**
     * Renders one row per post. It reads the shared list on every call, so appends and clears made
     * by the activity show up after notifyDataSetChanged.
     */
    class MyJiaJiaoAdapter extends BaseAdapter{

        private Context context;
        private List<JiaJiaoBean.DataBean> list;
        private int type;

        /**
         * The activity is stored as a plain Context. It is used only for inflating rows and
         * reading resources.
         */
        public MyJiaJiaoAdapter(MyJiaJiaoActivity myJiaJiaoActivity, List<JiaJiaoBean.DataBean> list, int type) {
            this.context =myJiaJiaoActivity;
            this.list = list;
            this.type =type;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Standard view-holder reuse. A new row is inflated and its eight TextViews are looked
            // up once, and the holder is kept in the view's tag. A recycled row reads the holder
            // back from the tag.
            ViewHolder viewHolder=null;
            if (view == null){
                viewHolder=new ViewHolder();
                view= LayoutInflater.from(context).inflate(R.layout.item_my_jiajiao,null);

                viewHolder.tv1= view.findViewById(R.id.tv1);
                viewHolder.tv2= view.findViewById(R.id.tv2);
                viewHolder.tv3= view.findViewById(R.id.tv3);
                viewHolder.tv4= view.findViewById(R.id.tv4);
                viewHolder.tv5= view.findViewById(R.id.tv5);
                viewHolder.tv6= view.findViewById(R.id.tv6);
                viewHolder.tv7= view.findViewById(R.id.tv7);
                viewHolder.tv8= view.findViewById(R.id.tv8);

                view.setTag(viewHolder);
            }else {
                viewHolder= (ViewHolder) view.getTag();
            }

            JiaJiaoBean.DataBean bean = list.get(i);

            // Each text field is set in both branches, to the labelled value or to an empty
            // string, because a recycled row still holds the previous post's text. For example, a
            // row reused for a post with no price must clear tv8.
            if (type ==1){
                viewHolder.tv1.setText("老师");
                if(!TextUtils.isEmpty(bean.getEducation()))viewHolder.tv3.setText("学历："+bean.getEducation());
                else viewHolder.tv3.setText("");
                if(!TextUtils.isEmpty(bean.getPhases_name()))viewHolder.tv4.setText("教学阶段："+bean.getPhases_name());
                else viewHolder.tv4.setText("");
                if(!TextUtils.isEmpty(bean.getDisciplines_name()))viewHolder.tv5.setText("教学学科："+bean.getDisciplines_name());
                else viewHolder.tv5.setText("");
                if(!TextUtils.isEmpty(bean.getDescribe()))viewHolder.tv6.setText("自述："+bean.getDescribe());
                else viewHolder.tv6.setText("");
                if(!TextUtils.isEmpty(bean.getMethod_type()))viewHolder.tv7.setText("授课方式："+bean.getMethod_type());
                else viewHolder.tv7.setText("");
                if(!TextUtils.isEmpty(bean.getPrice()))viewHolder.tv8.setText("价格：¥"+bean.getPrice()+"/h");
                else viewHolder.tv8.setText("");

                // tv3 holds education and appears only for teachers. It is made visible again here
                // because a row recycled from a student post would have it GONE.
                viewHolder.tv3.setVisibility(View.VISIBLE);
            }else {
                viewHolder.tv1.setText("学生");
                viewHolder.tv3.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(bean.getPhases_name()))viewHolder.tv4.setText("教学阶段："+bean.getPhases_name());
                else viewHolder.tv4.setText("");
                if(!TextUtils.isEmpty(bean.getDisciplines_name()))viewHolder.tv5.setText("教学学科："+bean.getDisciplines_name());
                else viewHolder.tv5.setText("");
                if(!TextUtils.isEmpty(bean.getDescribe()))viewHolder.tv6.setText("自述："+bean.getDescribe());
                else viewHolder.tv6.setText("");
                if(!TextUtils.isEmpty(bean.getMethod_type()))viewHolder.tv7.setText("授课方式："+bean.getMethod_type());
                else viewHolder.tv7.setText("");
                if(!TextUtils.isEmpty(bean.getPrice()))viewHolder.tv8.setText("价格：¥"+bean.getPrice()+"/h");
                else viewHolder.tv8.setText("");

                viewHolder.tv3.setVisibility(View.GONE);
            }
            // Only status 1 gets the filled style with white text. Every other value, including 0
            // or an unexpected code, gets the outline style and the other label.
            if (bean.getSold_status()==1){
                viewHolder.tv2.setText("已上架");
                viewHolder.tv2.setBackgroundResource(R.drawable.guanzhu_bg_shape2);
                viewHolder.tv2.setTextColor(context.getResources().getColor(R.color.white));
            }else {
                viewHolder.tv2.setText("上架");
                viewHolder.tv2.setBackgroundResource(R.drawable.guanzhu_bg_shape);
                viewHolder.tv2.setTextColor(context.getResources().getColor(R.color.color_FFD04F));
            }
            // A new listener is attached on every bind, replacing the one from the row's previous
            // use. The captured bean and i always belong to the post currently shown.
            viewHolder.tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button acts on the row's current state. A listed item (sold_status 1)
                    // sends true, which hits the "out" endpoint to take it down. Any other
                    // status sends false, which hits the "put" endpoint to list it.
                    if (type == 1){
                        if (bean.getSold_status()==1){
                            setLSSX(true,list.get(i).getId());
                        }else {
                            setLSSX(false,list.get(i).getId());
                        }
                    }else {
                        if (bean.getSold_status()==1){
                            setXSSX(true,list.get(i).getId());
                        }else {
                            setXSSX(false,list.get(i).getId());
                        }
                    }
                }
            });
            return view;
        }
    }

    class ViewHolder{
        TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
    }

    /**
     * Both tabs follow the same pattern. Refresh empties the list, redraws it empty, resets the
     * page to 1 and fetches. Load more moves to the next page and fetches, and that page is
     * appended.
     */
    private void initLitener() {
        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is cleared before the request goes out, so the tab stays empty until
                // the first page arrives.
                lsList.clear();
                adapter1.notifyDataSetChanged();
                page1 =1;
                getLSList();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number goes up before the request is made. getLSList reads page1 when
                // it builds the query, so the new value is the one sent.
                page1++;
                getLSList();
            }
        });
        slidingLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                xsList.clear();
                adapter2.notifyDataSetChanged();
                page2=1;
                getXSList();
            }
        });
        slidingLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page2++;
                getXSList();
            }
        });
    }

    /**
     * Requests one page of 10 teacher posts, using page1 and the stored login token. On success it
     * appends the page to lsList.
     */
    private void getLSList() {
        OkHttpUtils.get().url("https://api.tutor-app.example/api/v1/familyteach/getmyteachers")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", page1 + "")
                .addParams("per_page", 10 + "")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // Both spinners are ended on every response, whichever gesture started the
                // request, since the callback cannot tell a refresh from a load more.
                slidingLayout.finishRefresh();
                slidingLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") ==200) {
                        JiaJiaoBean bean = new Gson().fromJson(response, JiaJiaoBean.class);
                        // A null or empty data array leaves lsList as it was, so a load more past
                        // the last page adds nothing. page1 stays advanced all the same.
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            lsList.addAll(bean.getData());
                            adapter1.notifyDataSetChanged();
                        }
                    } else {
                        // Any result_code other than 200 shows the server's message and leaves the
                        // list untouched. A body that is not JSON throws JSONException, which is
                        // only printed.
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as getLSList, for the student tab, using page2, xsList, adapter2 and
     * slidingLayout2.
     */
    private void getXSList() {
        OkHttpUtils.get().url("https://api.tutor-app.example/api/v1/familyteach/getmystudents")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("page", page2 + "")
                .addParams("per_page", 10 + "")
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                slidingLayout2.finishRefresh();
                slidingLayout2.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") ==200) {
                        JiaJiaoBean bean = new Gson().fromJson(response, JiaJiaoBean.class);
                        // As for teachers, an empty or missing data array appends nothing.
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            xsList.addAll(bean.getData());
                            adapter2.notifyDataSetChanged();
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
     * Each status tap sends one request, and the id is added to the path. The int id in the
     * callback below is the request id passed to the callback, not the item id it shadows.
     */
    private void setLSSX(boolean listed, String id) {
        // True means the item is currently listed and should be taken down.
        String url ="";
        if (listed){
            url = "https://api.tutor-app.example/api/v1/familyteach/outbyteach/"+id;
        }else {
            url = "https://api.tutor-app.example/api/v1/familyteach/putbyteach/"+id;
        }
        // This request sends no page parameters, only the token header, and neither refresh
        // spinner is touched.
        OkHttpUtils.get().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the whole teacher tab is reloaded from page 1 instead of updating
                    // one row. This way every row's status comes from the server, and pages
                    // already loaded are dropped. For example, after three load-more pages, only
                    // page 1 is shown again.
                    if (jsonObject.optInt("result_code") ==200) {
                        lsList.clear();
                        adapter1.notifyDataSetChanged();
                        page1 = 1;
                        getLSList();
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
     * The student version of setLSSX. It uses the student put and out endpoints and, on success,
     * reloads xsList from page 1.
     */
    private void setXSSX(boolean listed, String id) {
        // True means the item is currently listed and should be taken down.
        String url = "";
        if (listed){
            url = "https://api.tutor-app.example/api/v1/familyteach/outbystudent/"+id;
        }else {
            url = "https://api.tutor-app.example/api/v1/familyteach/putbystudent/"+id;
        }
        OkHttpUtils.get().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A successful change clears the student list and fetches page 1 again. A
                    // failure shows the server message and leaves the current rows and their
                    // status labels as they were.
                    if (jsonObject.optInt("result_code") ==200) {
                        xsList.clear();
                        adapter2.notifyDataSetChanged();
                        page2 = 1;
                        getXSList();
                    } else {
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
