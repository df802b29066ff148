/*
 * Builds the app's main screen: a ViewPager of five fragments driven by a tab bar built with
 * MagicIndicator, plus a background sign-in to the JMessage chat service. onCreate sets the
 * layout, then initView wires the pager and tab titles, then initJMessage starts an asynchronous
 * login. The login callback either updates the nickname or falls through to registration, which
 * updates the nickname only on success. Tab order is shared by CHANNELS, the icon list and the
 * fragment list, so all three must stay aligned. A second back press within two seconds of the
 * first ends the process.
 */
package com.obvalia.haowen.app.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.ui.home.HomeFragment;
import com.obvalia.haowen.app.ui.jingyan.ExperienceFragment;
import com.obvalia.haowen.app.ui.message.MessageFragment;
import com.obvalia.haowen.app.ui.mine.MineFragment;
import com.obvalia.haowen.app.ui.shop.ShopFragment;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;
import com.obvalia.haowen.app.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class MainActivity extends BaseActivity {
    /**
     * Tab labels in display order; index i here names the same tab as index i of tabIcons and
     * listFragment in initView.
     */
    private static final String[] CHANNELS = new String[]{"好问", "论坛", "好物", "消息", "我的"};
    /**
     * Arrays.asList gives a fixed-size list backed by CHANNELS, so its size (5) is the tab count
     * that getCount reports.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);
    /**
     * Set to this in onCreate before initJMessage runs, because the JMessage helpers read
     * preferences through it; the Context parameter of getTitleView shadows it inside that method.
     */
    private MainActivity context;
    private RelativeLayout activity_main;
    private ViewPager view_pager;
    private MagicIndicator magicIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, since initView looks up views by id in this layout.
        setContentView(R.layout.activity_main);
        context = this;
        initView();
        initJMessage();
        initVideo();
    }

    private void initJMessage() {
        // The chat account name is the stored UID prefixed with "IHW"; registerJMessage builds the
        // same name and password, so a later login matches the registered account.
        JMessageClient.login("IHW" + SharedPreferencesUtil.getSPString(context, SV.UID), "<JMESSAGE_PASSWORD>", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // on success update the nickname, on 871201 retry the login, otherwise register first
                if (responseCode == 0) {
                    updateNickname();
                } else if (responseCode == 871201) {
                    initJMessage();
                } else {
                    registerJMessage();
                }
            }
        });
    }

    private void updateNickname() {
        // Reached only from a login or register callback whose response code was 0; the nickname
        // comes from the SV.NAME preference key.
        UserInfo userInfo = JMessageClient.getMyInfo();
        userInfo.setNickname(SharedPreferencesUtil.getSPString(context, SV.NAME));
        // The result callback is empty, so the outcome of the nickname update is ignored.
        JMessageClient.updateMyInfo(UserInfo.Field.nickname, userInfo, new BasicCallback() {
            @Override
            public void gotResult(int i, String s) {
            }
        });
    }

    private void registerJMessage() {
        // Called when login fails with any code other than 0 or 871201.
        JMessageClient.register("IHW" + SharedPreferencesUtil.getSPString(context, SV.UID), "<JMESSAGE_PASSWORD>", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // Any non-zero code ends the flow here with no nickname update.
                if (responseCode == 0) {
                    updateNickname();
                }
            }
        });
    }

    private void initView() {
        magicIndicator = findViewById(R.id.magic_indicator);
        view_pager = findViewById(R.id.view_pager);
        activity_main = findViewById(R.id.activity_main);

        // Tab 0 starts with its selected-style icon (ic_main_item11) because page 0 is shown
        // first; the others start with the icon their onLeave branch also sets, e.g. tab 1 uses
        // ic_main_item22 both at start and after leaving.
        final List<Integer> tabIcons = new ArrayList<>();
        tabIcons.add(R.mipmap.ic_main_item11);
        tabIcons.add(R.mipmap.ic_main_item22);
        tabIcons.add(R.mipmap.ic_main_item32);
        tabIcons.add(R.mipmap.ic_main_item42);
        tabIcons.add(R.mipmap.ic_main_item52);

        List<Fragment> listFragment = new ArrayList<>();
        listFragment.add(new HomeFragment());
        listFragment.add(new ExperienceFragment());
        listFragment.add(new ShopFragment());
        listFragment.add(new MessageFragment());
        listFragment.add(new MineFragment());

        // The adapter keeps this list as given, so page i is listFragment.get(i).
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), listFragment);
        view_pager.setAdapter(viewPagerFragmentAdapter);

        // A limit of 5 keeps every page alive next to the current one, so no fragment is torn down
        // while swiping between tabs.
        view_pager.setOffscreenPageLimit(listFragment.size());

        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the five titles evenly across the bar instead of letting it scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Inflated with a null parent, so layout parameters on the root of
                // simple_pager_title_layout are not applied.
                View v = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null);
                final ImageView title_img = v.findViewById(R.id.title_img);
                final TextView title_text = v.findViewById(R.id.title_text);
                // index comes from the navigator and runs 0 to getCount()-1, which matches
                // tabIcons only while both lists hold five entries.
                title_img.setImageResource(tabIcons.get(index));
                title_text.setText(mDataList.get(index));
                commonPagerTitleView.setContentView(v);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // Selection is shown by text color; onDeselected restores the grey one.
                        title_text.setTextColor(context.getResources().getColor(R.color.color_0073EE));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        title_text.setTextColor(context.getResources().getColor(R.color.color_999999));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        // Called as a tab loses focus during a scroll; the image swaps as soon as
                        // the callback fires, whatever leavePercent is. Example: leaving tab 0
                        // shows ic_main_item12, entering it again in onEnter shows ic_main_item11.
                        if (index == 0) {
                            title_img.setImageResource(R.mipmap.ic_main_item12);
                        } else if (index == 1) {
                            title_img.setImageResource(R.mipmap.ic_main_item22);
                        } else if (index == 2) {
                            title_img.setImageResource(R.mipmap.ic_main_item32);
                        } else if (index == 3) {
                            title_img.setImageResource(R.mipmap.ic_main_item42);
                        } else if (index == 4) {
                            title_img.setImageResource(R.mipmap.ic_main_item52);
                        }
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        if (index == 0) {
                            title_img.setImageResource(R.mipmap.ic_main_item11);
                        } else if (index == 1) {
                            title_img.setImageResource(R.mipmap.ic_main_item21);
                        } else if (index == 2) {
                            title_img.setImageResource(R.mipmap.ic_main_item31);
                        } else if (index == 3) {
                            title_img.setImageResource(R.mipmap.ic_main_item41);
                        } else if (index == 4) {
                            title_img.setImageResource(R.mipmap.ic_main_item51);
                        }
                    }
                });
                // Tapping a title moves the pager; the binding set below then feeds the scroll
                // back to the navigator, which fires onEnter and onLeave.
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view_pager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator line, so the current tab is shown only by text
                // color and icon.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // Links pager scroll and page-selection events to the indicator so the tab bar follows
        // swipes.
        ViewPagerHelper.bind(magicIndicator, view_pager);
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show the toast, since now minus 0 exceeds 2000.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tests the event itself rather than the keyCode parameter, and only the down action.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
            // gives 1500, not over 2000, so the app exits; a press at 12500 instead gives 2500,
            // shows the toast again and stores 12500.
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtil.showShortToast(MainActivity.this, "再按一次 保证退出");
                exitTime = System.currentTimeMillis();
            } else {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
            // Consuming the event stops the default back handling from finishing the activity
            // after the toast.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
