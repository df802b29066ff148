/*
 * Drives the home screen's topic tiles end to end under Robolectric: the good-things list, its
 * publish form and detail page, the tutoring lists, their publish form and the my-listings screen,
 * and paid or free questions asked from a consultation item. Each test signs in one or more users
 * through inherited helpers and reaches later screens through the Intent the app itself starts,
 * caught with nextStarted. It then acts on views found by id or by their text and checks both the
 * screen and the rows kept in backend.tables. The private helpers near the end find tiles,
 * consultation items, picker values, pager pages and list rows by walking the view tree, and click
 * list rows through performItemClick followed by settle. Several tests hold the backend's monitor
 * while they act, to check the screen before a response arrives.
 */
package com.obvalia.haowen.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.google.gson.Gson;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.JiaJiaoBean;
import com.obvalia.haowen.app.entitys.XueLiBean;
import com.obvalia.haowen.app.ui.message.ChatActivity;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.obvalia.haowen.app.views.gdxz.view.ScrollPickerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Issue 8, jobs 5-7: good things (topic type 3), tutoring (topic type 2) and a paid question. */
public class TopicJobsTest extends AppTest {

    /**
     * The Intent from tile(3) is kept and reused after the second signedIn, so the reader opens
     * the same list the author published to and can find the author's post by its unique title.
     */
    @Test
    public void goodThingIsPublishedListedFollowedAndShown() throws Exception {
        signedIn();
        Intent tiles = tile(3);
        assertEquals(TJList3Activity.class.getName(), tiles.getComponent().getClassName());
        TJList3Activity list3 = open(TJList3Activity.class, tiles);
        // The third tab label is also the one picked for the post, which is why the pager is later
        // expected on item 2.
        for (String tab : new String[]{"图书", "文具", "数码"}) assertTrue(tab, screenText(list3).contains(tab));

        // the author publishes with a label and three pictures
        click(list3, R.id.push);
        HWTJPushActivity push = open(HWTJPushActivity.class, nextStarted(list3));
        String title = "好物" + System.nanoTime();
        ((EditText) push.findViewById(R.id.name)).setText(title);
        ((EditText) push.findViewById(R.id.content)).setText("用了一年，值得推荐。");
        // The row count is taken before the first submit so the refused submit can be shown to
        // have stored nothing.
        int posts = backend.tables.get("goodthing").size();
        // Title and content are filled but no label is chosen yet, so this submit must be refused
        // with the label toast.
        click(push, R.id.go);
        assertEquals("请选择标签", toast());
        assertEquals(posts, backend.tables.get("goodthing").size());
        click(push, R.id.biaoqian);
        // The tap on the label field opened a picker popup; pick turns its wheel until this value
        // is centred and confirms it.
        pick("数码");
        assertEquals("数码", ((TextView) push.findViewById(R.id.biaoqian)).getText().toString());
        // One picture for each of the three image slots; each stored value in img01 to img03 is
        // only checked for the upload path.
        for (int id : new int[]{R.id.img1, R.id.img2, R.id.img3}) pickPicture(push, id);
        click(push, R.id.go);
        // A successful submit finishes the form activity.
        assertTrue(push.isFinishing());
        Map<String, Object> post = last("goodthing");
        assertEquals(title, post.get("title"));
        assertEquals("数码", post.get("topic_label"));
        for (String k : new String[]{"img01", "img02", "img03"}) assertTrue(k, String.valueOf(post.get(k)).contains("/uploads/"));

        // a reader picks the tab through HWTJClassActivity, follows the author and opens the post
        signedIn();
        list3 = open(TJList3Activity.class, tiles);
        click(list3, R.id.add);
        // The add button on the list opens the label chooser.
        HWTJClassActivity classes = open(HWTJClassActivity.class, nextStarted(list3));
        // Tapping the grid cell holding the third label must close the chooser and move the list's
        // pager to that label's page.
        clickRow(classes.findViewById(R.id.gridview), v -> texts(v).contains("数码"));
        assertTrue(classes.isFinishing());
        ViewPager pager = list3.findViewById(R.id.viewpager);
        // Item 2 is the third tab, the label the post was published under.
        assertEquals(2, pager.getCurrentItem());
        // page looks up the fragment whose "number" argument is 2 and returns its view.
        ListView rows = page(list3, 2).findViewById(R.id.listview);
        // Following from the list row, before the detail is opened, is what makes the detail below
        // show the followed state.
        click(row(rows, v -> texts(v).contains(title)).findViewById(R.id.guanzhu));

        clickRow(rows, v -> texts(v).contains(title));
        Intent detail = nextStarted(list3);
        HWTJContentActivity content = open(HWTJContentActivity.class, detail);
        assertTrue(screenText(content).contains("用了一年，值得推荐。"));
        // The detail reflects the follow made from the list row.
        assertEquals("已关注", text(content, R.id.guanzhu));
        click(content, R.id.img4);
        // A fresh post starts with no likes, so one tap brings the counter text to one; the
        // favourite counter below works the same way.
        assertEquals("1点赞", text(content, R.id.tv4));
        click(content, R.id.img2);
        assertEquals("1收藏", text(content, R.id.tv2));
        click(content, R.id.edit);
        PopupWindow comment = popup();
        ((EditText) comment.getContentView().findViewById(R.id.edit_content)).setText("同款，好用");
        click(comment.getContentView().findViewById(R.id.tv_finish));
        // The comments table's newest row must hold the text typed into the popup.
        assertEquals("同款，好用", last("comments").get("comment_content"));
        // The row is looked up again by its text because the list may rebuild its rows after the
        // comment is posted; after the like, the row's counter reads one.
        click(rowWith(content, "同款，好用").findViewById(R.id.zan));
        assertEquals("1", ((TextView) rowWith(content, "同款，好用").findViewById(R.id.number)).getText().toString());

        // WeChat is not installed: the share goes nowhere and the screen stays
        click(content, R.id.share);
        // The share popup's first option is tapped; the activity must stay open afterwards.
        click(popup().getContentView().findViewById(R.id.weixin));
        assertFalse(content.isFinishing());
    }

