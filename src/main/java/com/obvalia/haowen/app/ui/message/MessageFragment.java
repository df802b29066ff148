/*
 * Shows a two-tab message screen: the first tab (通知, notifications) lists three summary rows built
 * from an unread-count request, and the second (私信, private messages) lists the conversations held
 * by JMessageClient. onResume reloads both tabs, and the refresh and load-more gestures on each
 * tab call the same loaders. Tapping a notification row opens MessageActivity with the row index.
 * Tapping a conversation first asks the server whether a consultation with that user is in
 * progress, and may post a start request through setSart before opening ChatActivity. mList is
 * shared with adapter1 and changed in place, while initData replaces mDatas and builds a new
 * adapter2 over it, which setTop then edits.
 */
package com.obvalia.haowen.app.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.base.ViewPagerViewAdapter;
import com.obvalia.haowen.app.entitys.GetMessageBean;
import com.obvalia.haowen.app.entitys.Message2Bean;
import com.obvalia.haowen.app.entitys.MessageBean;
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

public class MessageFragment extends BaseFragment {
    private ViewPager viewpager;
    private MagicIndicator tablayout;
    /**
     * Rows read by adapter1. On success getMessageList clears it and refills it with exactly three
     * rows in a fixed order: system, bar, consult.
     */
    private List<MessageBean.DataBean> mList = new ArrayList<>();
    private List<MessageBean.DataBean> CList = new ArrayList<>();
    private SmartRefreshLayout slidingLayout;
    private SmartRefreshLayout slidingLayout2;
    private MessageAdapter adapter1;
    private MessageAdapter2 adapter2;
    private ListView listview2;
    /**
     * page1 goes back to 1 on refresh and rises by one on load-more. It only changes the page
     * query parameter of getMessageList.
     */
    private int page1 = 1, page2 = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tablayout = view.findViewById(R.id.tablayout);
        viewpager = view.findViewById(R.id.viewpager);
        List<String> mDataList = new ArrayList<>();
        mDataList.add("通知");
        mDataList.add("私信");

        ArrayList<View> pages = new ArrayList<>();
        // Both pages inflate the same include_listview layout, so each page finds its own
        // slidingLayout and listview by the same ids inside its own view.
        View noticePage = LayoutInflater.from(getActivity()).inflate(R.layout.include_listview, null);
        slidingLayout = noticePage.findViewById(R.id.slidingLayout);
        slidingLayout.setEnableLoadMore(true);
        slidingLayout.setEnableRefresh(true);

        ListView listview = noticePage.findViewById(R.id.listview);
        adapter1 = new MessageAdapter(getActivity(), mList, 1);
        listview.setAdapter(adapter1);
        View chatPage = LayoutInflater.from(getActivity()).inflate(R.layout.include_listview, null);
        slidingLayout2 = chatPage.findViewById(R.id.slidingLayout);
        slidingLayout2.setEnableLoadMore(true);
        slidingLayout2.setEnableRefresh(true);
        listview2 = chatPage.findViewById(R.id.listview);

