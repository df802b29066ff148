/*
 * Edits the user's paid consultation setup: one main entry with a description, a topic tag and an
 * hourly price, plus any number of extra entries shown in a list. On open it loads the saved
 * entries, puts the first into the header fields and the rest into the list. Topic and price are
 * picked from bottom popups filled by fresh requests. A position of -1 means the header fields,
 * and any other value means the list row at that index. Submitting checks the header, puts it
 * first, adds only complete list rows and posts all of them as one JSON array.
 */
package com.obvalia.haowen.app.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.KTFFZXBean;
import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.InnerListView;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KTFFZXActivity extends BaseActivity{
    private KTFFZXActivity context;
    private PopWindowManager manager;
    private LinearLayout rootview;
    private InnerListView listview;
    /**
     * Holds the extra entries shown by the adapter. The header entry lives in the fields below,
     * not in this list.
     */
    private ArrayList<KTFFZXBean.DataBean> arrayList = new ArrayList<>();
    private KTFFZXAdapter adapter;

    private TextView biaoqian;
    private EditText miaoshu;
    private TextView jiage;
    /**
     * Each popup field is null while its window is closed. The dismiss listener clears it, so the
     * next open builds a new window bound to the new target position.
     */
    private PopupWindow biaoqianPop;
    private PopupWindow pricePop;
    /**
     * Topic id and price of the header entry. They are filled by initData or by the pickers, and
     * submit requires both.
     */
    private String biaoqianID;
    private String prices;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktffzx);
        context = this;
        manager = new PopWindowManager();
        initView();
        initData();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        listview = findViewById(R.id.listview);
        findViewById(R.id.add).setOnClickListener(v -> {
            // Adds a blank entry as a new row. Rows still blank or only partly filled are left out
            // on submit.
            arrayList.add(new KTFFZXBean.DataBean());
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.go).setOnClickListener(v -> {
            submit();
        });
        // The adapter is given arrayList, so changes to it show after notifyDataSetChanged.
        adapter = new KTFFZXAdapter(context,arrayList,rootview);
        listview.setAdapter(adapter);

        biaoqian = findViewById(R.id.biaoqian);
        biaoqian.setOnClickListener(v -> {
            // -1 targets the header tag instead of a list row.
            getHuaTi(-1);
        });
        miaoshu = findViewById(R.id.miaoshu);
        jiage = findViewById(R.id.jiage);
        jiage.setOnClickListener(v -> {
            getprice(-1);
        });

        adapter.setOnItemClickLisener(new KTFFZXAdapter.OnItemClickLisener() {
            @Override
            public void onMiaoSu(int position,String miaoshu) {
                // Only the model changes here and the list is not refreshed, so the row being
                // typed in is not rebound.
                KTFFZXBean.DataBean dataBean = arrayList.get(position);
                dataBean.setDescribe(miaoshu);
                arrayList.set(position,dataBean);
            }

            @Override
            public void onHuaTi(int position) {
                getHuaTi(position);
            }

            @Override
            public void onJiage(int position) {
                getprice(position);
            }
        });
    }

    private void initData() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.service.example/api/v1/user/getpaidconsultation")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // The reply is read twice: JSONObject checks the code, and Gson
                                // maps the whole reply to beans.
                                KTFFZXBean ktffzxBean = new Gson().fromJson(response,KTFFZXBean.class);
                                // Only index 0 feeds the header fields. Each field is set only
                                // when its server value is non-empty, so a missing value keeps the
                                // layout's default.
                                if (ktffzxBean.getData() != null && ktffzxBean.getData().size()>=1) {
                                    //经验
                                    if (!TextUtils.isEmpty(ktffzxBean.getData().get(0).getDescribe())) {
                                        miaoshu.setText(ktffzxBean.getData().get(0).getDescribe());
                                    }
                                    //话题标签
                                    if (!TextUtils.isEmpty(ktffzxBean.getData().get(0).getTopic_name())) {
                                        biaoqian.setText(ktffzxBean.getData().get(0).getTopic_name());
                                        // topic_id is stored only together with a non-empty topic
                                        // name. A missing name leaves biaoqianID null, and submit
                                        // then asks for a tag.
                                        biaoqianID = ktffzxBean.getData().get(0).getTopic_id();
                                    }
                                    //价格
                                    if (!TextUtils.isEmpty(ktffzxBean.getData().get(0).getPrice())) {
                                        // The label gets "/h" appended while prices keeps the bare
                                        // server value, so "50" shows as "50/h".
                                        jiage.setText(ktffzxBean.getData().get(0).getPrice()+"/h");
                                        prices = ktffzxBean.getData().get(0).getPrice();
                                    }
                                    //经历
                                    arrayList.addAll(ktffzxBean.getData().subList(1,ktffzxBean.getData().size()));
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


    private void submit() {
        //经验
        String miaoshustr = miaoshu.getText().toString().trim();
        // The checks run in order (description, tag, price) and stop at the first failure with a
        // toast.
        if (TextUtils.isEmpty(miaoshustr)) {
            Toast.makeText(this, "经历（经验/教训）：描述：", Toast.LENGTH_SHORT).show();
            return;
        }
        //话题标签
        if (biaoqianID == null || biaoqianID.length() < 1) {
            Toast.makeText(this, "请选择话题标签", Toast.LENGTH_SHORT).show();
            return;
        }
        //价格
        if (prices == null || prices.length() < 1) {
            Toast.makeText(this, "请选择价格", Toast.LENGTH_SHORT).show();
            return;
        }
        KTFFZXBean.DataBean dataBean = new KTFFZXBean.DataBean();
        dataBean.setDescribe(miaoshustr);
        dataBean.setPrice(prices);
        dataBean.setTopic_id(biaoqianID);
        dataBean.setTopic_name(biaoqian.getText().toString());

        // This local list is separate from the field this.arrayList. It puts the header entry at
        // index 0, the same order initData reads on load.
        ArrayList<KTFFZXBean.DataBean> arrayList = new ArrayList<>();
        arrayList.add(dataBean);
        if (this.arrayList != null && this.arrayList.size()>=1) {
            for (int i = 0;i<this.arrayList.size();i++){
                KTFFZXBean.DataBean dataBean1 = this.arrayList.get(i);
                // A row is sent only when description, price, topic id and topic name are all
                // non-empty. Other rows are dropped without a message; for example, a row with a
                // tag but no price is left out.
                if (!TextUtils.isEmpty(dataBean1.getDescribe()) && !TextUtils.isEmpty(dataBean1.getPrice()) &&  !TextUtils.isEmpty(dataBean1.getTopic_id())  &&  !TextUtils.isEmpty(dataBean1.getTopic_name()) ) {
                    arrayList.add(dataBean1);
                }
            }
        }
        Gson gson = new Gson();
        // The whole array goes as one JSON string in the single form parameter consultats.
        upData(gson.toJson(arrayList));
    }

    private void upData(String json) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.post().url("https://api.service.example/api/v1/user/openpaidconsultation")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("consultats",json)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // Success closes the screen. Any other result shows the server's
                                // message and keeps the edits on screen.
                                finish();
                            } else {
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getHuaTi(final int position) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.service.example/api/v1/home/gettopics/1")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                XueLiBean xueLiBean = new Gson().fromJson(response,XueLiBean.class);
                                if (xueLiBean.getData() != null && xueLiBean.getData().size()>=1) {
                                    // A one-element array lets the lambdas below update the picked
                                    // topic. It stays null until the picker reports a scrolled
                                    // view that carries a bean.
                                    final XueLiBean.DataBean[] selectedTopic = new XueLiBean.DataBean[1];
                                    // A new window is built only when none is open; an open window
                                    // keeps the position and selection holder it was built with.
                                    if (biaoqianPop == null) {
                                        biaoqianPop = manager.createSelectWindow(context, 5, xueLiBean.getData(), v -> {
                                            biaoqianPop.dismiss();
                                        }, v -> {
                                            biaoqianPop.dismiss();
                                            // -1 writes the header tag and id. Any other value
                                            // stores the topic in the row at position and
                                            // refreshes the list.
                                            if (position == -1) {
                                                biaoqian.setText(selectedTopic[0].getTopic_name());
                                                biaoqianID = selectedTopic[0].getId();
                                            }else {
                                                KTFFZXBean.DataBean dataBean = arrayList.get(position);
                                                dataBean.setTopic_id(selectedTopic[0].getId());
                                                dataBean.setTopic_name(selectedTopic[0].getTopic_name());
                                                arrayList.set(position,  dataBean);
                                                adapter.notifyDataSetChanged();
                                            }

                                        }, new ScrollPickerAdapter.OnScrollListener() {
                                            @Override
                                            public void onScrolled(View view) {
                                                // Picker views carry their topic bean as the view
                                                // tag. A view without one leaves the last selection
                                                // in place.
                                                XueLiBean.DataBean bean = (XueLiBean.DataBean) view.getTag();
                                                if (bean != null) {
                                                    selectedTopic[0] = bean;
                                                }
                                            }
                                        });
                                    }
                                    biaoqianPop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                    // Dims the activity behind the popup to 0.4 alpha; the dismiss
                                    // listener restores full opacity.
                                    PopWindowManager.backgroundAlpha(context, 0.4f);
                                    biaoqianPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            // Clearing the field makes the next tap build a fresh
                                            // window with its own position.
                                            biaoqianPop = null;
                                            PopWindowManager.backgroundAlpha(context, 1f);
                                        }
                                    });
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

    private void getprice(final int position) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get().url("https://api.service.example/api/v1/home/getprices")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // The options come from data.price01. A missing key throws
                                // JSONException, which is only logged, and no picker opens.
                                JSONArray price01 = jsonObject.getJSONObject("data").getJSONArray("price01");
                                ArrayList<String> list = new ArrayList<>();
                                for (int i = 0;i<price01.length();i++){
                                    // Each option gets "/h" appended, and the chosen string is
                                    // stored as it is, e.g. "50/h".
                                    list.add(price01.getString(i)+"/h");
                                }
                                // Holds the picked option for the confirm lambda. It is set from
                                // the tag of the last scrolled view.
                                final String[] selected = new String[1];
                                if (pricePop == null) {
                                    pricePop = manager.createPriceWindow(context, list,0, v -> {
                                        pricePop.dismiss();
                                    }, v -> {
                                        pricePop.dismiss();
                                        // Same target rule as the topic picker: -1 fills the
                                        // header label and prices, and any other value fills that
                                        // list row.
                                        if (position == -1) {
                                            jiage.setText(selected[0]);
                                            prices = selected[0];
                                        }else {
                                            KTFFZXBean.DataBean dataBean = arrayList.get(position);
                                            dataBean.setPrice(selected[0]);
                                            arrayList.set(position,dataBean);
                                            adapter.notifyDataSetChanged();
                                        }

                                    },new ScrollPickerAdapter.OnScrollListener() {
                                        @Override
                                        public void onScrolled(View view) {
                                            String tag = (String) view.getTag();
                                            if (tag != null) {
                                                selected[0] = tag;
                                            }
                                        }
                                    });
                                }
                                pricePop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                PopWindowManager.backgroundAlpha(context, 0.4f);
                                pricePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // Same reset as the topic popup, so the next tap builds a
                                        // window for the new target.
                                        pricePop = null;
                                        PopWindowManager.backgroundAlpha(context, 1f);
                                    }
                                });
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
