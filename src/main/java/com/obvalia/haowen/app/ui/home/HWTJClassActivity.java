/*
 * Loads a list of topic names once from the gettopics/3 endpoint and shows them in a four-column
 * grid. A tap posts the tapped index on the default EventBus as a "hwtj" event and closes the
 * screen. The names fill the list field that the grid adapter also holds.
 */
package com.obvalia.haowen.app.ui.home;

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
import com.obvalia.haowen.app.entitys.TobBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HWTJClassActivity extends BaseActivity {

    private HWTJClassActivity context;
    private GridView gridview;
    private HWTJClassAdapter adapter;
    private ArrayList<String> list = new ArrayList<>();
    private ImageView back;
    private TextView titler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tiezi_class);
        context = this;
        initView();
        // Set after initView, because titler is only assigned there.
        titler.setText("好物推荐");
        getTitler();
    }

    private void initView() {
        titler = findViewById(R.id.titler);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });

        gridview = findViewById(R.id.gridview);
        gridview.setNumColumns(4);
        adapter = new HWTJClassAdapter(context, list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the index is posted, not the name. A receiver resolving it would need a
                // list in the same order as this grid.
                EventBus.getDefault().post(new MessageEvent("hwtj", position));
                // Finishes right after posting, so the screen closes on the first tap.
                finish();
            }
        });

    }

    private void getTitler() {
        OkHttpUtils.get().
                url("https://api.app-backend.example/api/v1/home/gettopics/3").
                addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).
                build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("result_code") == 200) {
                        TobBean tobBean = new Gson().fromJson(response, TobBean.class);
                        // A null or empty data array leaves the grid empty, and nothing retries
                        // the load.
                        if (tobBean.getData() != null && tobBean.getData().size() >= 1) {
                            // The list is never cleared, since getTitler runs only once from
                            // onCreate.
                            list.addAll(tobBean.getData());
                            adapter.notifyDataSetChanged();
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

}