    /**
     * Publishes eleven posts under one label through the API, one more than the ten rows expected
     * on the first page, then checks paging, order and the detail opened from a row.
     */
    @Test
    public void goodThingsOfALabelAreListedPageByPage() throws Exception {
        String[] author = signedIn();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            titles.add("文具" + i + "-" + System.nanoTime());
            // author[1] is passed as the first argument of each API call, so all eleven posts
            // belong to the signed-in author.
            call(author[1], "POST", "goodthing/issue", "title", titles.get(i), "content", "好写", "topic_label", "文具");
        }
        // nothing in the app starts HWTJListActivity: the Intent carries the "name" it reads
        Intent byLabel = new Intent(context, HWTJListActivity.class).putExtra("name", "文具");
        // resolveActivity returns null when no activity in the manifest matches the Intent, so
        // this fails early with "not declared".
        assertNotNull("not declared", context.getPackageManager().resolveActivity(byLabel, 0));
        HWTJListActivity byName = open(HWTJListActivity.class, byLabel);
        assertEquals("文具", text(byName, R.id.titler));
        ListView rows = byName.findViewById(R.id.listview);
        // Newest first: the last title published, index 10, is row 0, and only ten of the eleven
        // rows are shown at first.
        assertEquals(titles.get(10), ((DataBean) rows.getAdapter().getItem(0)).title);
        assertEquals(10, rows.getAdapter().getCount());
        // Pulling up loads the next page, which must bring in the oldest post, index 0.
        pullToLoadMore(byName.findViewById(R.id.slidingLayout));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) shown.add(((DataBean) rows.getAdapter().getItem(i)).title);
        assertTrue(shown.toString(), shown.contains(titles.get(0)));
        // Equal sizes of the list and of its set mean no title was shown twice, as would happen if
        // the second page repeated rows of the first.
        assertEquals(shown.toString(), shown.size(), new java.util.HashSet<>(shown).size());

        // The private click helper taps row 0 by position and then lets pending work settle.
        click(rows, 0);
        Intent detail = nextStarted(byName);
        assertEquals(HWTJContentActivity.class.getName(), detail.getComponent().getClassName());
        // The detail's title view must show the newest post's title.
        assertEquals(titles.get(10), text(open(HWTJContentActivity.class, detail), R.id.titler));
    }

    /**
     * Ten listings published through the API plus one from the form make eleven teacher listings,
     * more than one page of ten, so loading more is possible later in the test.
     */
    @Test
    public void tutoringListingIsPublishedTakenDownAndItsConsultationPaid() throws Exception {
        String[] teacher = signedIn();
        for (int k = 0; k < 10; k++) callForData(teacher[1], "POST", "familyteach/applyteach", "education", "本科", "phases_name", "高中",
                "disciplines_name", "数学", "method_type", "线上授课", "describe", "辅导" + k, "price", "80");
        Intent tiles = tile(2);
        assertEquals(TJList2Activity.class.getName(), tiles.getComponent().getClassName());
        TJList2Activity list2 = open(TJList2Activity.class, tiles);
        // The tutoring list must show both a teachers' tab and a students' tab.
        assertTrue(screenText(list2).contains("老师") && screenText(list2).contains("学生"));

        // the teacher publishes from the teachers' tab, every field through its picker
        click(list2, R.id.add);
        // The add button on the teachers' tab starts the form with type 0; the -1 default would
        // show that the extra was missing.
        Intent form = nextStarted(list2);
        assertEquals(0, form.getIntExtra("type", -1));
        JiaJiaoPushActivity push = open(JiaJiaoPushActivity.class, form);
        String about = "高考数学一对一" + System.nanoTime();
        ((EditText) push.findViewById(R.id.miaoshu)).setText(about);
        click(push, R.id.xueli);
        pick("本科");
        click(push, R.id.jieduan);
        pick("高中");
        click(push, R.id.xueke);
        pick("数学");
        click(push, R.id.fangshi);
        pick("线上授课");
        click(push, R.id.price);
        pick("80");
        click(push, R.id.go);
        assertTrue(push.isFinishing());
        Map<String, Object> listing = last("teach");
        // The stored row must carry kind "teacher" and every value chosen through the pickers, in
        // the order listed.
        assertEquals(Arrays.asList("teacher", "本科", "高中", "数学", "线上授课", "80", about), Arrays.asList(listing.get("kind"),
                listing.get("education"), listing.get("phases_name"), listing.get("disciplines_name"), listing.get("method_type"), listing.get("price"), listing.get("describe")));

        // my listings: taken down, then put up again
        click(list2, R.id.my);
        MyJiaJiaoActivity mine = open(MyJiaJiaoActivity.class, nextStarted(list2));
        // The tv2 view toggles the listing; the first tap takes it down, so its text changes and
        // sold_status turns 0.
        click(rowWith(mine, about).findViewById(R.id.tv2));
        assertEquals("上架", ((TextView) rowWith(mine, about).findViewById(R.id.tv2)).getText().toString());
        // listing is the map last returned, read again here, so the assertion relies on the
        // backend updating the stored row in place.
        assertEquals(0, listing.get("sold_status"));
        click(rowWith(mine, about).findViewById(R.id.tv2));
        assertEquals("已上架", ((TextView) rowWith(mine, about).findViewById(R.id.tv2)).getText().toString());
        // The second tap puts the listing up again and sold_status returns to 1.
        assertEquals(1, listing.get("sold_status"));

        // a student follows the teacher and pays the consultation from the balance: the chat opens
        String[] student = signedIn();
        // The student is given a balance of 100 so the 80 consultation can be paid from it,
        // leaving 20.
        backend.user(Integer.parseInt(student[2])).put("balance", 100.0);
        list2 = open(TJList2Activity.class, tiles);
        // The row's parent is the list holding it, used below to count rows before and after
        // loading more.
        AdapterView<?> teachers = (AdapterView<?>) rowWith(list2, about).getParent();
        pullToLoadMore(teachers);
        // After loading more, the list holds more than the ten rows of the first page.
        assertTrue(teachers.getAdapter().getCount() > 10);
        click(rowWith(list2, about).findViewById(R.id.guanzhu));
        // Following reloads the list, which drops it back to the first page of ten rows.
        assertEquals(10, teachers.getAdapter().getCount());
        assertEquals("已关注", ((TextView) rowWith(list2, about).findViewById(R.id.guanzhu)).getText().toString());
        clickRow(list2, about);
        PopupWindow pay = popup();
        // The pay popup must show the listing's price and the balance-payment option.
        assertTrue(texts(pay.getContentView()).containsAll(Arrays.asList("¥80", "余额支付")));
        click(pay.getContentView().findViewById(R.id.go));
        Intent chat = nextStarted(list2);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the teacher's user id prefixed by "IHW".
        assertEquals("IHW" + teacher[2], chat.getStringExtra("id"));
        // The first message must name the phase and the subject joined together, as chosen in the
        // form.
        assertTrue(chat.getStringExtra("content"), chat.getStringExtra("content").contains("高中数学"));
        // Worked example: 100 in the balance minus the 80 price leaves 20.
        assertEquals(20.0, backend.balance(Integer.parseInt(student[2])), 0.001);
        assertEquals(1, last("orders").get("pay_status"));

        // Alipay and WeChat Pay (neither app installed) leave the order unpaid and open no chat
        for (int way : new int[]{R.id.zfb, R.id.wx}) {
            clickRow(list2, about);
            pay = popup();
            // Tapping the method name in the pay popup opens a second popup listing the methods;
            // the chosen one is tapped there, then the pay button in the first popup.
            click(pay.getContentView().findViewById(R.id.name));
            click(popup().getContentView().findViewById(way));
            click(pay.getContentView().findViewById(R.id.go));
            Map<String, Object> order = last("orders");
            // pay_type is 1 for zfb and 2 for wx.
            assertEquals(way == R.id.zfb ? 1 : 2, order.get("pay_type"));
            // Only the zfb path waits for the failure toast; both paths then settle before the
            // order is checked.
            if (way == R.id.zfb) waitFor(() -> "支付失败".equals(toast()));
            settle();
            assertEquals(0, order.get("pay_status"));
            // nextStarted returns null here because no chat was started for an unpaid order.
            assertNull(nextStarted(list2));
        }
    }

    /**
     * On the students' tab the form must refuse each submit while a required field is unset, in a
     * fixed order, and only then store a student listing.
     */
    @Test
    public void tutoringFormRefusesWhatIsLeftAtPleaseChooseThenPublishesAStudentListing() throws Exception {
        signedIn();
        Intent tiles = tile(2);
        TJList2Activity list2 = open(TJList2Activity.class, tiles);
        // Switching to the students' tab changes the type extra the add button puts on the form's
        // Intent from 0 to 1.
        click(find(list2.findViewById(R.id.tablayout), TextView.class, t -> "学生".equals(t.getText().toString())));
        click(list2, R.id.add);
        Intent form = nextStarted(list2);
        assertEquals(1, form.getIntExtra("type", -1));
        JiaJiaoPushActivity push = open(JiaJiaoPushActivity.class, form);
        // Taken before any submit, so the final check shows that none of the refused submits
        // stored a row.
        int listings = backend.tables.get("teach").size();
        click(push, R.id.go);
        // With every field empty, the description is the first field checked.
        assertEquals("请描述自己的求学或执教经验，方便用户筛选", toast());
        String about = "初二英语" + System.nanoTime();
        ((EditText) push.findViewById(R.id.miaoshu)).setText(about);
        click(push, R.id.go);
        assertEquals("请选择教学阶段", toast());
        // Tapping the subject field before any phase is chosen is refused with its own toast and
        // opens no picker.
        click(push, R.id.ll2xueke);
        assertEquals("请先选择阶段", toast());
        click(push, R.id.ll2jieduna);
        pick("初中");
        click(push, R.id.go);
        // Each refusal names the first field still unset: phase, then subject, then method, then
        // price.
        assertEquals("请选择教学学科", toast());
        click(push, R.id.ll2xueke);
        pick("英语");
        click(push, R.id.go);
        assertEquals("请选择授课方式", toast());
        click(push, R.id.fangshi);
        pick("上门授课");
        click(push, R.id.go);
        assertEquals("请选择价格", toast());
        // None of the five refused submits stored a row.
        assertEquals(listings, backend.tables.get("teach").size());

        click(push, R.id.price);
        pick("50");
        click(push, R.id.go);
        assertTrue(push.isFinishing());
        Map<String, Object> listing = last("teach");
        // No education value is chosen or checked for a student listing; kind is "student".
        assertEquals(Arrays.asList("student", "初中", "英语", "上门授课", "50"), Arrays.asList(listing.get("kind"),
                listing.get("phases_name"), listing.get("disciplines_name"), listing.get("method_type"), listing.get("price")));
        list2 = open(TJList2Activity.class, tiles);
        // The row shows the full-width yuan sign followed by the price and a suffix, unlike the
        // half-width sign in the pay popup.
        assertTrue(texts(rowWith(list2, about)).contains("￥50咨询"));
    }

    /**
     * Orders a question on the first paid consultation item found on the home tab, pays from a
     * balance of 100 and expects the order stored as paid and a chat opened.
     */
    @Test
    public void paidQuestionIsOrderedPaidFromTheBalanceAndOpensTheChat() throws Exception {
        String[] me = signedIn();
        int uid = Integer.parseInt(me[2]);
        backend.user(uid).put("balance", 100.0);
        MainActivity main = open(MainActivity.class);
        // consultItem taps the first consultation item whose price is above zero and returns it,
        // so its price and id can be compared with the order.
        DataBean.ConsultBean item = consultItem(main, price -> price > 0);
        Intent ask = nextStarted(main);
        assertEquals(TiWenActivity.class.getName(), ask.getComponent().getClassName());
        TiWenActivity tiwen = open(TiWenActivity.class, ask);
        // The question screen's title shows the topic name of the item tapped.
        assertEquals(item.topic_name, text(tiwen, R.id.titlers));
        String question = "复习从哪里开始？" + System.nanoTime();
        ((EditText) tiwen.findViewById(R.id.content)).setText(question);
        // The picture becomes the order's cover_img, checked below for the upload path.
        pickPicture(tiwen, R.id.img1);
        click(tiwen, R.id.go);
        PopupWindow pay = popup();
        assertTrue(texts(pay.getContentView()).containsAll(Arrays.asList("¥" + item.price, "余额支付")));
        click(pay.getContentView().findViewById(R.id.go));

        Map<String, Object> order = last("orders");
        // target is compared as a string because the item's id is a string while the stored value
        // may be of another type.
        assertEquals(Arrays.asList(item.id, question, 1), Arrays.asList(String.valueOf(order.get("target")), order.get("description"), order.get("pay_status")));
        assertTrue(String.valueOf(order.get("cover_img")).contains("/uploads/"));
        // Worked example: an item price of "30" would leave 70 of the 100 balance.
        assertEquals(100.0 - Double.parseDouble(item.price), backend.balance(uid), 0.001);
        Intent chat = nextStarted(tiwen);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat's id is built from the order's by_uid rather than from the item.
        assertEquals("IHW" + order.get("by_uid"), chat.getStringExtra("id"));
        assertTrue(chat.getStringExtra("content"), chat.getStringExtra("content").contains(question));
        assertTrue(tiwen.isFinishing());
    }

    /**
     * A question needs text before an order is stored, and a free item is ordered without any
     * payment method or balance.
     */
    @Test
    public void questionNeedsTextAndAFreeOneNeedsNoPayment() throws Exception {
        String[] me = signedIn();
        MainActivity main = open(MainActivity.class);
        consultItem(main, price -> price == 0);
        TiWenActivity tiwen = open(TiWenActivity.class, nextStarted(main));
        // getOrDefault covers an orders table that does not exist yet because no order has been
        // placed.
        int orders = backend.tables.getOrDefault("orders", new ArrayList<>()).size();
        click(tiwen, R.id.go);
        assertEquals("请输入描述内容", toast());
        // The refused submit stored no order.
        assertEquals(orders, backend.tables.getOrDefault("orders", new ArrayList<>()).size());

        ((EditText) tiwen.findViewById(R.id.content)).setText("免费的问题");
        click(tiwen, R.id.go);
        PopupWindow pay = popup();
        click(pay.getContentView().findViewById(R.id.name));
        // For a free question the method name opens no second popup, so popup still returns the
        // pay popup itself.
        assertTrue("no method choice for a free question", popup() == pay);
        click(pay.getContentView().findViewById(R.id.go));
        assertEquals(1, last("orders").get("pay_status"));
        // This user was given no balance and the free question takes nothing, so the balance stays
        // at zero.
        assertEquals(0.0, backend.balance(Integer.parseInt(me[2])), 0.001);
        assertEquals(ChatActivity.class.getName(), nextStarted(tiwen).getComponent().getClassName());
    }

    // ---- steps ----

    /** Opens the home tab and taps the first topic tile of this type; the Intent the app starts. */
    private Intent tile(int type) {
        // The tile grid is recognised by its adapter type; the first tile whose topic_type matches
        // is tapped, and the Intent it starts is returned.
        MainActivity main = open(MainActivity.class);
        AdapterView<?> grid = find(main.getWindow().getDecorView(), AdapterView.class, g -> g.getAdapter() instanceof TuiJianMenuAdapter);
        assertNotNull(grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((XueLiBean.DataBean) grid.getAdapter().getItem(i)).getTopic_type() == type) {
                click(grid, i);
                return nextStarted(main);
            }
        }
        // Reached only when no tile of the type is in the grid.
        throw new AssertionError("no tile of type " + type);
    }

    /** Expands the first recommended user's row holding a consultation item whose price passes, and taps that item. */
    private DataBean.ConsultBean consultItem(MainActivity main, java.util.function.DoublePredicate price) {
        // Scans every ListView on the home screen but uses only those backed by
        // XiangMuListAdapter; the first item whose parsed price passes the predicate is chosen.
        for (ListView items : viewsOf(main.getWindow().getDecorView(), ListView.class)) {
            if (!(items.getAdapter() instanceof XiangMuListAdapter)) continue;
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                DataBean.ConsultBean item = (DataBean.ConsultBean) items.getAdapter().getItem(i);
                // The price string is parsed as a double, so a price that is not a number throws
                // here.
                if (!price.test(Double.parseDouble(item.price))) continue;
                // The item list sits inside a collapsed row; tapping the ll view of its parent
                // expands it, and the list must be visible before a row can be tapped.
                click(((View) items.getParent()).findViewById(R.id.ll));
                assertEquals(View.VISIBLE, items.getVisibility());
                click(items, i);
                return item;
            }
        }
        throw new AssertionError("no such consultation item on the home tab");
    }

    /** Turns the wheel of the open picker until the text stands in the middle, then confirms. */
    private void pick(String text) {
        // Each pass moves the wheel by exactly one item height so the next value comes to the
        // middle; more than 30 passes without a match fails the test.
        PopupWindow popup = popup();
        ScrollPickerView wheel = popup.getContentView().findViewById(R.id.listview);
        for (int n = 0; !text.equals(middle(wheel)); n++) {
            assertTrue("no " + text + " in the picker", n < 30);
            wheel.smoothScrollBy(0, ((ScrollPickerAdapter<?>) wheel.getAdapter()).getItemHeight());
            // Advancing the main looper by a second lets the smooth scroll run to its end before
            // the middle is read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        click(popup.getContentView().findViewById(R.id.yes));
    }

    /**
     * Returns the text of the child nearest the wheel's centre, or null when the wheel has no
     * children; every child is taken to be a TextView.
     */
    private static String middle(ScrollPickerView wheel) {
        View best = null;
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View c = wheel.getChildAt(i);
            // top + bottom - height is twice the distance between a child's centre and the wheel's
            // centre: a child from 100 to 200 in a wheel 300 high gives 0, so it is centred; on a
            // tie the earlier child is kept.
            if (best == null || Math.abs(c.getTop() + c.getBottom() - wheel.getHeight()) < Math.abs(best.getTop() + best.getBottom() - wheel.getHeight())) best = c;
        }
        return best == null ? null : ((TextView) best).getText().toString();
    }

    /**
     * The newest row of a table; a missing table makes rows null and an empty table has no last
     * row, so both fail here.
     */
    private Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = backend.tables.get(table);
        return rows.get(rows.size() - 1);
    }

    /**
     * Returns the view of the first fragment whose "number" argument matches; Bundle.getInt gives
     * 0 for a missing key, so a fragment with arguments but no "number" would match page 0.
     */
    private static View page(Activity activity, int number) {
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("number") == number) return f.getView();
        throw new AssertionError("no page " + number);
    }

    private void click(AdapterView<?> list, int position) {
        // Rows are children only while on screen, so the position is turned into a child index by
        // subtracting the first visible position.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        // performItemClick returns true only when an item click listener is set, so the assertion
        // also proves the list handles taps.
        assertTrue(list.performItemClick(v, position, list.getItemIdAtPosition(position)));
        settle();
    }

    /** The shown row, in any list of the screen, that holds this text. */
    private static View rowWith(Activity activity, String text) {
        // Picks the first list, in the view tree's order, with a shown row whose texts joined by
        // newlines contain the text, then the first such row in it.
        AdapterView<?> list = find(activity.getWindow().getDecorView(), AdapterView.class, l -> {
            for (int i = 0; i < l.getChildCount(); i++) if (String.join("\n", texts(l.getChildAt(i))).contains(text)) return true;
            return false;
        });
        assertNotNull("no row with " + text, list);
        return row(list, v -> String.join("\n", texts(v)).contains(text));
    }

    private void clickRow(Activity activity, String text) {
        View row = rowWith(activity, text);
        // The row's parent is taken to be a list; the row is matched by identity so its adapter
        // position can be looked up.
        clickRow((AdapterView<?>) row.getParent(), v -> v == row);
    }

    /** The first shown row that matches. */
    private static View row(AdapterView<?> list, Predicate<View> which) {
        // Only children currently laid out are tested, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) if (which.test(list.getChildAt(i))) return list.getChildAt(i);
        throw new AssertionError("no such row in " + list);
    }

    private void clickRow(AdapterView<?> list, Predicate<View> which) {
        View v = row(list, which);
        // getPositionForView turns the shown child into its adapter position, which differs from
        // its child index once the list has scrolled.
        click(list, list.getPositionForView(v));
    }

    private static <T extends View> T find(View v, Class<T> type, Predicate<T> which) {
        // Depth-first: a view is tested before its children, and the first match found is
        // returned; null when nothing in the tree matches.
        if (type.isInstance(v) && which.test(type.cast(v))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, which);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Publishes one teacher and one student listing with the same description, checks that each
     * tab of my listings shows it, then marks both deleted and expects each tab to show no rows
     * after a refresh.
     */
    @Test
    public void myTutoringListingsRefreshedToNoneLeaveNoRows() throws Exception {
        String[] me = signedIn();
        String about = "我的家教" + System.nanoTime();
        callForData(me[1], "POST", "familyteach/applyteach", "education", "本科", "phases_name", "高中", "disciplines_name", "数学",
                "method_type", "线上授课", "describe", about, "price", "80");
        callForData(me[1], "POST", "familyteach/applystudent", "phases_name", "初中", "disciplines_name", "英语",
                "method_type", "上门授课", "describe", about, "price", "50");
        MyJiaJiaoActivity mine = open(MyJiaJiaoActivity.class);
        ViewPager pages = mine.findViewById(R.id.viewpager);
        // The first two children of the pager are taken as the two tabs, and each one's list is
        // checked separately.
        ListView[] tabs = {pages.getChildAt(0).findViewById(R.id.listview), pages.getChildAt(1).findViewById(R.id.listview)};
        for (ListView rows : tabs) assertTrue(String.join("\n", texts(rows)).contains(about));
        // both listings are gone on the server: each refreshed tab shows no row of them
        synchronized (backend) {
            // Rows are matched by comparing user_id as a string with the signed-in user's id
            // string, whatever type is stored.
            for (Map<String, Object> t : backend.tables.get("teach")) if (me[2].equals(String.valueOf(t.get("user_id")))) t.put("deleted", true);
        }
        for (ListView rows : tabs) {
            pullToRefresh(rows);
            // After the refresh the list holds no rows at all, not just none of this description.
            assertEquals(0, rows.getAdapter().getCount());
            assertFalse(String.join("\n", texts(rows)).contains(about));
        }
    }

    @Test
    public void tutoringRowReusedForAnItemWithoutDetailsShowsNoneOfThePrevious() throws Exception {
        TJList2Activity list2 = open(TJList2Activity.class);
        // The first item fills every field and the avatar; the second has only an id and an empty
        // userinfo.
        List<JiaJiaoBean.DataBean> items = Arrays.asList(
                new Gson().fromJson("{\"id\":\"1\",\"education\":\"硕士\",\"phases_name\":\"高中\",\"disciplines_name\":\"数学\",\"describe\":\"一对一\","
                        + "\"method_type\":\"线上授课\",\"price\":\"80\",\"consult_price\":\"10\",\"userinfo\":{\"nickname\":\"甲老师\","
                        + "\"signature\":\"十年教龄\",\"headimgurl\":\"" + backend.url() + "/static/u1.png\"}}", JiaJiaoBean.DataBean.class),
                new Gson().fromJson("{\"id\":\"2\",\"userinfo\":{}}", JiaJiaoBean.DataBean.class));
        // Both adapter types are checked with the same two items.
        for (int type : new int[]{1, 2}) {
            View row = reboundAfterAvatar(new JiaJIaoAdapter(list2, items, type), R.id.img);
            // Every text view bound from the item must be empty once the second item is shown, and
            // the avatar must hold no drawable.
            for (int id : new int[]{R.id.name, R.id.jineng, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.price, R.id.price2})
                assertEquals("type " + type, "", text(row, id));
            assertNull(((ImageView) row.findViewById(R.id.img)).getDrawable());
        }
    }

    @Test
    public void myTutoringRowReusedForAnItemWithoutDetailsShowsNoneOfThePrevious() throws Exception {
        signedIn();
        MyJiaJiaoActivity mine = open(MyJiaJiaoActivity.class);
        List<JiaJiaoBean.DataBean> items = Arrays.asList(
                new Gson().fromJson("{\"id\":\"1\",\"education\":\"硕士\",\"phases_name\":\"高中\",\"disciplines_name\":\"数学\",\"describe\":\"一对一\","
                        + "\"method_type\":\"线上授课\",\"price\":\"80\",\"sold_status\":1}", JiaJiaoBean.DataBean.class),
                new Gson().fromJson("{\"id\":\"2\"}", JiaJiaoBean.DataBean.class));
        for (int type : new int[]{1, 2}) {
            // The adapter is an inner class of the activity, so it is built on the activity
            // instance.
            MyJiaJiaoActivity.MyJiaJiaoAdapter adapter = mine.new MyJiaJiaoAdapter(mine, items, type);
            ListView parent = new ListView(mine);
            View row = adapter.getView(0, null, parent);
            // Passing the first row back as convertView must return that same view, so the second
            // item is bound onto the row the first one filled.
            assertSame(row, adapter.getView(1, row, parent));
            // Each detail view must be empty after binding the item that has none of those fields.
            for (int id : new int[]{R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8}) assertEquals("type " + type, "", text(row, id));
        }
    }

    @Test
    public void goodThingRowReusedForAUserWithoutAvatarOrNameShowsNoneOfThePrevious() throws Exception {
        TJList2Activity host = open(TJList2Activity.class);
        List<DataBean> items = Arrays.asList(
                new Gson().fromJson("{\"id\":\"1\",\"title\":\"好物\",\"content\":\"好用\",\"create_time\":\"2026-01-01 10:00:00\",\"userinfo\":{"
                        + "\"nickname\":\"甲\",\"signature\":\"爱分享\",\"headimgurl\":\"" + backend.url() + "/static/u1.png\"}}", DataBean.class),
                new Gson().fromJson("{\"id\":\"2\",\"userinfo\":{}}", DataBean.class));
        // The second item has an empty userinfo, so the name, signature, title, time, content and
        // avatar must all be cleared.
        View row = reboundAfterAvatar(new HWTJListAdapter(host, items), R.id.userimg);
        for (int id : new int[]{R.id.name, R.id.jineng, R.id.titler, R.id.time2, R.id.content}) assertEquals("", text(row, id));
        assertNull(((ImageView) row.findViewById(R.id.userimg)).getDrawable());
    }

    @Test
    public void goodThingListsShowNoOldRowWhileTheirReloadIsHeldAndLoadOnceWhenTheViewIsMadeAgain() throws Exception {
        String[] author = signedIn();
        String title = "图书" + System.nanoTime();
        callForData(author[1], "POST", "goodthing/issue", "title", title, "content", "好读", "topic_label", "图书");
        // A second user signs in, so the follow below is made by someone other than the author.
        String[] me = signedIn();
        HWTJListActivity byName = open(HWTJListActivity.class, new Intent(context, HWTJListActivity.class).putExtra("name", "图书"));
        ListView rows = byName.findViewById(R.id.listview);
        int shown = rows.getAdapter().getCount();
        assertTrue(shown > 0);
        // A refresh held at the backend must leave the list with the same number of rows as
        // before.
        refreshWhileHeld(rows);
        assertEquals(shown, rows.getAdapter().getCount());

        TJList3Activity list3 = open(TJList3Activity.class, tile(3));
        HWTJListFragment books = null;
        // Finds the list fragment for the first tab label by its "titler" argument; if several
        // match, the last one found is kept.
        for (Fragment f : list3.getSupportFragmentManager().getFragments())
            if (f instanceof HWTJListFragment && "图书".equals(f.getArguments().getString("titler"))) books = (HWTJListFragment) f;
        assertNotNull(books);
        rows = books.getView().findViewById(R.id.listview);
        shown = rows.getAdapter().getCount();
        refreshWhileHeld(rows);
        assertEquals(shown, rows.getAdapter().getCount());
        // The follow tap reloads the list; the condition waits until this user's followed list
        // holds one entry.
        tapWhileReloadHeld(row(rows, v -> texts(v).contains(title)).findViewById(R.id.guanzhu), rows,
                () -> ((JSONArray) callForData(me[1], "GET", "user/getattentions")).length() == 1);
        assertEquals(shown, rows.getAdapter().getCount());

        // the page's view made again, the fragment kept: page 1 once, not after the rows kept
        list3.getSupportFragmentManager().beginTransaction().detach(books).commitNow();
        list3.getSupportFragmentManager().beginTransaction().attach(books).commitNow();
        settle();
        // The rebuilt view must hold the same count: page one loaded once, not added to the rows
        // the fragment kept.
        assertEquals(shown, ((ListView) books.getView().findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void goodThingDetailWaitsForItsLoadAndShowsNoOldCommentWhileTheReloadIsHeld() throws Exception {
        String[] me = signedIn();
        Intent detail = new Intent(context, HWTJContentActivity.class).putExtra("id", "91").putExtra("laiyuan", 3);
        // back pressed while the detail is loading
        synchronized (backend) {
            Robolectric.buildActivity(HWTJContentActivity.class, detail).setup().pause().stop().destroy();
        }
        settle();

        // the avatar, the comment field and share tapped before the detail has come
        HWTJContentActivity early;
        synchronized (backend) {
            // get returns the activity after setup without finishing it, so it can be tapped while
            // its detail request waits on the monitor.
            early = Robolectric.buildActivity(HWTJContentActivity.class, detail).setup().get();
            click(early, R.id.img);
            click(early, R.id.edit);
            popup().dismiss();
            click(early, R.id.share);
        }
        settle();
        // None of the taps made before the detail arrived started another activity.
        assertNull(nextStarted(early));
        click(early, R.id.img);
        // Once the detail has arrived, the same avatar tap opens the author's profile.
        assertEquals(GeRenZhuYeActivity.class.getName(), nextStarted(early).getComponent().getClassName());

        // a post whose body is missing is shared all the same
        callForData(me[1], "POST", "goodthing/issue", "title", "无正文" + System.nanoTime(), "content", "稍后补", "topic_label", "图书");
        Map<String, Object> post = last("goodthing");
        String id = String.valueOf(post.get("id"));
        synchronized (backend) {
            // The content key is removed from the stored row under the monitor, so the detail is
            // served without a body.
            post.remove("content");
        }
        // A comment is posted first so the comments list has one row to like and unlike.
        callForData(me[1], "POST", "comment/putbygoodthing", "id", id, "comment_content", "先占个座");
        HWTJContentActivity content = open(HWTJContentActivity.class, new Intent(context, HWTJContentActivity.class).putExtra("id", id));
        click(content, R.id.share);
        popup().dismiss();

        // liking, unliking and adding a comment reload the comments; while held, none old shows
        ListView comments = content.findViewById(R.id.listview);
        String list = "comment/getbygoodthing/" + id;
        // The like tap is held until the first comment's praise field is no longer null; the
        // unlike below waits for it to be null again.
        tapWhileReloadHeld(rowWith(content, "先占个座").findViewById(R.id.zan), comments,
                () -> !((JSONArray) callForData(me[1], "GET", list)).getJSONObject(0).isNull("praise"));
        // After the like the counter reads one, and after the unlike it reads zero.
        assertEquals("1", ((TextView) rowWith(content, "先占个座").findViewById(R.id.number)).getText().toString());
        tapWhileReloadHeld(rowWith(content, "先占个座").findViewById(R.id.zan), comments,
                () -> ((JSONArray) callForData(me[1], "GET", list)).getJSONObject(0).isNull("praise"));
        assertEquals("0", ((TextView) rowWith(content, "先占个座").findViewById(R.id.number)).getText().toString());
        click(content, R.id.edit);
        View dialog = popup().getContentView();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("正文呢");
        // Sending the new comment is held until the API lists two comments, and the shown list
        // must then hold both.
        tapWhileReloadHeld(dialog.findViewById(R.id.tv_finish), comments, () -> ((JSONArray) callForData(me[1], "GET", list)).length() == 2);
        assertEquals(2, comments.getAdapter().getCount());
    }
}
