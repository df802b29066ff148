/*
 * Drives the mine-area screens under Robolectric against the backend from AppTest: balance and
 * withdrawal, feedback, the settings web pages, the home banner, personal homepages, and two
 * activities that nothing launches. The tests read and seed that backend's tables directly, and
 * the app reaches it at backend.url(). Each test signs in or creates users, sets up server state,
 * and opens an activity from an Intent taken with nextStarted. It then acts with click, type and
 * performItemClick, and checks views, toasts and backend rows. Some Intents are kept and reused to
 * reopen a screen, so that what one visit stored can be compared with what the next visit loads.
 * The private helpers at the end find rows and views, fetch pages over OkHttp and upload images.
 */
package com.obvalia.haowen.app.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.home.HTPingLunActivity;
import com.obvalia.haowen.app.ui.home.TiWenActivity;
import com.obvalia.haowen.app.ui.message.ChatActivity;
import com.youth.banner.Banner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 10, jobs 6-10: balance and withdrawal, feedback, settings pages, a user's homepage, the two screens nothing starts. */
public class MineEntriesTest extends AppTest {

    // ---- 6. balance and withdrawal ----

    @Test
    public void balanceWithdrawalAndBillList() throws Exception {
        // In these tests the array signedIn returns is used with index 1 as the request token and
        // index 2 as the numeric user id.
        String[] me = signedIn();
        // A balance of 100.0 is expected to show with two decimals, as ¥100.00.
        backend.user(Integer.parseInt(me[2])).put("balance", 100.0);
        // This Intent is kept so the balance screen can be reopened later with the same extras, to
        // see the reloaded balance.
        Intent toBalance = fromMineTab(R.id.wdye);
        MyYuEActivity balance = open(MyYuEActivity.class, toBalance);
        assertEquals("¥100.00", text(balance, R.id.number));

        click(balance, R.id.tixian);
        Intent toWithdraw = nextStarted(balance);
        TiXianActivity withdraw = open(TiXianActivity.class, toWithdraw);
        type(withdraw, R.id.name, "张三");
        type(withdraw, R.id.number, "6222020200112233");
        // 100.01 is one cent over the 100.0 balance, so the withdrawal is refused with 余额不足 and
        // the screen stays open.
        type(withdraw, R.id.edu, "100.01");
        click(withdraw, R.id.go);
        assertEquals("余额不足", toast());
        assertFalse(withdraw.isFinishing());
        // 30 fits within the balance: after this click the screen finishes and the backend balance
        // goes from 100 to 70.
        type(withdraw, R.id.edu, "30");
        click(withdraw, R.id.go);
        assertTrue(withdraw.isFinishing());
        assertEquals(70.0, backend.balance(Integer.parseInt(me[2])), 0.001);

        // Reopening with the same Intent must show the name and card number from the last
        // withdrawal already filled in.
        TiXianActivity again = open(TiXianActivity.class, toWithdraw);
        assertEquals("张三", text(again, R.id.name));
        assertEquals("6222020200112233", text(again, R.id.number));

        MyYuEActivity later = open(MyYuEActivity.class, toBalance);
        assertEquals("¥70.00", text(later, R.id.number));
        // Row 0 of the bill list is expected to be the withdrawal just made, with its type, the
        // negated amount and the payment method among its texts.
        List<String> bill = texts(row(later.findViewById(R.id.listview), 0));
        assertTrue(bill.toString(), bill.containsAll(Arrays.asList("提现", "- ¥30.00", "支付方式：余额")));
    }

    /**
     * The form is checked field by field in a fixed order (name, card number, amount), and each
     * refused click shows only the first missing field's toast.
     */
    @Test
    public void withdrawalNeedsEveryField() throws Exception {
        signedIn();
        // built as MyYuEActivity's "tixian" builds it
        TiXianActivity withdraw = open(TiXianActivity.class, new Intent(context, TiXianActivity.class));
        assertEquals("", text(withdraw, R.id.name));
        click(withdraw, R.id.go);
        assertEquals("请填写名字", toast());
        type(withdraw, R.id.name, "张三");
        click(withdraw, R.id.go);
        assertEquals("请填写银行卡号", toast());
        type(withdraw, R.id.number, "6222020200112233");
        click(withdraw, R.id.go);
        assertEquals("请填写提现金额", toast());
        // After three refused clicks the screen is still open.
        assertFalse(withdraw.isFinishing());
    }