        pages.add(noticePage);
        pages.add(chatPage);
        ViewPagerViewAdapter pagerAdapter = new ViewPagerViewAdapter(pages);
        viewpager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps both pages held by the ViewPager instead of
        // destroying the one that is off screen.
        viewpager.setOffscreenPageLimit(pages.size());
        tablayout.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the two titles across the indicator's width.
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
                // 设置点击事件
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 15dp width set below instead of
                // matching each title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // 设置宽度
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setLineWidth(UIUtil.dip2px(context, 15));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // 设置颜色
                indicator.setColors(Color.parseColor("#0073EE"));
                return indicator;
            }


        });
        tablayout.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection to the indicator, so a swipe moves the
        // line and changes the title colours.
        ViewPagerHelper.bind(tablayout, viewpager);

        slidingLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // getMessageList also clears mList when it starts, so the list is empty even
                // before page1 is reset.
                mList.clear();
                page1 = 1;
                getMessageList();
            }
        });
        slidingLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // getMessageList clears mList before each request, so load-more replaces the three
                // rows with those from the next page's response instead of adding to them.
                page1 = page1 + 1;
                getMessageList();
            }
        });
        slidingLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Conversations come from the local JMessage client and are not paged, so refresh
                // and load-more both reload the whole list.
                initData();
            }
        });
        slidingLayout2.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                initData();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the order in which getMessageList adds rows: 0 is system, 1
                // is bar, 2 is consult.
                startActivity(new Intent(getActivity(), MessageActivity.class).putExtra("id", position));
            }
        });

        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mDatas is the list adapter2 was built over, so the clicked position indexes the
                // same conversation.
                getChatContent(mDatas.get(position).getTargetId());
            }
        });

    }

    /**
     * Looks up the consultation record between the stored user and uid, then opens ChatActivity in
     * one of three ways. If the first record has status 1 and its by_uid equals the stored UID, it
     * goes through setSart. If the status is 1 with another by_uid, it opens the chat directly. If
     * the status is not 1 or there is no record, it shows a toast and opens a read-only chat with
     * boo set to false.
     */
    private void getChatContent(String uid) {
        OkHttpUtils.get().url("https://api.consult-app.example/api/v1/chat/content")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("user_id", SharedPreferencesUtil.getSPString(getContext(), SV.UID))
                .addParams("by_uid", uid.replace("IHW", ""))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when result_code is missing, so such a response takes the
                    // toast branch, where optString shows an empty message.
                    if (jsonObject.optInt("result_code") == 200) {
                        GetMessageBean getMessageBean = new Gson().fromJson(response, GetMessageBean.class);
                        if (getMessageBean.getData() != null && getMessageBean.getData().size() >= 1) {
                            // A null first record ends here with no toast and no screen opened.
                            if (getMessageBean.getData().get(0) != null) {
                                if (getMessageBean.getData().get(0).getStatus() == 1) {
                                    if (getMessageBean.getData().get(0).getBy_uid().equals(SharedPreferencesUtil.getSPString(getContext(), SV.UID)) || SharedPreferencesUtil.getSPString(getContext(), SV.UID).equals(getMessageBean.getData().get(0).getBy_uid())) {
                                        setSart(uid, getMessageBean.getData().get(0).getType(), getMessageBean.getData().get(0).getOrder_no());
                                    } else {
                                        startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("id", uid));
                                    }
                                } else {
                                    // The toast reads "You have no consultation in progress; you
                                    // can only view the chat history."
                                    ToastUtil.showShortToast(getContext(), "您没有进行中的咨询，仅能查看聊天记录");
                                    startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("boo", false).putExtra("id", uid));
                                }
                            }
                        } else {
                            ToastUtil.showShortToast(getContext(), "您没有进行中的咨询，仅能查看聊天记录");
                            startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("boo", false).putExtra("id", uid));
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
     * Chooses the start endpoint and notice text from type: 1 means topic consultation, and any
     * other value means family tutoring. It then posts to that endpoint with order_no in the path.
     * The initial url and notice equal the type 1 values and are always overwritten by one of the
     * two branches.
     */
    private void setSart(String uid, int type, String order_no) {
        String url = "https://api.consult-app.example/api/v1/consult/start/" + order_no;
        String notice = "本次话题咨询服务已开始";
        if (type == 1) {
            url = "https://api.consult-app.example/api/v1/consult/start/" + order_no;
            notice = "本次话题咨询服务已开始";
        } else {
            url = "https://api.consult-app.example/api/v1/familyteach/start/" + order_no;
            notice = "本次家教咨询服务已开始";
        }
        // notice is reassigned above, so it is not effectively final. This copy is what the
        // anonymous callback is allowed to capture.
        String finalNotice = notice;
        OkHttpUtils.post().url(url)
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {

                                // getJSONObject and getString throw JSONException when data or
                                // status is missing. The catch below only prints it, so no screen
                                // opens.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String status = data.getString("status");
                                // Both branches open ChatActivity with isbfw, type, order_no and
                                // uid. The start notice is added as content only when status is
                                // not "0".
                                if (status.equals("0")) {
                                    startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("isbfw", true).putExtra("type", type).putExtra("order_no", order_no).putExtra("id", uid));
                                } else {
                                    startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("isbfw", true).putExtra("content", finalNotice).putExtra("type", type).putExtra("order_no", order_no).putExtra("id", uid));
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
     * Empties the notice list and redraws it before the request, then builds one row each for
     * system, bar and consult messages from the getunreadcount response. Each row carries its
     * unread count. With a latest message, the row shows that message's text and time; without
     * one, it shows a fixed placeholder and an empty time. Rows are appended only for result_code
     * 200 with non-null data.
     */
    private void getMessageList() {
        mList.clear();
        adapter1.notifyDataSetChanged();
        OkHttpUtils.get()
                .url("https://api.consult-app.example/api/v1/message/getunreadcount")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))
                .addParams("page", "" + page1)
                .addParams("per_page", "10")
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        // Both indicators are finished before parsing, so a response that fails to
                        // parse still ends the refresh or load-more animation.
                        slidingLayout.finishRefresh();
                        slidingLayout.finishLoadMore();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                Message2Bean messageBean = new Gson().fromJson(response, Message2Bean.class);
                                if (messageBean.getData() != null) {
                                    MessageBean.DataBean systemRow = new MessageBean.DataBean();
                                    // The system row takes its text from getTitle and its time
                                    // from getSend_time. The bar and consult rows below use
                                    // getExplain and getCreate_time instead.
                                    if (messageBean.getData().getSystem_msg().getNew_msg() != null) {
                                        systemRow.setNumber(messageBean.getData().getSystem_msg().getUnread_count());
                                        systemRow.setContent(messageBean.getData().getSystem_msg().getNew_msg().getTitle());
                                        systemRow.setSend_time(messageBean.getData().getSystem_msg().getNew_msg().getSend_time());
                                        systemRow.setTitle("系统通知");
                                        mList.add(systemRow);
                                    } else {
                                        systemRow.setNumber(messageBean.getData().getSystem_msg().getUnread_count());
                                        systemRow.setContent("系统推送消息");
                                        systemRow.setSend_time("");
                                        systemRow.setTitle("系统通知");
                                        mList.add(systemRow);
                                    }

                                    MessageBean.DataBean barRow = new MessageBean.DataBean();
                                    if (messageBean.getData().getBar_msg().getNew_msg() != null) {
                                        barRow.setNumber(messageBean.getData().getBar_msg().getUnread_count());
                                        barRow.setContent(messageBean.getData().getBar_msg().getNew_msg().getExplain());
                                        barRow.setSend_time(messageBean.getData().getBar_msg().getNew_msg().getCreate_time());
                                        barRow.setTitle("发帖评论信息提醒");
                                        mList.add(barRow);
                                    } else {
                                        barRow.setNumber(messageBean.getData().getBar_msg().getUnread_count());
                                        barRow.setContent("消息提醒");
                                        barRow.setSend_time("");
                                        barRow.setTitle("发帖评论信息提醒");
                                        mList.add(barRow);
                                    }

                                    MessageBean.DataBean consultRow = new MessageBean.DataBean();
                                    if (messageBean.getData().getConsult_msg().getNew_msg() != null) {
                                        consultRow.setNumber(messageBean.getData().getConsult_msg().getUnread_count());
                                        consultRow.setContent(messageBean.getData().getConsult_msg().getNew_msg().getExplain());
                                        consultRow.setSend_time(messageBean.getData().getConsult_msg().getNew_msg().getCreate_time());
                                        consultRow.setTitle("付费咨询");
                                        mList.add(consultRow);
                                    } else {
                                        consultRow.setNumber(messageBean.getData().getConsult_msg().getUnread_count());
                                        consultRow.setContent("消息提醒");
                                        consultRow.setSend_time("");
                                        consultRow.setTitle("付费咨询");
                                        mList.add(consultRow);
                                    }

                                    // A single redraw after all three rows are added, so the list
                                    // never shows a partial set from this response.
                                    adapter1.notifyDataSetChanged();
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
     * Without a stored token, the conversation list is hidden and not loaded. With a token, mDatas
     * is replaced by the client's conversation list and a new adapter2 is built over it. A null
     * list keeps the previous mDatas and adapter.
     */
    private void initData() {
        if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
            listview2.setVisibility(View.GONE);
        } else {
            listview2.setVisibility(View.VISIBLE);
            mDatas = JMessageClient.getConversationList();
            if (mDatas != null) {
                adapter2 = new MessageAdapter2(getActivity(), mDatas, 2);
                listview2.setAdapter(adapter2);
            }
            slidingLayout2.finishRefresh();
            slidingLayout2.finishLoadMore();
        }
    }

    private List<Conversation> mDatas = new ArrayList<>();
    private List<Conversation> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with JMessageClient so message events are delivered to its
        // onEvent method. Registration happens before any view exists.
        JMessageClient.registerEventReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes both tabs each time the fragment returns to the foreground,
        // including its first display.
        initData();
        getMessageList();
    }

    public void onEvent(MessageEvent event) {
        event.getMessage();
    }

    /**
     * Places conversation in mDatas by the creation time of its latest message, then redraws
     * adapter2. If a conversation with the same id is already present, it is either left where it
     * is (non-empty extra) or removed and reinserted. Placement scans from the end of the list
     * toward the front. For example, with latest times [300, 200, 100] and a new time of 250: i=3
     * gives next=2, i=2 gives next=1, and at i=1, 250 is not newer than 300, so next=1 and the
     * loop breaks, giving [300, 250, 200, 100].
     */
    public void setTop(Conversation conversation) {
        for (Conversation existing : mDatas) {
            if (conversation.getId().equals(existing.getId())) {
                // A conversation with a non-empty extra keeps its current position; only the list
                // is redrawn.
                if (!TextUtils.isEmpty(conversation.getExtra())) {
                    adapter2.notifyDataSetChanged();
                    return;
                } else {
                    // Every path after this removal ends in return, so the for-each loop never
                    // advances over the changed list.
                    mDatas.remove(existing);
                    int next = 0;
                    for (int i = mDatas.size(); i > 0; i--) {
                        if (conversation.getLatestMessage() != null) {
                            if (mDatas.get(i - 1).getLatestMessage() != null) {
                                if (conversation.getLatestMessage().getCreateTime() > mDatas.get(i - 1).getLatestMessage().getCreateTime()) {
                                    next = i - 1;
                                } else {
                                    next = i;
                                    break;
                                }
                            } else {
                                // An item with no latest message does not stop the scan, so the
                                // conversation can move ahead of it.
                                next = i;
                            }
                        } else {
                            // When the conversation has no latest message, next is set to i on
                            // every pass and ends at 1, placing it second. An empty list skips the
                            // loop and leaves next at 0.
                            next = i;
                        }
                    }
                    mDatas.add(next, conversation);
                    adapter2.notifyDataSetChanged();
                    return;
                }
            }
        }
        // The same placement applies to a conversation not yet in mDatas. An empty list simply
        // takes it at index 0.
        int next = 0;
        if (mDatas.size() != 0) {
            for (int i = mDatas.size(); i > 0; i--) {
                if (conversation.getLatestMessage() != null) {
                    if (mDatas.get(i - 1).getLatestMessage() != null) {
                        if (conversation.getLatestMessage().getCreateTime() > mDatas.get(i - 1).getLatestMessage().getCreateTime()) {
                            next = i - 1;
                        } else {
                            next = i;
                            break;
                        }
                    } else {
                        next = i;
                    }
                } else {
                    next = i;
                }
            }
            mDatas.add(next, conversation);
        } else {
            mDatas.add(conversation);
        }
        adapter2.notifyDataSetChanged();
    }
}
