/*
 * Edits the user's job records: the first record sits in three header fields (name, hangye,
 * zhiwei), and any further records are listed through ZhiYeRZAdapter. initData loads the records,
 * row callbacks write edits straight into arrayList, and getHY fetches industry names each time a
 * picker opens for the header or for a row. submit validates the header and joins it with the
 * complete list rows into one JSON array, header first. upData then posts that array and closes
 * the screen on success. The header-first order matches how initData splits the loaded data.
 */
package com.obvalia.haowen.app.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.Professions;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiYeActivity extends BaseActivity {
    /**
     * Same object as this, kept so lambdas and callbacks can pass the activity as a Context.
     */
    private ZhiYeActivity context;
    /**
     * Non-null only while the industry picker is built or shown; the dismiss listener in getHY
     * resets it.
     */
    private PopupWindow sfWindow;
    private TextView hangye;
    private RelativeLayout add;
    /**
     * Holds the records after the first, which lives in the header fields instead. The adapter
     * reads this same list, so each change needs notifyDataSetChanged before it appears on screen.
     */
    private ArrayList<Professions.DataBean> arrayList = new ArrayList<>();
    private ZhiYeRZAdapter adapter;
    private EditText zhiwei, name;
    private ListView listview;
    private LinearLayout rootview;
    private PopWindowManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiye);
        context = this;
        manager = new PopWindowManager();
        initView();
        initData();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        findViewById(R.id.back).setOnClickListener(view -> {
            // Leaves without sending anything; only the go button submits.
            finish();
        });

        findViewById(R.id.go).setOnClickListener(view -> {
            submit();
        });

        hangye = findViewById(R.id.hangye);

        hangye.setOnClickListener(view -> {
            getHY(-1);
        });
        name = findViewById(R.id.name);
        zhiwei = findViewById(R.id.zhiwei);
        listview = findViewById(R.id.listview);

        add = findViewById(R.id.add);


        adapter = new ZhiYeRZAdapter(context, arrayList, rootview);
        listview.setAdapter(adapter);

        // Row callbacks edit arrayList in place, since the adapter only reports events.
        adapter.setOnXueLiClickListener(new ZhiYeRZAdapter.OnItemClickListener() {
            @Override
            public void onXLClick(int position) {
                getHY(position);
            }

            @Override
            public void onXLDClick(int position) {
                // Removal shifts every later record down by one; notifyDataSetChanged redraws the
                // list from the shortened data.
                arrayList.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEditClick(int position, int type, String text) {
                Professions.DataBean dataBean = arrayList.get(position);

                // Type 1 writes the company; any other type code writes the job.
                if (type == 1) {
                    dataBean.setCompany(text);
                } else {
                    dataBean.setJob(text);
                }

                arrayList.set(position, dataBean);
            }
        });


        add.setOnClickListener(view -> {
            // Adds a blank record, which submit leaves out until its industry, company and job are
            // all filled.
            Professions.DataBean dataBean = new Professions.DataBean();
            arrayList.add(dataBean);
            adapter.notifyDataSetChanged();
        });
    }

    private void initData() {
        ProgressDialogs.showProgressDialog(context);


        // The token stored in shared preferences goes in the token header, as in every request in
        // this class.
        OkHttpUtils.get()
                .url("https://api.app.example/api/v1/user/getuserjod")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A result_code other than 200 shows the server's message; a body that
                            // is not JSON is only logged.
                            if (jsonObject.optInt("result_code") == 200) {
                                Professions professions = new Gson().fromJson(response, Professions.class);


                                // Null or empty data leaves both the header fields and the list
                                // untouched.
                                if (professions.getData() == null || professions.getData().size() < 1) {
                                    return;
                                }


                                // Record 0 fills the header fields, each only when non-empty, so
                                // an empty value leaves the field's current text in place.
                                if (!TextUtils.isEmpty(professions.getData().get(0).getCompany())) {
                                    name.setText(professions.getData().get(0).getCompany());
                                }
                                if (!TextUtils.isEmpty(professions.getData().get(0).getIndustry())) {
                                    hangye.setText(professions.getData().get(0).getIndustry());
                                }
                                if (!TextUtils.isEmpty(professions.getData().get(0).getJob())) {
                                    zhiwei.setText(professions.getData().get(0).getJob());
                                }


                                // Records from index 1 on go into the list. Example: three records
                                // put record 0 in the header and records 1 and 2 in the list,
                                // while a single record adds nothing, since subList(1, 1) is
                                // empty.
                                arrayList.addAll(professions.getData().subList(1, professions.getData().size()));

                                adapter.notifyDataSetChanged();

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


        Professions.DataBean dataBean = new Professions.DataBean();

        // Checks run in the order company, job, industry; the first failure shows a toast and
        // stops.
        String company = name.getText().toString().trim();

        if (TextUtils.isEmpty(company)) {
            ToastUtil.showShortToast(context, "请填写公司名称");
            return;
        }


        String job = zhiwei.getText().toString().trim();
        if (TextUtils.isEmpty(job)) {
            ToastUtil.showShortToast(context, "请填写职位");
            return;
        }
        // The industry counts as not chosen while hangye's text still contains 请选择.
        if (hangye.getText().toString() == null || hangye.getText().toString().contains("请选择")) {
            ToastUtil.showShortToast(context, "请选择你的行业");
            return;
        }

        dataBean.setIndustry(hangye.getText().toString());
        dataBean.setCompany(company);
        dataBean.setJob(job);

        // The header record goes first so that initData reads it back into the header fields on
        // the next load.
        ArrayList<Professions.DataBean> addArrayList = new ArrayList<>();
        addArrayList.add(dataBean);


        if (arrayList != null && arrayList.size() >= 1) {
            for (int i = 0; i < arrayList.size(); i++) {
                Professions.DataBean dataBean1 = arrayList.get(i);
                // List rows missing any of industry, company or job are skipped without a message.
                // Example: three rows, one of them with no job, give an array of three records:
                // the header plus two rows.
                if (TextUtils.isEmpty(dataBean1.getIndustry())
                        || TextUtils.isEmpty(dataBean1.getCompany())
                        || TextUtils.isEmpty(dataBean1.getJob())) {
                    continue;
                }
                addArrayList.add(dataBean1);
            }
        }


        // Gson turns the records into one JSON array string.
        upData(new Gson().toJson(addArrayList));

    }


    private void upData(String json) {
        ProgressDialogs.showProgressDialog(context);

        // The array is sent as the single form parameter jobs.
        OkHttpUtils.post()
                .url("https://api.app.example/api/v1/user/updateuserjod")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("jobs", json)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success closes the screen; any other result_code keeps it open and
                            // shows the server's message.
                            if (jsonObject.optInt("result_code") == 200) {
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


    /**
     * 获取行业
     */
    private void getHY(int index) {
        // index is -1 for the header field, or else a list index. The industry names are fetched
        // again each time the picker opens.
        ProgressDialogs.showProgressDialog(this);


        OkHttpUtils.get()
                .url("https://api.app.example/api/v1/home/getindustrys")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("result_code") == 200) {
                                // A one-element array, because the lambdas below cannot reassign a
                                // captured local; onScrolled stores the latest industry here and
                                // confirm reads it.
                                final String[] hy = new String[1];
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                // This local list shadows the field, which is why the confirm
                                // handler names ZhiYeActivity.this.arrayList.
                                final ArrayList<String> arrayList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    arrayList.add(jsonArray.getString(i));
                                }
                                // The dismiss listener resets sfWindow to null, so each opening
                                // builds a new window whose confirm handler captures this call's
                                // index.
                                if (sfWindow == null) {
                                    sfWindow = manager.createPriceWindow(context,
                                            arrayList,
                                            3,

                                            v -> {
                                                // Cancel only dismisses; nothing is written.
                                                sfWindow.dismiss();

                                            },
                                            v -> {
                                                // Confirm writes the scrolled-to value to the header
                                                // when index is -1, otherwise to list entry index.
                                                sfWindow.dismiss();
                                                if (index == -1) {
                                                    hangye.setText(hy[0]);
                                                } else {
                                                    Professions.DataBean dataBean = ZhiYeActivity.this.arrayList.get(index);
                                                    dataBean.setIndustry(hy[0]);
                                                    ZhiYeActivity.this.arrayList.set(index, dataBean);
                                                    adapter.notifyDataSetChanged();

                                                }


                                            },
                                            new ScrollPickerAdapter.OnScrollListener() {
                                                @Override
                                                public void onScrolled(View currentItemView) {
                                                    // Each item view's tag holds its industry string; a
                                                    // null tag leaves the previous value in hy[0].
                                                    String industry = (String) currentItemView.getTag();
                                                    if (industry != null) {
                                                        hy[0] = industry;
                                                    }
                                                }
                                            }
                                    );
                                }

                                // The picker is anchored at the bottom of rootview, and the rest
                                // of the screen is dimmed to 0.4 alpha.
                                sfWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                                PopWindowManager.backgroundAlpha(context, 0.4f);
                                sfWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        sfWindow = null;
                                        // Undoes the 0.4 dimming applied when the window was
                                        // shown.
                                        PopWindowManager.backgroundAlpha(context, 1f);
                                    }
                                });
                            } else {
                                // A failed fetch shows the server's message and opens no picker.
                                ToastUtil.showShortToast(context, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }


}
