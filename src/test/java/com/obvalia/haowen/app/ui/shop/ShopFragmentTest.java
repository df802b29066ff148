/*
 * Exercises the goods tab of the main screen: topic tabs holding pages of goods, follow toggling,
 * the payment popup with its method picker, the header's shortcuts and the shared row adapter.
 * Tests switch the main pager to page 2 and then reach a topic's list through topicList, which
 * matches child fragments by the id in their arguments. Balance payments are settled by the
 * backend. Alipay and WeChat payments go to the real SDKs; the test waits them out with sdkRunning
 * and expects the orders to stay unpaid.
 */
package com.obvalia.haowen.app.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.home.SearchActivity;
import com.obvalia.haowen.app.ui.jingyan.TieZiClassActivity;
import com.obvalia.haowen.app.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class ShopFragmentTest extends AppTest {

    @Test
    public void goodsTabPagesFollowsAndPaysWithBalance() throws Exception {
        String[] seller = newUser("secret1");
        // Sex 1 must show the male icon on the seller's rows.
        backend.user(Integer.parseInt(seller[2])).put("sex", 1);
        // Eleven goods in topic 16 make one full page of 10, with one left over for load-more.
        for (int k = 1; k <= 11; k++) call(seller[1], "POST", "goods/append", "topic_id", "16", "content", "法律资料" + k, "link", "https://pan.example/s/law" + k, "price", "9.9");
        String[] buyer = signedIn();
        backend.user(Integer.parseInt(buyer[2])).put("balance", 100.0);

        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle();
        View shop = fragment(main, ShopFragment.class).getView();
        click(findTextView(shop.findViewById(R.id.tablayout), "法律"));
        // The 法律 tab is page 5 of the topic pager and belongs to topic 16.
        assertEquals(5, ((ViewPager) shop.findViewById(R.id.viewpager)).getCurrentItem());
        View law = topicList(main, "16");
        ListView list = law.findViewById(R.id.listview);
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // Newest goods come first, so row 0 holds the eleventh goods.
        assertTrue(texts(row).toString(), texts(row).contains("描述：法律资料11"));
        assertEquals(R.mipmap.ic_user_nan, shadowOf(((ImageView) row.findViewById(R.id.xingbie)).getDrawable()).getCreatedFromResId());

        View refresh = law.findViewById(R.id.slidingLayout);
        pullToLoadMore(refresh);
        // Load-more appends the eleventh goods; refresh reloads only the first page, bringing the
        // count back to 10.
        assertEquals(11, list.getAdapter().getCount());
        pullToRefresh(refresh);
        assertEquals(10, list.getAdapter().getCount());

        // Each click on guanzhu flips the follow state and its label, so two clicks return it to
        // +关注. The row is read again after each click because the list may rebind it.
        click(list.getChildAt(0).findViewById(R.id.guanzhu));
        assertEquals("已关注", ((TextView) list.getChildAt(0).findViewById(R.id.guanzhu)).getText().toString());
        click(list.getChildAt(0).findViewById(R.id.guanzhu));
        assertEquals("+关注", ((TextView) list.getChildAt(0).findViewById(R.id.guanzhu)).getText().toString());

        click(list.getChildAt(0).findViewById(R.id.ll));
        // Tapping a row's ll opens the pay popup with the price. Tapping its name opens a second
        // popup for choosing the method, and the choice is written back into the first popup's
        // name.
        PopupWindow pay = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(texts(pay.getContentView()).toString(), texts(pay.getContentView()).contains("¥9.9"));
        click(pay.getContentView().findViewById(R.id.name));
        PopupWindow picker = shadowOf(main.getApplication()).getLatestPopupWindow();
        click(picker.getContentView().findViewById(R.id.wx));
        assertEquals("微信支付", ((TextView) pay.getContentView().findViewById(R.id.name)).getText().toString());
        click(pay.getContentView().findViewById(R.id.name));
        // The method is set back to balance before go is tapped.
        click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ye));
        click(pay.getContentView().findViewById(R.id.go));
        assertEquals("购买成功", toast());
        // 100 minus 9.9 leaves 90.1. After the purchase, the bought-goods screen is started and
        // must list the goods.
        assertEquals(90.1, backend.balance(Integer.parseInt(buyer[2])), 0.001);
        Intent mine = nextStarted(main);
        assertEquals(MyShopActivity.class.getName(), mine.getComponent().getClassName());
        MyShopActivity bought = open(MyShopActivity.class, mine);
        assertTrue(screenText(bought).contains("描述：法律资料11"));
    }

    @Test
    public void shortBalanceIsRefusedAndSdkPaymentsStayUnpaid() throws Exception {
        String[] seller = newUser("secret1");
        call(seller[1], "POST", "goods/append", "topic_id", "11", "content", "考研英语词汇", "link", "https://pan.example/s/words", "price", "19.9");
        String[] buyer = signedIn();
        int uid = Integer.parseInt(buyer[2]);
        backend.user(uid).put("balance", 5.0);

        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle();
        ListView list = topicList(main, "11").findViewById(R.id.listview);
        click(list.getChildAt(0).findViewById(R.id.ll));
        View pay = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // Balance is the default method. 5.0 is short of the 19.9 price, so the payment is refused
        // and the balance is left unchanged.
        assertEquals("余额支付", ((TextView) pay.findViewById(R.id.name)).getText().toString());
        click(pay.findViewById(R.id.go));
        assertEquals("余额不足，请充值或选择其他支付方式", toast());
        assertEquals(5.0, backend.balance(uid), 0.001);

        // Alipay (PayTask on its own thread) and WeChat (PayReq) run with the real SDKs: no app here, so the order stays unpaid
        for (int method : new int[]{R.id.zfb, R.id.wx}) {
            // The pay popup is opened again for each method, and the method picker is reopened
            // from its name field.
            click(list.getChildAt(0).findViewById(R.id.ll));
            pay = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
            click(pay.findViewById(R.id.name));
            click(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(method));
            click(pay.findViewById(R.id.go));
            // The Alipay call runs on its own thread, so the test waits until no thread has an
            // Alipay frame, then settles the main looper. No screen may be started, because
            // nothing was paid.
            waitFor(() -> !sdkRunning());
            settle();
            assertNull(nextStarted(main));
        }
        // This buyer's orders whose pay_type is not 0 must be exactly the two SDK attempts, each
        // still with pay_status 0.
        int unpaid = 0;
        for (Map<String, Object> o : backend.tables.get("orders"))
            if (buyer[2].equals(String.valueOf(o.get("user_id"))) && !"0".equals(String.valueOf(o.get("pay_type")))) {
                assertEquals(0, o.get("pay_status"));
                unpaid++;
            }
        assertEquals(2, unpaid);
    }

    @Test
    public void headerOpensCategoriesSearchMyGoodsAndPublish() throws Exception {
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle();
        View shop = fragment(main, ShopFragment.class).getView();
        // Before sign-in, add opens the login screen instead of the publish screen.
        click(shop.findViewById(R.id.add));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        signedIn();

        click(shop.findViewById(R.id.genduo));
        Intent more = nextStarted(main);
        // The categories screen is told it came from shop through laiyuan. Picking grid item 3
        // must close it and move the topic pager to page 3.
        assertEquals("shop", more.getStringExtra("laiyuan"));
        TieZiClassActivity classes = open(TieZiClassActivity.class, more);
        assertTrue(screenText(classes).contains("商品分类"));
        GridView grid = classes.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        settle();
        assertTrue(classes.isFinishing());
        assertEquals(3, ((ViewPager) shop.findViewById(R.id.viewpager)).getCurrentItem());

        click(shop.findViewById(R.id.edit));
        Intent search = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets type 2, and the my-goods screen gets index dfas, the same extra
        // MyShopActivityTest opens it with.
        assertEquals(2, search.getIntExtra("type", 0));
        click(shop.findViewById(R.id.menu));
        Intent mine = nextStarted(main);
        assertEquals(MyShopActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("dfas", mine.getStringExtra("index"));
        click(shop.findViewById(R.id.add));
        // After sign-in, the same add button opens the publish screen.
        assertEquals(PushShopActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnGoodsAndPoster() {
        MainActivity main = open(MainActivity.class);
        DataBean full = new DataBean();
        full.id = "1";
        full.topic_name = "考研";
        full.content = "政治押题";
        full.price = "9.9";
        full.userinfo = new DataBean.UserinfoBean();
        full.userinfo.nickname = "老王";
        full.userinfo.signature = "北大硕士";
        full.userinfo.headimgurl = backend.url() + "/static/avatar.png";
        full.userinfo.is_auth = 1;
        full.userinfo.sex = 1;
        // A non-null attention makes the row show 已关注; the bare goods has none and must show +关注.
        full.userinfo.attention = new DataBean.AttentionBean();
        DataBean bare = new DataBean();
        bare.id = "2";
        // The second goods has only an id, so rebinding to it checks that every part of the first
        // goods is cleared.
        ShopListAdapter adapter = new ShopListAdapter(main, new ArrayList<>(Arrays.asList(full, bare)), 2);
        ListView parent = new ListView(main);
        View row = adapter.getView(0, null, parent);
        assertTrue(texts(row).containsAll(Arrays.asList("老王", "北大硕士", "已关注", "考研", "描述：政治押题", "¥9.9")));

        // the same row view bound to goods without a poster, name, description or price
        assertSame(row, adapter.getView(1, row, parent));
        for (int id : new int[]{R.id.name, R.id.shengfen, R.id.jineng, R.id.miaoshu, R.id.price}) assertEquals("", text(row, id));
        assertEquals("+关注", text(row, R.id.guanzhu));
        assertEquals(View.GONE, row.findViewById(R.id.renzhen).getVisibility());
        // With no avatar URL the image falls back to R.mipmap.icon, and renzhen is hidden because
        // is_auth is not set.
        assertEquals(R.mipmap.icon, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        // plimg must open the comments screen with the bound goods' id, 2, not the id of the goods
        // the view showed first.
        click(row.findViewById(R.id.plimg));
        Intent comments = nextStarted(main);
        assertEquals(ShopPingLunActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("2", comments.getStringExtra("id"));
    }

    /** True while a payment SDK call is still on some thread. */
    private static boolean sdkRunning() {
        // Scans every live thread's stack for a frame in an Alipay class, so that waitFor can wait
        // until the SDK's own thread is done.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack) if (frame.getClassName().startsWith("com.alipay.")) return true;
        return false;
    }

    private static View topicList(MainActivity main, String topicId) {
        // Each child fragment of the goods tab holds its topic id in its id argument. The view of
        // the first match is returned, and no match fails the test.
        for (Fragment f : fragment(main, ShopFragment.class).getChildFragmentManager().getFragments())
            if (topicId.equals(f.getArguments().getString("id"))) return f.getView();
        throw new AssertionError("no list for topic " + topicId);
    }
}
