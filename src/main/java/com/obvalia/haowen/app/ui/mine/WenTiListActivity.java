/*
 * Lists common problems fetched from the server and opens the chosen one in WebActivity. The
 * activity and WTAdapter share one list instance. The network callback appends to it and notifies
 * the adapter, which redraws rows from that same list. A tapped row passes type 5, its id and its
 * title, so WebActivity loads that problem's page.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.CJWTBean;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WenTiListActivity extends BaseActivity {


    private WenTiListActivity context;
    private LinearLayout rootview;
    private ListView listview;
    private WTAdapter adapter;

    /**
     * This exact instance is handed to the adapter. It must be changed in place, because assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<CJWTBean.DataBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenti_list);
        context = WenTiListActivity.this;
        initView();
        initData();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        listview = findViewById(R.id.listview);
        // The adapter is attached while the list is still empty, so the list view shows no rows
        // until the response arrives.
        adapter = new WTAdapter(context, list);
        listview.setAdapter(adapter);


        listview.setOnItemClickListener((parent, view, position, id) -> {
            // The id becomes a String by concatenation because WebActivity reads it with
            // getStringExtra. If the title is empty, WebActivity ignores the id and, with type 5,
            // loads the help page.
            startActivity(new Intent(context, WebActivity.class).putExtra("type", 5).putExtra("id", "" + list.get(position).getId()).putExtra("titler", list.get(position).getTitle()));
        });
    }

    private void initData() {
        OkHttpUtils.get().url("https://api.service-host.example/api/v1/system/getproblems").addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN)).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                try {
                    JSONObject object = new JSONObject(response);
                    // The reply is parsed twice: once with JSONObject to check result_code, then
                    // with Gson into CJWTBean for the items.
                    if (object.optInt("result_code") == 200) {
                        CJWTBean bean = new Gson().fromJson(response, CJWTBean.class);

                        // Items are appended without clearing. That is enough because initData
                        // runs only once, from onCreate, and a null or empty data array adds
                        // nothing.
                        if (bean.getData() != null && bean.getData().size() >= 1) {
                            list.addAll(bean.getData());
                            adapter.notifyDataSetChanged();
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


    /**
     * Reads the list passed to it, so it shows the activity's items as they are appended.
     */
    class WTAdapter extends BaseAdapter {
        private Context context;
        private List<CJWTBean.DataBean> list;

        public WTAdapter(WenTiListActivity context, List<CJWTBean.DataBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view. The holder in the tag saves
            // repeating findViewById on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.include_textview, null);
                viewHolder.tv = convertView.findViewById(R.id.tv_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv.setText(list.get(position).getTitle());
            return convertView;
        }

    }

    /**
     * Caches the row's text view so recycled rows can be updated directly.
     */
    class ViewHolder {
        TextView tv;
    }


}
