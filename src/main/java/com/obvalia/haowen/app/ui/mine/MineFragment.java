/*
 * Drives the account tab. Each time it is shown with a saved token, it fetches the user's profile,
 * shows the nickname and avatar, and keeps the `is_auth` flag. The first time an avatar is seen,
 * its file is downloaded, its path is cached in preferences and the file is uploaded as the
 * JMessage avatar. Every menu entry first checks the stored token and opens the login screen when
 * it is empty. The ktsfzx entry also needs `is_auth == 1` from the last successful fetch.
 */
package com.obvalia.haowen.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.BaseFragment;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.entitys.UserBean;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.StrCallback;
import com.obvalia.haowen.app.utils.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView headerimg;
    private TextView name;
    private RelativeLayout grzy, ktsfzx, wddd, wdye, gjyj, sz, wdrz, gxq;
    /**
     * Stays 0 until a fetch succeeds, so the ktsfzx entry refuses until the profile has loaded.
     */
    private int is_auth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // The user id and token both come from preferences, so a logged-out state sends an empty
        // id and an empty token.
        OkHttpUtils.get().url("https://api.qa-service.example/api/v1/userhome/" + SharedPreferencesUtil.getSPString(getContext(), SV.UID) + "/info")
                .addHeader("token", SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN)).build().execute(new StrCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // A reply that arrives after the fragment has left its activity has no screen to
                // show on.
                if (getContext() == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(response);
                    // A `result_code` of 10001 opens the login screen and stops handling this
                    // reply.
                    if (object.optInt("result_code") == 10001) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The reply is parsed again here. If the first parse failed, this one fails too
                // and is only logged.
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result_code") == 200) {
                        UserBean bean = new Gson().fromJson(response, UserBean.class);
                        // The nickname is shown and cached only when it is non-empty, so an empty
                        // value leaves the previous name on screen.
                        if (!TextUtils.isEmpty(bean.getData().getNickname())) {
                            name.setText(bean.getData().getNickname());
                            SharedPreferencesUtil.putSP(getContext(), SV.NAME, bean.getData().getNickname());
                        }
                        if (!TextUtils.isEmpty(bean.getData().getHeadimgurl())) {
                            Glide.with(getContext()).load(bean.getData().getHeadimgurl()).into(headerimg);
                            // The avatar file is cached only when no path is stored yet. Once
                            // `SV.IMG` is set, later fetches neither download nor upload again,
                            // even if the avatar URL changes.
                            if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.IMG))) {
                                // `downloadOnly()` gives a `File` in Glide's cache instead of a
                                // bitmap. `preload()` starts the load without any view target.
                                Glide.with(getContext()).downloadOnly().load(bean.getData().getHeadimgurl()).addListener(new RequestListener<File>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                        Log.e("----------", file.getAbsolutePath() + "---------" + file.getPath());
                                        // The path is saved before the upload result is known. An
                                        // upload failure is only logged, and because the path is
                                        // now stored, it is not retried.
                                        SharedPreferencesUtil.putSP(getContext(), SV.IMG, file.getAbsolutePath());
                                        JMessageClient.updateUserAvatar(new File(file.getAbsolutePath()), new BasicCallback() {
                                            @Override
                                            public void gotResult(int responseCode, String s) {
                                                if (responseCode == 0) {
                                                    Log.e("-------", responseCode + "------1---" + s);
                                                } else {
                                                    Log.e("-------", responseCode + "-----2----" + s);
                                                }
                                            }
                                        });
                                        // Returning false lets Glide finish its normal handling of
                                        // the resource.
                                        return false;
                                    }
                                }).preload();
                            }
                        }
                        // Only a 200 reply updates the flag. Any other code leaves the previous
                        // value and shows the server message instead.
                        is_auth = bean.getData().getIs_auth();
                    } else {
                        ToastUtil.showShortToast(getContext(), object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView(View view) {
        headerimg = view.findViewById(R.id.headerimg);
        name = view.findViewById(R.id.name);
        headerimg.setOnClickListener(this);
        name.setOnClickListener(this);
        view.findViewById(R.id.headerrl).setOnClickListener(this);
        view.findViewById(R.id.grzy).setOnClickListener(this);
        view.findViewById(R.id.wdrz).setOnClickListener(this);
        view.findViewById(R.id.ktsfzx).setOnClickListener(this);
        view.findViewById(R.id.wddd).setOnClickListener(this);
        view.findViewById(R.id.wdye).setOnClickListener(this);
        view.findViewById(R.id.gjyj).setOnClickListener(this);
        view.findViewById(R.id.sz).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every case repeats the same token check, so a missing token always leads to the login
        // screen first.
        switch (view.getId()) {
            case R.id.headerimg:
            case R.id.headerrl:
            case R.id.name:
                //查看个人信息
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), PersonalDataActivity.class));
                }
                break;
            case R.id.grzy:
                //我的主页
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // The user's own id is passed as "id", so the same homepage screen can also
                    // show other users.
                    startActivity(new Intent(getContext(), GeRenZhuYeActivity.class).putExtra("id", SharedPreferencesUtil.getSPString(getContext(), SV.UID)));
                }
                break;
            case R.id.wdrz:
                //我的认证
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), MyRenZhengActivity.class));
                }
                break;
            case R.id.ktsfzx:
                //学历认证通过后才可进入
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // Reads the value from the last reply. A tap before the first reply arrives
                    // sees 0 and gets the toast.
                    if (is_auth == 1) {
                        startActivity(new Intent(getContext(), KTFFZXActivity.class));
                    } else {
                        ToastUtil.showShortToast(getContext(), "学历未认证或未通过");
                    }
                }
                break;
            case R.id.wddd:
                //我的订单
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), OrderListActivity.class));
                }
                break;
            case R.id.wdye:
                //我的余额
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), MyYuEActivity.class));
                }
                break;
            case R.id.gjyj:
                //改进意见
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), FeedbackActivity.class));
                }

                break;
            case R.id.sz:
                //设置
                if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), SetActivity.class));
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a token, the header is reset to the login label and the default icon. With a
        // token, the profile is fetched again so that edits made on other screens appear on
        // return.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getSPString(getContext(), SV.TOKEN))) {
            name.setText("登录");
            headerimg.setImageResource(R.mipmap.icon);
        } else {
            initData();
        }
    }
}
