package com.obvalia.haowen.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.LocalStore;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherOpensWithFiveTabsAndSwapsTheirIcons() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, launch);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        String screen = screenText(main);
        for (String tab : new String[]{"好问", "论坛", "好物", "消息", "我的"}) assertTrue(tab, screen.contains(tab));

        ImageView goodsIcon = tabIcon(main, 2);
        assertEquals(R.mipmap.ic_main_item32, shadowOf(goodsIcon.getDrawable()).getCreatedFromResId());
        View title = goodsIcon;
        while (!(title instanceof CommonPagerTitleView)) title = (View) title.getParent();
        click(title);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.mipmap.ic_main_item31, shadowOf(goodsIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_main_item12, shadowOf(tabIcon(main, 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signedInStartLogsIntoTheImAsIhwUid() throws Exception {
        String[] user = signedIn();
        SharedPreferencesUtil.putSP(context, SV.NAME, "小明");
        open(MainActivity.class);
        waitFor(() -> JMessageClient.getMyInfo() != null);
        assertEquals("IHW" + user[2], JMessageClient.getMyInfo().getUserName());
        assertEquals("小明", LocalStore.user("IHW" + user[2]).getNickname());
    }

    private static ImageView tabIcon(MainActivity main, int index) {
        ImageView[] icons = new ImageView[5];
        collect(main.findViewById(R.id.magic_indicator), icons, new int[1]);
        assertNotNull(icons[index]);
        return icons[index];
    }

    private static void collect(View v, ImageView[] icons, int[] n) {
        if (v instanceof ImageView && v.getId() == R.id.title_img && n[0] < icons.length) icons[n[0]++] = (ImageView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), icons, n);
        }
    }
}
