/*
 * Covers the order list and order detail screens, using orders created only through the server's
 * own endpoints. seller() sets up a certified user with one consultation and one teaching offer.
 * buyConsult and buyTeach give the buyer a balance of 100 and pay with pay_type 3, which the
 * detail screen shows as 余额. tab() first lets the main looper run, then finds the
 * OrderListFragment with the given "number" argument and returns its list. The tests check paging,
 * rating with text and stars, and a refresh that empties the list.
 */
package com.obvalia.haowen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 5: my orders (OrderListActivity, tabs 话题咨询 and 家教辅导) and one order (OrderContentActivity). */
public class OrderListActivityTest extends AppTest {

    @Test
    public void bothTabsListMyOrdersPageByPage() throws Exception {
        String seller = seller();
        String[] buyer = signedIn();
        // Eleven orders: the first page is expected to hold 10, and pulling up loads the 11th.
        for (int i = 0; i < 11; i++) buyConsult(buyer, consultOf(seller));
        buyTeach(buyer, teachOf(seller));

        OrderListActivity screen = open(OrderListActivity.class); // as MineFragment starts it
        ListView consults = tab(screen, 0);
        assertEquals(10, consults.getAdapter().getCount());
        View first = consults.getChildAt(0);
        assertEquals("付费咨询", text(first, R.id.type));
        assertEquals("已支付", text(first, R.id.zhuantai));
        // Consultation prices are shown per hour, in the form ￥10/h.
        assertEquals("￥10/h", text(first, R.id.price));
        pullToLoadMore(consults); // the user pulls up at the end of the list
        assertEquals(11, consults.getAdapter().getCount());

        View teachTitle = null;
        // The 家教辅导 title is found among the tab layout's touchables, and the last match is used.
        for (View v : screen.findViewById(R.id.tablayout).getTouchables()) if (texts(v).contains("家教辅导")) teachTitle = v;
        click(teachTitle);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        ListView teach = tab(screen, 1);
        assertEquals(1, teach.getAdapter().getCount());
        assertEquals("家教辅导", text(teach.getChildAt(0), R.id.type));
        assertEquals("数学", text(teach.getChildAt(0), R.id.titler));
        teach.performItemClick(teach.getChildAt(0), 0, 0);
        OrderContentActivity order = open(OrderContentActivity.class, nextStarted(screen));
        // The detail name is the phase and the discipline, separated by one space.
        assertEquals("高中 数学", text(order, R.id.name));
        assertEquals("余额", text(order, R.id.paytype));
    }