    // ---- 7. feedback ----

    @Test
    public void feedbackCountsAndIsSent() throws Exception {
        String[] me = signedIn();
        FeedbackActivity feedback = open(FeedbackActivity.class, fromMineTab(R.id.gjyj));
        // The counter starts at 0 out of a 200-character limit.
        assertEquals("0/200", text(feedback, R.id.number));
        click(feedback, R.id.go);
        assertEquals("请填写反馈信息", toast());
        type(feedback, R.id.activity_feedback_feedback_edt, "首页加载太慢");
        // The counter counts characters: 首页加载太慢 has six, so it shows 6/200.
        assertEquals("6/200", text(feedback, R.id.number));
        click(feedback, R.id.go);
        assertTrue(feedback.isFinishing());
        // The complaint row must carry both the signed-in user's id and the exact text typed.
        assertTrue(backend.tables.get("complaints").stream()
                .anyMatch(c -> c.get("user_id").equals(Integer.parseInt(me[2])) && "首页加载太慢".equals(c.get("complaint"))));
    }

    // ---- 8. settings pages ----

    @Test
    public void settingsOpenTheStandInPages() throws Exception {
        signedIn();
        SetActivity settings = open(SetActivity.class, fromMineTab(R.id.sz));
        // These three arrays run in parallel: entry k is the button, titles[k] the WebActivity
        // header, and pages[k] the HTML title of the page it loads. 帮助 is the one case where
        // header and page title differ.
        int[] entries = {R.id.bz, R.id.gywm, R.id.yhxy, R.id.ysxy, R.id.lxwm};
        String[] titles = {"帮助", "关于我们", "用户协议", "隐私协议", "联系我们"};
        String[] pages = {"帮助中心", "关于我们", "用户协议", "隐私协议", "联系我们"};
        // Each click starts exactly one activity and nextStarted consumes it, which keeps the loop
        // in step with the arrays.
        for (int k = 0; k < entries.length; k++) {
            click(settings, entries[k]);
            WebActivity web = open(WebActivity.class, nextStarted(settings));
            assertEquals(titles[k], text(web, R.id.title));
            assertTrue(page(web).contains("<title>" + pages[k] + "</title>"));
        }

        click(settings, R.id.cjwt);
        WenTiListActivity problems = open(WenTiListActivity.class, nextStarted(settings));
        ListView list = problems.findViewById(R.id.listview);
        // At least two questions are needed so that row 1 exists.
        assertTrue(list.getAdapter().getCount() >= 2);
        String title = texts(row(list, 1)).get(0);
        // Clicking position 1 must start WebActivity with type 5, the question's own title as
        // header, and that title as an h3 in the fetched page.
        list.performItemClick(row(list, 1), 1, 1);
        Intent toProblem = nextStarted(problems);
        assertEquals(5, toProblem.getIntExtra("type", 0));
        WebActivity web = open(WebActivity.class, toProblem);
        assertEquals(title, text(web, R.id.title));
        assertTrue(page(web).contains("<h3>" + title + "</h3>"));
    }

