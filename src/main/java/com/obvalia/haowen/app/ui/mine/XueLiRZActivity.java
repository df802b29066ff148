/*
 * Edits the user's list of education records and saves them as one JSON array. The first record
 * lives in the fixed fields at the top: the education label plus five text inputs. Further records
 * sit in arrayList and are shown and edited through XueLiRZAdapter, whose callbacks write back
 * into the list by position. initData loads the saved list, putting item 0 into the top fields and
 * the rest into arrayList; submit rebuilds the array with the top record first, and upData posts
 * it. getphases opens a bottom picker of levels that targets the top label for index -1 or a list
 * row otherwise.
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
import com.obvalia.haowen.app.entitys.Educations;
import com.obvalia.haowen.app.utils.PopWindowManager;
import com.obvalia.haowen.app.utils.ProgressDialogs;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class XueLiRZActivity extends BaseActivity {
    private LinearLayout rootview;
    private TextView xueli;
    private EditText school, zhuanye, xuewei, xuewei2, zhuanzhuanyei;
    private TextView xlxx;
    private RelativeLayout add;
    private ListView listview;
    /**
     * Holds only the records after the first. The adapter is built from this list, and every
     * change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<Educations.DataBean> arrayList = new ArrayList<>();
    private XueLiRZAdapter adapter;
    private PopWindowManager manager;
    private XueLiRZActivity context;
    /**
     * Non-null only while the level picker is showing; the dismiss listener resets it to null.
     */
    private PopupWindow xueliPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xueli_renzheng);
        context = this;
        manager = new PopWindowManager();
        initView();
        initData();
    }

    private void initView() {
        rootview = findViewById(R.id.rootview);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.go).setOnClickListener(v -> {
            submit();
        });
        xueli = findViewById(R.id.xueli);
        xueli.setOnClickListener(v -> {
            // -1 marks the top record rather than a list position.
            getphases(-1);
        });
        xlxx = findViewById(R.id.xlxx);
        school = findViewById(R.id.school);
        zhuanye = findViewById(R.id.zhuanye);
        xuewei = findViewById(R.id.xuewei);
        xuewei2 = findViewById(R.id.xuewei2);
        zhuanzhuanyei = findViewById(R.id.zhuanzhuanyei);
        listview = findViewById(R.id.listview);
        add = findViewById(R.id.add);
        add.setOnClickListener(v -> {
            // Appends a blank record. submit drops it again unless a level is picked for it
            // through onXLClick.
            arrayList.add(new Educations.DataBean());
            adapter.notifyDataSetChanged();
        });
        adapter = new XueLiRZAdapter(context, arrayList, rootview);
        listview.setAdapter(adapter);
        adapter.setOnXueLiClickListener(new XueLiRZAdapter.OnXueLiClickListener() {
            @Override
            public void onXLClick(int index) {
                getphases(index);
            }

            @Override
            public void onXLDClick(int index) {
                arrayList.remove(index);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onEditClick(int index, int type, String text) {
                Educations.DataBean d = arrayList.get(index);
                if (type == 1) {
                    d.setSchool(text);
                } else if (type == 2) {
                    d.setSpecialty(text);
                } else if (type == 3) {
                    d.setTerr(text);
                }else if (type == 4) {
                    d.setSpecialty02(text);
                }else if (type == 5) {
                    d.setTerr02(text);
                }
                // d is the object already stored at index and the setters above have changed it in
                // place, so this set leaves the list content the same.
                arrayList.set(index,d);
            }
        });

    }

    private void initData() {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.get()
                .url("https://api.app-server.example/api/v1/user/geteducation")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                Educations educations = new Gson().fromJson(response, Educations.class);
                                // An empty or missing data array leaves both the top fields and
                                // the list untouched.
                                if (educations.getData() != null && educations.getData().size() >= 1) {
                                    // When item 0 has no education, the top fields keep their
                                    // defaults and item 0 is shown nowhere, because only items
                                    // from 1 onward are added below.
                                    if (!TextUtils.isEmpty(educations.getData().get(0).getEducation())) {
                                        Educations.DataBean d = educations.getData().get(0);
                                        // Visibility rule, repeated in getphases: a level
                                        // containing 本科 shows all five inputs; 初中及以下 or 高中 shows
                                        // only school; any other level, such as 专科, 硕士 or 博士,
                                        // shows school and zhuanye.
                                        if (d.getEducation().contains("本科")) {
                                            xlxx.setVisibility(View.VISIBLE);
                                            school.setVisibility(View.VISIBLE);
                                            zhuanye.setVisibility(View.VISIBLE);
                                            xuewei.setVisibility(View.VISIBLE);
                                            xuewei2.setVisibility(View.VISIBLE);
                                            zhuanzhuanyei.setVisibility(View.VISIBLE);
                                        } else if (d.getEducation().contains("初中及以下") ||
                                                d.getEducation().contains("高中")) {
                                            xlxx.setVisibility(View.VISIBLE);
                                            school.setVisibility(View.VISIBLE);
                                            zhuanye.setVisibility(View.GONE);
                                            xuewei.setVisibility(View.GONE);
                                            xuewei2.setVisibility(View.GONE);
                                            zhuanzhuanyei.setVisibility(View.GONE);
                                        } else {
                                            xlxx.setVisibility(View.VISIBLE);
                                            school.setVisibility(View.VISIBLE);
                                            zhuanye.setVisibility(View.VISIBLE);
                                            xuewei.setVisibility(View.GONE);
                                            xuewei2.setVisibility(View.GONE);
                                            zhuanzhuanyei.setVisibility(View.GONE);
                                        }
                                        xueli.setText(educations.getData().get(0).getEducation());
                                        // Each saved value is copied only when non-empty, so empty
                                        // ones keep the layout's own text.
                                        if (!TextUtils.isEmpty(educations.getData().get(0).getSchool()))
                                            school.setText(educations.getData().get(0).getSchool());
                                        if (!TextUtils.isEmpty(educations.getData().get(0).getSpecialty()))
                                            zhuanye.setText(educations.getData().get(0).getSpecialty());
                                        if (!TextUtils.isEmpty(educations.getData().get(0).getTerr()))
                                            xuewei.setText(educations.getData().get(0).getTerr());
                                        if (!TextUtils.isEmpty(educations.getData().get(0).getSpecialty02()))
                                            xuewei2.setText(educations.getData().get(0).getSpecialty02());
                                        if (!TextUtils.isEmpty(educations.getData().get(0).getTerr02()))
                                            zhuanzhuanyei.setText(educations.getData().get(0).getTerr02());
                                    }
                                    // For one record, subList(1, 1) is empty and nothing is added.
                                    // For three records, items 1 and 2 are appended after whatever
                                    // arrayList already holds.
                                    arrayList.addAll(educations.getData().subList(1, educations.getData().size()));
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

    private void submit() {
        // Empty inputs leave their fields unset, so Gson leaves them out of the JSON. Visibility
        // is not consulted, so text left in a hidden input is still included.
        Educations.DataBean data = new Educations.DataBean();
        String schoolName = school.getText().toString().trim();
        if (!TextUtils.isEmpty(schoolName)) {
            data.setSchool(schoolName);
        }
        String specialty = zhuanye.getText().toString().trim();
        if (!TextUtils.isEmpty(specialty)) {
            data.setSpecialty(specialty);
        }
        String terr = xuewei.getText().toString().trim();
        if (!TextUtils.isEmpty(terr)) {
            data.setTerr(terr);
        }
        String specialty02 = xuewei2.getText().toString().trim();
        if (!TextUtils.isEmpty(specialty02)) {
            data.setSpecialty02(specialty02);
        }
        String terr02 = zhuanzhuanyei.getText().toString().trim();
        if (!TextUtils.isEmpty(terr02)) {
            data.setTerr02(terr02);
        }
        // toString never yields null here. The real test is whether the label still shows its 请选择
        // prompt, which means no level was picked, in which case nothing is sent.
        if (xueli.getText().toString() == null || xueli.getText().toString().contains("请选择")) {
            ToastUtil.showShortToast(this, "请选择你的学历");
            return;
        }
        data.setEducation(xueli.getText().toString());
        ArrayList<Educations.DataBean> list = new ArrayList<>();
        list.add(data);
        // List records without a level are skipped. With three extra rows where the second has
        // none, the array holds the top record plus two, three items in all.
        if (arrayList != null && arrayList.size() >= 1) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).getEducation() != null && arrayList.get(i).getEducation().length() >= 1)
                    list.add(arrayList.get(i));
            }
        }
        // The whole list becomes one JSON string, sent as the single educations parameter.
        String json = new Gson().toJson(list);
        upData(json);

    }

    /**
     * On result_code 200 the screen closes; otherwise the server message is shown and the inputs
     * stay for another try.
     */
    private void upData(String data) {
        ProgressDialogs.showProgressDialog(context);
        OkHttpUtils.post()
                .url("https://api.app-server.example/api/v1/user/updateeducation")
                .addHeader("token", SharedPreferencesUtil.getSPString(context, SV.TOKEN))
                .addParams("educations", data)
                .build()
                .execute(new StrCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("result_code") == 200) {
                                finish();
                            } else {
                                ToastUtil.showShortToast(context, object.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getphases(int index) {
        // The six levels, in the order the picker lists them.
        ArrayList<String> list = new ArrayList<>();
        list.add("初中及以下");
        list.add("高中");
        list.add("专科");
        list.add("本科");
        list.add("硕士");
        list.add("博士");
        // A one-element array so the lambdas can update the choice. It holds the tag of the last
        // item reported by onScrolled and is read on confirm.
        final String[] selected = new String[1];
        // Builds a popup only when none is open. Because the dismiss listener clears xueliPop,
        // each new opening captures the current index.
        if (xueliPop == null) {
            // The first listener only dismisses. The second dismisses and then applies selected[0]
            // to the target.
            xueliPop = manager.createPriceWindow(context, list, 4, v -> xueliPop.dismiss(), v -> {
                xueliPop.dismiss();
                if (index == -1) {
                    xueli.setText(selected[0]);
                    if (selected[0].contains("本科")) {
                        xlxx.setVisibility(View.VISIBLE);
                        school.setVisibility(View.VISIBLE);
                        zhuanye.setVisibility(View.VISIBLE);
                        xuewei.setVisibility(View.VISIBLE);
                        xuewei2.setVisibility(View.VISIBLE);
                        zhuanzhuanyei.setVisibility(View.VISIBLE);
                    } else if (selected[0].contains("初中及以下") ||
                            selected[0].contains("高中")) {
                        xlxx.setVisibility(View.VISIBLE);
                        school.setVisibility(View.VISIBLE);
                        zhuanye.setVisibility(View.GONE);
                        xuewei.setVisibility(View.GONE);
                        xuewei2.setVisibility(View.GONE);
                        zhuanzhuanyei.setVisibility(View.GONE);
                    } else {
                        xlxx.setVisibility(View.VISIBLE);
                        school.setVisibility(View.VISIBLE);
                        zhuanye.setVisibility(View.VISIBLE);
                        xuewei.setVisibility(View.GONE);
                        xuewei2.setVisibility(View.GONE);
                        zhuanzhuanyei.setVisibility(View.GONE);
                    }
                } else {
                    // For list rows, the level is written into the record and the rows are
                    // redrawn. The top fields' visibility is not affected.
                    Educations.DataBean databean = arrayList.get(index);
                    databean.setEducation(selected[0]);
                    arrayList.set(index, databean);
                    adapter.notifyDataSetChanged();
                }
            }, new ScrollPickerAdapter.OnScrollListener() {
                @Override
                public void onScrolled(View view) {
                    String s = (String) view.getTag();
                    // A view without a String tag leaves the previous choice in place.
                    if (s != null) {
                        selected[0] = s;
                    }
                }
            });
        }
        xueliPop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        // Dims the activity behind the popup to 0.4; the dismiss listener restores it to 1.
        PopWindowManager.backgroundAlpha(context, 0.4f);
        // Set after every show. Clearing the reference makes the next getphases call create a new
        // popup with its own index and selection.
        xueliPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                xueliPop = null;
                PopWindowManager.backgroundAlpha(context, 1f);
            }
        });
    }
}
