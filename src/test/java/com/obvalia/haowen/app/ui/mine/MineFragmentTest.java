/*
 * Checks the mine tab, MainActivity's fifth page, which is reached by tapping its 我的 indicator
 * title. Signed out, every entry must lead to LoginActivity. Signed in, the profile loads from the
 * backend and each entry opens its own screen. A profile reply that arrives after the hosting
 * activity is destroyed must not be saved. Before a loop of clicks, the started-activity queue is
 * cleared so that each nextStarted returns that click's own Intent.
 */
package com.obvalia.haowen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.base.SV;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.utils.SharedPreferencesUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the mine tab, MainActivity's fifth page. */
public class MineFragmentTest extends AppTest {

    /**
     * All ten views, the header and name included, must route to login while signed out.
     */
    private static final int[] ENTRIES = {R.id.headerimg, R.id.name, R.id.headerrl, R.id.grzy, R.id.wdrz, R.id.ktsfzx, R.id.wddd,
            R.id.wdye, R.id.gjyj, R.id.sz};

    @Test
    public void loggedOutEveryEntryOpensLogin() {
        MainActivity main = open(MainActivity.class);
        View mine = mineTab(main);
        assertEquals("登录", ((TextView) mine.findViewById(R.id.name)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        for (int id : ENTRIES) {
            click(mine.findViewById(id));
            // The entry's resource name is the assertion message, so a failure names the entry.
            assertEquals(main.getResources().getResourceEntryName(id), LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void signedInShowsTheProfileAndEachEntryOpensItsScreen() throws Exception {
        String[] user = signedIn();
        int uid = Integer.parseInt(user[2]);
        backend.user(uid).put("nickname", "小王同学");
        backend.user(uid).put("headimgurl", backend.url() + "/static/avatar.png");
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();
        View mine = mineTab(main);
        assertEquals("小王同学", ((TextView) mine.findViewById(R.id.name)).getText().toString());
        ImageView avatar = mine.findViewById(R.id.headerimg);
        waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.icon);

        Object[][] screens = {{R.id.headerrl, PersonalDataActivity.class}, {R.id.grzy, GeRenZhuYeActivity.class},
                {R.id.wdrz, MyRenZhengActivity.class}, {R.id.wddd, OrderListActivity.class}, {R.id.wdye, MyYuEActivity.class},
                {R.id.gjyj, FeedbackActivity.class}, {R.id.sz, SetActivity.class}};
        shadowOf(main).clearNextStartedActivities();
        for (Object[] s : screens) {
            click(mine.findViewById((Integer) s[0]));
            Intent started = nextStarted(main);
            assertEquals(((Class<?>) s[1]).getName(), started.getComponent().getClassName());
            // The personal homepage gets the signed-in user's id as its string extra "id".
            if (s[1] == GeRenZhuYeActivity.class) assertEquals(user[2], started.getStringExtra("id"));
        }

        // paid consultation: refused until the user is certified; back on the tab, the new state is loaded
        click(mine.findViewById(R.id.ktsfzx));
        // A null here means no activity was started.
        assertNull(nextStarted(main));
        assertEquals("学历未认证或未通过", toast());
        backend.user(uid).put("is_auth", 1);
        // Pausing and resuming reloads the profile, so the is_auth value of 1 now applies.
        controller.pause().resume();
        settle();
        click(mine.findViewById(R.id.ktsfzx));
        assertEquals(KTFFZXActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aProfileArrivingAfterTheTabClosedIsDropped() throws Exception {
        String[] user = signedIn();
        backend.user(Integer.parseInt(user[2])).put("headimgurl", backend.url() + "/static/avatar.png");
        // the tab is shown and its activity closed before the profile replies come back
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        host.pause().stop().destroy();
        settle();
        // The saved name read through SharedPreferencesUtil stays empty, showing the late reply
        // was dropped.
        assertEquals("", SharedPreferencesUtil.getSPString(context, SV.NAME));
    }

    /** Taps the "我的" tab and returns the mine page. */
    private View mineTab(MainActivity main) {
        View title = null;
        // The last matching title wins. If none matches, title stays null and the click fails.
        for (View v : main.findViewById(R.id.magic_indicator).getTouchables()) {
            if (v instanceof CommonPagerTitleView && texts(v).contains("我的")) title = v;
        }
        click(title);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        return fragment(main, MineFragment.class).getView();
    }
}