    @Test
    public void anOrderIsRatedWithStarsAndTextThenShowsItsRating() throws Exception {
        String[] buyer = signedIn();
        String orderNo = buyConsult(buyer, consultOf(seller()));
        OrderListActivity screen = open(OrderListActivity.class);
        ListView consults = tab(screen, 0);
        consults.performItemClick(consults.getChildAt(0), 0, 0);
        Intent intent = nextStarted(screen);
        OrderContentActivity order = open(OrderContentActivity.class, intent);
        assertEquals(orderNo, text(order, R.id.bianhao));
        assertEquals("￥10", text(order, R.id.price));
        assertEquals("已支付", text(order, R.id.type));
        assertEquals(View.VISIBLE, order.findViewById(R.id.edit).getVisibility());

        // The comment text is checked before the stars, so the empty-text toast comes first.
        click(order, R.id.fabu);
        assertEquals("请输入您的评价", toast());
        ((EditText) order.findViewById(R.id.edit)).setText("讲得很清楚");
        click(order, R.id.fabu);
        assertEquals("请设置评价星级", toast());
        // Tapping img4 sets a four-star rating.
        click(order, R.id.img4);
        click(order, R.id.fabu);
        assertTrue(order.isFinishing());
        // The comment is found by the order's comment_id. Both ids are compared as strings, so a
        // number and a text id still match.
        Map<String, Object> comment = backend.tables.get("comments").stream()
                .filter(c -> String.valueOf(c.get("id")).equals(String.valueOf(backend.order(orderNo).get("comment_id")))).findFirst().get();
        assertEquals(4, comment.get("score"));
        assertEquals("讲得很清楚", comment.get("comment_content"));

        OrderContentActivity again = open(OrderContentActivity.class, intent);
        assertEquals("我的评价", text(again, R.id.pingjia));
        assertEquals("讲得很清楚", text(again, R.id.pingjia2));
        assertEquals(View.GONE, again.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.fabu).getVisibility());
        // Once rated, stars up to the fourth show ic_shoucang2 and the fifth shows ic_shoucang1.
        assertEquals(R.mipmap.ic_shoucang2, star(again, R.id.img4));
        assertEquals(R.mipmap.ic_shoucang1, star(again, R.id.img5));
    }

    @Test
    public void refreshWithNoOrdersLeftEmptiesTheList() throws Exception {
        String[] buyer = signedIn();
        buyConsult(buyer, consultOf(seller()));
        OrderListActivity screen = open(OrderListActivity.class);
        ListView consults = tab(screen, 0);
        assertEquals("付费咨询", text(consults.getChildAt(0), R.id.type));

        // the server no longer lists the order: the refreshed tab is empty
        synchronized (backend) {
            backend.tables.get("orders").removeIf(o -> buyer[2].equals(String.valueOf(o.get("user_id"))));
        }
        pullToRefresh(consults);
        assertEquals(0, consults.getAdapter().getCount());
        // Both the adapter count and the drawn children must be 0, so no stale row is left on
        // screen.
        assertEquals(0, consults.getChildCount());
    }

    // ---- orders made through the server's endpoints ----

    /** A certified user offering a consultation at 10 and a high-school maths teaching at 10; returns the token. */
    private String seller() throws Exception {
        String[] seller = newUser("secret1");
        backend.user(Integer.parseInt(seller[2])).put("is_auth", 1);
        // The consultation is opened under the first topic returned by home/gettopics/1.
        String topicId = ((JSONArray) callForData(seller[1], "GET", "home/gettopics/1")).getJSONObject(0).getString("id");
        callForData(seller[1], "POST", "user/openpaidconsultation", "consultats",
                new JSONArray().put(new JSONObject().put("topic_id", topicId).put("describe", "答疑").put("price", "10")).toString());
        callForData(seller[1], "POST", "familyteach/applyteach", "education", "硕士", "phases_name", "高中", "disciplines_name", "数学",
                "method_type", "线上授课", "describe", "一对一", "price", "10");
        return seller[1];
    }

    private String consultOf(String seller) throws Exception {
        // Takes the first of the seller's paid consultations, which is the only one seller()
        // creates.
        return ((JSONArray) callForData(seller, "GET", "user/getpaidconsultation")).getJSONObject(0).getString("id");
    }

    private String teachOf(String seller) throws Exception {
        return ((JSONArray) callForData(seller, "GET", "familyteach/getmyteachers")).getJSONObject(0).getString("id");
    }

    /** Orders the consultation and pays it from a balance the test gives; returns the order number. */
    private String buyConsult(String[] buyer, String consultId) throws Exception {
        backend.user(Integer.parseInt(buyer[2])).put("balance", 100.0);
        // An order is placed first and then paid with pay_type 3, drawing on the balance set just
        // above.
        String no = ((JSONObject) callForData(buyer[1], "POST", "consult/putquestplaceorder", "consult_id", consultId, "description", "请问复习规划"))
                .getString("order_no");
        callForData(buyer[1], "POST", "consult/paid/" + no, "pay_type", "3");
        return no;
    }

    private void buyTeach(String[] buyer, String teachId) throws Exception {
        backend.user(Integer.parseInt(buyer[2])).put("balance", 100.0);
        callForData(buyer[1], "POST", "familyteach/pay", "id", teachId, "pay_type", "3");
    }

    // ---- screen helpers ----

    /** The list of the tab whose fragment has this "number", laid out. */
    private ListView tab(OrderListActivity screen, int number) {
        // Running the tasks due within 100 ms lets the pager's fragments attach and finish their
        // first load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Each OrderListFragment is expected to carry arguments with its tab number.
            if (f instanceof OrderListFragment && f.getArguments().getInt("number") == number) return f.getView().findViewById(R.id.listview);
        }
        throw new AssertionError("no tab " + number);
    }

    private static int star(Activity a, int id) {
        // Returns the resource id the star's drawable was made from, to tell a filled star from an
        // empty one.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
