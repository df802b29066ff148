/*
 * Shows the topic list from the server as a four-column grid. Tapping a cell posts a MessageEvent
 * carrying the laiyuan tag and the tapped position, then closes the screen. onCreate reads the
 * tag, builds the grid through initView, sets the title from the tag and calls getTitler.
 * getTitler's callback appends the topics to the list shared with TieZiClassAdapter.
 */
package com.obvalia.haowen.app.ui.jingyan;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TieZiClassActivity extends BaseActivity {


    private TieZiClassActivity context;
    private TextView titler;
    private ImageView back;
    private GridView gridview;
    private TieZiClassAdapter adapter;
    private String laiyuan = "jingyan";
    /**
     * Rows shown by the grid. TieZiClassAdapter holds this same list, so getTitler's append
     * followed by notifyDataSetChanged updates the grid.
     */
    private ArrayList<XueLiBean.DataBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_class);
        context = this;
        // The intent extra, when present, replaces the default. It decides the title and is also
        // the tag carried in the posted event.
        if (getIntent().getStringExtra("laiyuan") != null) laiyuan = getIntent().getStringExtra("laiyuan");
        initView();
        // Any tag other than "jingyan" gets the second title.
        if (laiyuan.equals("jingyan"))
            titler.setText("我的话题");
        else titler.setText("商品分类");
        getTitler();
    }

    private void initView() {
        titler = findViewById(R.id.titler);
        findViewById(R.id.back).setOnClickListener(view -> finish());
        gridview = findViewById(R.id.gridview);
        gridview.setNumColumns(4);
        adapter = new TieZiClassAdapter(context, list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The event carries the laiyuan tag and the grid position i rather than the topic
                // row itself. The screen finishes right after posting.
                EventBus.getDefault().post(new MessageEvent(laiyuan, i));
                finish();
            }
        });
    }


    private void getTitler() {
        OkHttpUtils.get()
                .url("https://api.forum-server.example/api/v1/home/gettopics/1")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Topics are appended only on result_code 200 with non-empty data. Other codes
                    // show the server message, and a non-JSON body is only logged.
                    if (jsonObject.optInt("result_code") == 200) {
                        XueLiBean xueLiBean = new Gson().fromJson(response, XueLiBean.class);
                        if (xueLiBean.getData() != null && xueLiBean.getData().size() >= 1) {
                            list.addAll(xueLiBean.getData());
                            adapter.notifyDataSetChanged();
                        }
                    } else
                        ToastUtil.showShortToast(context, jsonObject.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