    @Test
    public void homeBannerOpensItsUrl() throws Exception {
        signedIn();
        MainActivity main = open(MainActivity.class);
        // The banner lives inside a fragment, so the whole decor view is searched for it. Then the
        // view its RecyclerView shows at the current item is clicked.
        Banner<?, ?> banner = find(main.getWindow().getDecorView(), Banner.class);
        assertNotNull(banner);
        click(find(banner, RecyclerView.class).getLayoutManager().findViewByPosition(banner.getCurrentItem()));
        WebActivity2 web = open(WebActivity2.class, nextStarted(main));
        // The URL comes from the WebView shadow's last load. Fetching it directly proves it serves
        // a complete HTML document.
        String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url() + "/api/v1/system/"));
        assertTrue(get(url).contains("</html>"));
    }

    // ---- 9. a user's homepage ----

    @Test
    public void myHomepageShowsAndEditsWhatIsMine() throws Exception {
        String[] me = signedIn();
        int uid = Integer.parseInt(me[2]);
        // A second account is created and both users are marked certified before any
        // paid-consultation call.
        String[] other = newUser("secret1");
        backend.user(uid).put("is_auth", 1);
        backend.user(Integer.parseInt(other[2])).put("is_auth", 1);
        File png = pngFile();
        // Profile, education, job, consultation and post are all set through the server's
        // endpoints with the user's token, so the homepage shows what those endpoints stored.
        callForData(me[1], "PUT", "user/updateinfo", "nickname", "小明", "signature", "爱提问", "self_description", "数学系学生");
        callForData(me[1], "POST", "user/updateeducation", "educations",
                "[{\"education\":\"本科\",\"school\":\"北京大学\",\"specialty\":\"数学\",\"terr\":\"物理\",\"specialty02\":\"\",\"terr02\":\"\"}]");
        callForData(me[1], "POST", "user/updateuserjod", "jobs", "[{\"industry\":\"教育\",\"company\":\"某学校\",\"job\":\"助教\"}]");
        callForData(me[1], "POST", "user/openpaidconsultation", "consultats", "[{\"topic_id\":\"11\",\"describe\":\"考研经验\",\"price\":\"10\"}]");
        callForData(me[1], "POST", "forum/putexperience", "topic_id", "11", "title", "我的考研路", "content", "一年的准备");
        callForData(other[1], "POST", "user/openpaidconsultation", "consultats", "[{\"topic_id\":\"12\",\"describe\":\"留学申请\",\"price\":\"20\"}]");
        // Following the other user puts them in the homepage's followed strip, checked further
        // down.
        callForData(me[1], "GET", "user/doattention/" + other[2]);
        upload(me[1], "uploadheadimg", png);
        upload(me[1], "uploadwallimg", png);

        GeRenZhuYeActivity home = open(GeRenZhuYeActivity.class, fromMineTab(R.id.grzy));
        assertEquals(View.GONE, home.findViewById(R.id.guanzhu).getVisibility());
        assertEquals("小明", text(home, R.id.name));
        // Only the single post from putexperience is counted; the other counters stay at 0.
        assertEquals("0问答 | 0关注 | 1发帖 | 0评分", text(home, R.id.number));
        assertEquals("爱提问", text(home, R.id.jianjie));
        assertEquals("数学系学生", text(home, R.id.zishu));
        assertEquals(Collections.singletonList("考研"), texts(home.findViewById(R.id.biaoqian)));
        // The school line is school, two spaces, degree. The specialty line tags the second
        // subject with (辅) and keeps two trailing spaces for the empty specialty02 and terr02.
        assertTrue(texts(row(home.findViewById(R.id.xllist), 0)).containsAll(Arrays.asList("院校：北京大学  本科", "专业：数学  物理(辅)  ")));
        assertTrue(texts(row(home.findViewById(R.id.zylist), 0)).containsAll(Arrays.asList("行业：教育", "公司：某学校", "职位：助教")));
        ImageView avatar = home.findViewById(R.id.img), wall = home.findViewById(R.id.bgimg);
        // The avatar counts as loaded only once it is no longer the R.mipmap.icon placeholder.
        waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.icon);
        waitFor(() -> wall.getDrawable() != null);

        ViewPager pager = home.findViewById(R.id.viewpager);
        // Pager page 0 holds the consultation list and page 1 the post list; each is the first
        // ListView found in its page.
        ListView topics = find(pager.getChildAt(0), ListView.class), posts = find(pager.getChildAt(1), ListView.class);
        assertTrue(texts(row(topics, 0)).contains("考研经验"));
        // Deleting the consultation empties the list. On the server the row is kept and flagged
        // deleted, not removed.
        click(row(topics, 0).findViewById(R.id.delete));
        assertEquals(0, topics.getAdapter().getCount());
        assertTrue(backend.tables.get("consults").stream().anyMatch(c -> "考研经验".equals(c.get("describe")) && Boolean.TRUE.equals(c.get("deleted"))));
        assertTrue(texts(row(posts, 0)).contains("我的考研路"));
        click(row(posts, 0).findViewById(R.id.delete));
        assertEquals(0, posts.getAdapter().getCount());

        // The followed user is the first child of this container.
        View followed = ((LinearLayout) home.findViewById(R.id.linear)).getChildAt(0);
        // A user with no nickname is shown as 用户 followed by other[0] from its eighth character
        // on.
        assertTrue(texts(followed).contains("用户" + other[0].substring(7)));
        // Tapping ll expands the followed user's consultation list, which was hidden.
        click(followed.findViewById(R.id.ll));
        ListView items = followed.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, items.getVisibility());
        // Choosing the 留学申请 consultation (price 20) must start TiWenActivity with that user's id,
        // the title 留学 and the price 20.
        items.performItemClick(row(items, 0), 0, 0);
        Intent ask = nextStarted(home);
        assertEquals(TiWenActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(other[2], ask.getStringExtra("userid"));
        assertEquals("留学", ask.getStringExtra("title"));
        assertEquals("20", ask.getStringExtra("price"));
        // pingfen opens HTPingLunActivity with the same single title in its names list.
        click(followed.findViewById(R.id.pingfen));
        Intent comments = nextStarted(home);
        assertEquals(HTPingLunActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(Collections.singletonList("留学"), comments.getStringArrayListExtra("names"));

        String oldWall = String.valueOf(backend.user(uid).get("wall"));
        // pickPicture replaces the wall image. The stored wall value must change, and the bytes
        // served at the new value must equal the picked file.
        File picked = pickPicture(home, R.id.bgimg);
        String newWall = String.valueOf(backend.user(uid).get("wall"));
        assertFalse(newWall.equals(oldWall));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), bytes(newWall));
    }

    @Test
    public void anotherUsersHomepageFollowsAndChats() throws Exception {
        String[] me = signedIn();
        String[] other = newUser("secret1");
        callForData(other[1], "POST", "forum/putexperience", "topic_id", "11", "title", "他的帖子", "content", "内容");
        callForData(me[1], "GET", "user/doattention/" + other[2]);
        GeRenZhuYeActivity mine = open(GeRenZhuYeActivity.class, fromMineTab(R.id.grzy));
        // Tapping a followed user's avatar on my own homepage opens that user's homepage.
        click(((LinearLayout) mine.findViewById(R.id.linear)).getChildAt(0).findViewById(R.id.img));
        GeRenZhuYeActivity home = open(GeRenZhuYeActivity.class, nextStarted(mine));

        assertEquals("用户" + other[0].substring(7), text(home, R.id.name));
        ListView posts = find(((ViewPager) home.findViewById(R.id.viewpager)).getChildAt(1), ListView.class);
        assertTrue(texts(row(posts, 0)).contains("他的帖子"));
        // The delete control is hidden on another user's post.
        assertEquals(View.GONE, row(posts, 0).findViewById(R.id.delete).getVisibility());
        assertEquals("已关注", text(home, R.id.guanzhu));
        // Each tap toggles the follow state. The server's info reply has a null attention after
        // unfollowing and a non-empty object after following again.
        click(home, R.id.guanzhu);
        assertEquals("+关注", text(home, R.id.guanzhu));
        assertTrue(((JSONObject) callForData(me[1], "GET", "userhome/" + other[2] + "/info")).isNull("attention"));
        click(home, R.id.guanzhu);
        assertEquals("已关注", text(home, R.id.guanzhu));
        assertTrue(((JSONObject) callForData(me[1], "GET", "userhome/" + other[2] + "/info")).getJSONObject("attention").length() > 0);

        click(home, R.id.message);
        Intent chat = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat id is IHW followed by the user id, and ChatActivity shows that id as its title.
        assertEquals("IHW" + other[2], chat.getStringExtra("id"));
        assertEquals("IHW" + other[2], text(open(ChatActivity.class, chat), R.id.title));
    }

    @Test
    public void aSignedOutVisitorChatsAndIsAskedToLogInToFollow() throws Exception {
        String[] other = newUser("secret1");
        // as a goods row's avatar opens it, with no check for a login; the profile is refused
        GeRenZhuYeActivity home = open(GeRenZhuYeActivity.class, new Intent(context, GeRenZhuYeActivity.class).putExtra("id", other[2]));
        assertEquals("请先登录", toast());
        click(home, R.id.message);
        assertEquals("IHW" + other[2], nextStarted(home).getStringExtra("id"));
        // Toasts are cleared so the next 请先登录 is the follow tap's own, not the one left over from
        // opening.
        ShadowToast.reset();
        click(home, R.id.guanzhu);
        assertEquals("请先登录", toast());
        // The follow label stays unchanged because the tap was refused.
        assertEquals("+关注", text(home, R.id.guanzhu));
    }

    @Test
    public void aReusedTopicRowShowsOnlyItsOwnTopic() {
        MainActivity main = open(MainActivity.class);
        DataBean full = new DataBean();
        full.topic_name = "考研";
        full.describe = "考研经验";
        full.price = "10";
        full.userinfo = new DataBean.UserinfoBean();
        full.userinfo.nickname = "小明";
        full.userinfo.topic_tab = "考研";
        full.userinfo.headimgurl = backend.url() + "/static/avatar.png";
        DataBean bare = new DataBean();
        bare.userinfo = new DataBean.UserinfoBean();
        // Row 0 has every field set; row 1 has an empty author and no topic fields.
        GRZXHuaTiAdapter adapter = new GRZXHuaTiAdapter(main, Arrays.asList(full, bare));
        ListView parent = new ListView(main);
        View row = adapter.getView(0, null, parent);
        assertTrue(texts(row).containsAll(Arrays.asList("小明", "考研", "考研经验", "10")));

        // the same row view bound to a topic whose author has no avatar, name or tag, and which has no name, description or price
        assertSame(row, adapter.getView(1, row, parent));
        // Each text field is reset to empty and the avatar goes back to R.mipmap.icon, so nothing
        // from row 0 carries over.
        for (int id : new int[]{R.id.name, R.id.jineng, R.id.tv1, R.id.tv2, R.id.price}) assertEquals("", text(row, id));
        assertEquals(R.mipmap.icon, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
    }

    // ---- 10. screens nothing starts ----

    @Test
    public void unstartedScreensOpenAndClose() throws Exception {
        signedIn();
        // getActivityInfo throws NameNotFoundException for an activity the manifest does not
        // declare, so this also proves each screen is registered.
        for (Class<? extends Activity> screen : Arrays.asList(QianMingActivity.class, ShenQingJJActivity.class)) {
            Activity activity = open(screen);
            assertNotNull(context.getPackageManager().getActivityInfo(activity.getComponentName(), 0));
            click(activity, R.id.back);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        // On QianMingActivity, go also closes the screen.
        QianMingActivity sign = open(QianMingActivity.class);
        click(sign, R.id.go);
        assertTrue(sign.isFinishing());
    }

    // ---- steps ----

    /** Opens the app, goes to the mine tab and taps the entry: the screen the app starts. */
    private Intent fromMineTab(int entry) {
        MainActivity main = open(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(4);
        settle();
        click(main, entry);
        return nextStarted(main);
    }

    /**
     * settle runs after setText so that work posted by the change, such as the feedback counter,
     * happens before the next check.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        settle();
    }

    /** Row k of a list as the list shows it. */
    private static View row(ListView list, int k) {
        // getChildAt takes an index relative to the first visible row. A row that is not shown
        // comes back null and is built fresh through the adapter instead, not attached to the
        // list.
        View v = list.getChildAt(k - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(k, null, list);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search in preorder: returns v itself if it matches, otherwise the first
        // match among its descendants, or null if there is none.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page the WebView was given, fetched from where it points (the stand-in). */
    private static String page(WebActivity web) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
        // The URL must point under the server's system path before it is fetched.
        assertTrue(url, url.startsWith(backend.url() + "/api/v1/system/"));
        return get(url);
    }

    private static String get(String url) throws Exception {
        // The body is decoded as UTF-8 so the Chinese titles compare correctly.
        return new String(bytes(url), "UTF-8");
    }

    private static byte[] bytes(String url) throws Exception {
        // Reads the whole response body from a new client.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    private static void upload(String token, String kind, File file) throws Exception {
        // Sends the file as the multipart part "file" with type image/png to the upload endpoint
        // for this kind, carrying the token header.
        Request request = new Request.Builder().url(backend.url() + "/api/v1/upload/" + kind).header("token", token)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file)).build()).build();
        // The response is closed without its status being read.
        new OkHttpClient().newCall(request).execute().close();
    }
}
