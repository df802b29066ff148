/*
 * Drives the home tab's screens under Robolectric against the backend inherited from AppTest, and
 * checks both what the lists show and what the backend records. Each test signs in or stays a
 * guest, opens MainActivity, and pulls HomeFragment and its child pages out of the fragment
 * managers. HomeFragment1 holds the hot pages, HomeFragment2 the recommend page and HomeFragment3
 * the following list. The test then taps, pulls or refreshes and checks counts, labels and the
 * next started Intent. Follow state is checked twice: on the row's guanzhu label, and through
 * user/getattentions called with the signed-in token.
 */
package com.obvalia.haowen.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.ui.jingyan.TieZiContentActivity;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.ui.mine.WebActivity2;
import com.google.gson.Gson;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs reached from the home tab: 热榜, 推荐 and 关注, a topic's answerers, a user's consultation comments, a topic page. */
public class HomeFragmentTest extends AppTest {

    /**
     * Ten answerers on topic 15 make the hot user list run past its first page of 10. The hot
     * topic list stays at 6 rows through both a refresh and a load-more.
     */
    @Test
    public void hotTabPagesAndFollowsThenFollowingTabUnfollows() throws Exception {
        // These users are made before signing in, so the signed-in user is not one of them.
        for (int k = 0; k < 10; k++) answerer(15);
        String[] me = signedIn();
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        // Page 0 of the hot pager lists topics and page 1 lists users. Both are reached through
        // HomeFragment's child fragment manager.
        ViewPager pages = fragment(home.getChildFragmentManager(), HomeFragment1.class).getView().findViewById(R.id.viewpager);
        ListView topics = pages.getChildAt(0).findViewById(R.id.listview);
        ListView users = pages.getChildAt(1).findViewById(R.id.listview);

        assertEquals(6, topics.getAdapter().getCount());
        assertTrue(texts(topics).contains("考研"));
        // The count staying 6 after the refresh shows the rows are replaced, not added to. Staying
        // 6 after load-more shows the topics come as a single page.
        pullToRefresh(topics);
        assertEquals(6, topics.getAdapter().getCount());
        pullToLoadMore(topics);
        assertEquals(6, topics.getAdapter().getCount());
        assertEquals(10, users.getAdapter().getCount());
        pullToLoadMore(users);
        assertTrue(users.getAdapter().getCount() > 10);

        View row = users.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
        // Following reloads the user list from its first page, so the rows added by the earlier
        // load-more are gone and the count falls back to 10.
        click(row.findViewById(R.id.guanzhu));
        assertEquals(10, users.getAdapter().getCount());
        // The row is looked up again by name, because the reload rebinds the list's rows.
        assertEquals("已关注", label(row(users, name)));
        // The token in me[1] identifies the signed-in user, whose follow list now holds exactly
        // the one user.
        assertEquals(1, ((JSONArray) callForData(me[1], "GET", "user/getattentions")).length());

        ListView followed = fragment(home.getChildFragmentManager(), HomeFragment3.class).getView().findViewById(R.id.listview);
        // A second follow is made straight through the API, so the following tab only learns of it
        // on a refresh.
        String[] plain = newUser("secret1");
        callForData(me[1], "GET", "user/doattention/" + plain[2]);
        pullToRefresh(followed);
        assertEquals(2, followed.getAdapter().getCount());
        // Unfollowing from this tab removes that row at once, without a refresh.
        click(row(followed, name).findViewById(R.id.guanzhu));
        assertEquals(1, followed.getAdapter().getCount());
        // the row left reuses the unfollowed one's view and shows none of its signature, price or school
        View left = followed.getChildAt(0);
        for (int id : new int[]{R.id.jineng, R.id.price, R.id.school}) assertEquals("", ((TextView) left.findViewById(id)).getText().toString());
        // Only the follow made through the API is left in the backend.
        assertEquals(1, ((JSONArray) callForData(me[1], "GET", "user/getattentions")).length());
        // The hot tab is not updated by a change made on the following tab until it is refreshed;
        // after that the user is followable again.
        pullToRefresh(users);
        assertEquals("+关注", label(row(users, name)));
    }

    /**
     * Checks the recommend page: the banner opens WebActivity2 on the slide's banner_url, and the
     * topic grids open the TJList activities. A teacher row expands to its consultations, its
     * follow button toggles, and the search box opens SearchActivity.
     */
    @Test
    public void recommendTabOpensBannerTopicsAndConsultationsFollowsAndSearches() throws Exception {
        String[] me = signedIn();
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        View rec = fragment(home.getChildFragmentManager(), HomeFragment2.class).getView();

        Banner banner = rec.findViewById(R.id.banner);
        RecyclerView slides = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // The current slide is found in ViewPager2's inner RecyclerView by adapter position.
        // getRealPosition below turns that position, which can differ from the data index, into
        // the row of the banners table.
        click(slides.findViewHolderForAdapterPosition(banner.getCurrentItem()).itemView);
        Intent web = nextStarted(main);
        assertEquals(WebActivity2.class.getName(), web.getComponent().getClassName());
        Map<String, Object> first = backend.tables.get("banners").get(banner.getAdapter().getRealPosition(banner.getCurrentItem()));
        assertEquals(first.get("banner_url"), web.getStringExtra("url"));
        // Opening the started activity with the same intent checks, through the WebView shadow,
        // that the URL is actually loaded.
        WebActivity2 page = open(WebActivity2.class, web);
        assertEquals(first.get("banner_url"), shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());

        ViewPager grids = rec.findViewById(R.id.viewpager);
        // There are two grid pages. Items on the second page (数码, 文具) start TJList3Activity, while
        // 家教辅导 on the first starts TJList2Activity.
        assertEquals(2, grids.getAdapter().getCount());
        AdapterView<?> second = grids.getChildAt(1).findViewById(R.id.gridview);
        tapItem(second, "数码");
        assertEquals(TJList3Activity.class.getName(), nextStarted(main).getComponent().getClassName());
        tapItem(second, "文具");
        assertEquals(TJList3Activity.class.getName(), nextStarted(main).getComponent().getClassName());
        tapItem(grids.getChildAt(0).findViewById(R.id.gridview), "家教辅导");
        assertEquals(TJList2Activity.class.getName(), nextStarted(main).getComponent().getClassName());

        LinearLayout linear = rec.findViewById(R.id.linear);
        View teacher = row(linear, "张老师");
        ListView items = teacher.findViewById(R.id.listview);
        // Tapping the row's ll area expands its nested consultation list. It must be visible
        // before one of its items is clicked.
        click(teacher.findViewById(R.id.ll));
        assertEquals(View.VISIBLE, items.getVisibility());
        // performItemClick is given a view the adapter builds for position 0. It returns true only
        // when an item click listener handled the click.
        assertTrue(items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0));
        Intent ask = nextStarted(main);
        assertEquals(TiWenActivity.class.getName(), ask.getComponent().getClassName());
        // All four extras travel as strings: the consultation id, the owner's user id, the topic
        // name and the price.
        assertEquals("61", ask.getStringExtra("id"));
        assertEquals("1", ask.getStringExtra("userid"));
        assertEquals("考研", ask.getStringExtra("title"));
        assertEquals("10", ask.getStringExtra("price"));

        click(teacher.findViewById(R.id.guanzhu));
        assertEquals("已关注", label(row(linear, "张老师")));
        // The one follow recorded is of user_id 1, the id the asking intent above carried for 张老师.
        assertEquals(1, ((JSONArray) callForData(me[1], "GET", "user/getattentions")).getJSONObject(0).getInt("user_id"));
        click(row(linear, "张老师").findViewById(R.id.guanzhu));
        assertEquals("+关注", label(row(linear, "张老师")));
        assertEquals(0, ((JSONArray) callForData(me[1], "GET", "user/getattentions")).length());

        click(home.getView().findViewById(R.id.edit));
        assertEquals(SearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Tapping the hot topic 法律 starts HTClassListActivity with id "16". There, eleven answerers of
     * that topic overflow a page of 10, and each row shows the price and can be followed and
     * unfollowed.
     */
    @Test
    public void hotTopicOpensItsAnswerersPagedAndFollowable() throws Exception {
        // Each answerer offers topic 16 at price 5, which later shows on every row as ￥5.
        for (int k = 0; k < 11; k++) answerer(16);
        String[] me = signedIn();
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        ViewPager pages = fragment(home.getChildFragmentManager(), HomeFragment1.class).getView().findViewById(R.id.viewpager);
        tapItem(pages.getChildAt(0).findViewById(R.id.listview), "法律");
        Intent intent = nextStarted(main);
        assertEquals("16", intent.getStringExtra("id"));
        HTClassListActivity topic = open(HTClassListActivity.class, intent);
        ListView users = topic.findViewById(R.id.listview);

        assertEquals(10, users.getAdapter().getCount());
        pullToLoadMore(users);
        assertTrue(users.getAdapter().getCount() > 10);
        // Only the rows currently laid out as children are checked, not every adapter position.
        for (int k = 0; k < users.getChildCount(); k++) assertTrue(texts(users.getChildAt(k)).contains("￥5"));

        View row = users.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
        click(row.findViewById(R.id.guanzhu));
        assertEquals("已关注", label(row(users, name)));
        // The follow is matched by nickname, since the row shows only the name.
        assertEquals(name, ((JSONArray) callForData(me[1], "GET", "user/getattentions")).getJSONObject(0).getString("nickname"));
        click(row(users, name).findViewById(R.id.guanzhu));
        assertEquals("+关注", label(row(users, name)));
        assertEquals(0, ((JSONArray) callForData(me[1], "GET", "user/getattentions")).length());
    }

    /**
     * A teacher offers consultations on topics 15 and 13. One asker buys the first eleven times,
     * paying each order and commenting on it. The comments page has one HTPingLunFragment per
     * consultation, pages its comments 10 at a time, and a like changes the count from 0 to 1 and
     * back.
     */
    @Test
    public void consultationCommentsArePagedAndLiked() throws Exception {
        String[] teacher = answerer(15, 13);
        // The first consultation user/getpaidconsultation lists for the teacher is the one every
        // order below is placed on.
        String psychology = ((JSONArray) callForData(teacher[1], "GET", "user/getpaidconsultation")).getJSONObject(0).getString("id");
        String[] asker = newUser("secret1");
        // The balance is written straight into the backend's user row. 100 covers eleven orders at
        // the price 5 set by answerer, 55 in all.
        backend.user(Integer.parseInt(asker[2])).put("balance", 100.0);
        // Each round places an order, pays it by its order_no with pay_type 3, then comments on it
        // by its id. Both values come from the order call, so the three calls must run in this
        // order.
        for (int k = 1; k <= 11; k++) {
            JSONObject order = (JSONObject) callForData(asker[1], "POST", "consult/putquestplaceorder", "consult_id", psychology, "description", "问题" + k);
            callForData(asker[1], "POST", "consult/paid/" + order.getString("order_no"), "pay_type", "3");
            callForData(asker[1], "POST", "comment/putbyconsult", "order_id", order.getString("id"), "comment_content", "评论" + k, "score", "5");
        }
        signedIn();
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        LinearLayout linear = fragment(home.getChildFragmentManager(), HomeFragment2.class).getView().findViewById(R.id.linear);
        // The teacher's row is found by a name built from 用户 plus the mobile number from its
        // eighth character on.
        click(row(linear, "用户" + teacher[0].substring(7)).findViewById(R.id.pingfen));
        Intent intent = nextStarted(main);
        assertEquals(HTPingLunActivity.class.getName(), intent.getComponent().getClassName());
        HTPingLunActivity comments = open(HTPingLunActivity.class, intent);
        String screen = screenText(comments);
        assertTrue(screen, screen.contains("心理") && screen.contains("求职"));
        // one page per consultation; Glide keeps a fragment of its own there too
        assertEquals(2, comments.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HTPingLunFragment).count());

        ListView list = fragment(comments.getSupportFragmentManager(), HTPingLunFragment.class).getView().findViewById(R.id.listview);
        assertEquals(10, list.getAdapter().getCount());
        // With 11 comments and a first page of 10, 评论11, the last one written, is already on the
        // first page.
        assertTrue(texts(list).contains("评论11"));
        pullToLoadMore(list);
        assertEquals(11, list.getAdapter().getCount());

        View first = row(list, "评论11");
        assertEquals("0", ((TextView) first.findViewById(R.id.number)).getText().toString());
        click(first.findViewById(R.id.zan));
        // The row is looked up again after the like, because the list's rows are rebound.
        first = row(list, "评论11");
        assertEquals("1", ((TextView) first.findViewById(R.id.number)).getText().toString());
        // The liked state is read from the resource id the zan icon's drawable was made from.
        assertEquals(R.mipmap.ic_dianzan2, shadowOf(((android.widget.ImageView) first.findViewById(R.id.zan)).getDrawable()).getCreatedFromResId());
        click(first.findViewById(R.id.zan));
        assertEquals("0", ((TextView) row(list, "评论11").findViewById(R.id.number)).getText().toString());
    }

    /**
     * Tapping 考研 in the first recommend grid starts TJListActivity. Its first tab lists answerers,
     * and its second lists only experiences of that topic, each opening TieZiContentActivity with
     * the post's id.
     */
    @Test
    public void topicPageShowsItsAnswerersAndExperiences() throws Exception {
        String[] me = signedIn();
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        ViewPager grids = fragment(home.getChildFragmentManager(), HomeFragment2.class).getView().findViewById(R.id.viewpager);
        tapItem(grids.getChildAt(0).findViewById(R.id.gridview), "考研");
        Intent intent = nextStarted(main);
        assertEquals(TJListActivity.class.getName(), intent.getComponent().getClassName());
        TJListActivity topic = open(TJListActivity.class, intent);
        ViewPager pages = topic.findViewById(R.id.viewpager);
        ListView answers = pages.getChildAt(0).findViewById(R.id.listview);
        ListView posts = pages.getChildAt(1).findViewById(R.id.listview);

        show(answers, "张老师");
        assertTrue(texts(posts).contains("考研数学一百四十分的复习节奏"));
        // 留学申请时间线 is not listed on this topic's page.
        assertFalse(texts(posts).contains("留学申请时间线"));
        click(row(answers, "张老师").findViewById(R.id.guanzhu));
        assertEquals(1, ((JSONArray) callForData(me[1], "GET", "user/getattentions")).getJSONObject(0).getInt("user_id"));
        click(row(posts, "考研数学一百四十分的复习节奏").findViewById(R.id.ll));
        Intent post = nextStarted(topic);
        assertEquals(TieZiContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("71", post.getStringExtra("id"));
    }

    /**
     * With no one signed in, both following a hot user and asking a teacher start LoginActivity
     * instead.
     */
    @Test
    public void guestIsSentToLoginToFollowOrAsk() {
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        ViewPager pages = fragment(home.getChildFragmentManager(), HomeFragment1.class).getView().findViewById(R.id.viewpager);
        View row = ((ListView) pages.getChildAt(1).findViewById(R.id.listview)).getChildAt(0);
        click(row.findViewById(R.id.guanzhu));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The label stays +关注, since the follow was never made.
        assertEquals("+关注", label(row));

        LinearLayout linear = fragment(home.getChildFragmentManager(), HomeFragment2.class).getView().findViewById(R.id.linear);
        View teacher = row(linear, "张老师");
        click(teacher.findViewById(R.id.ll));
        ListView items = teacher.findViewById(R.id.listview);
        assertTrue(items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** Scrolls the list to the row that shows the text (other tests add answerers to the same topic). */
    private void show(ListView list, String text) {
        // Each position's text is read from a fresh view built by the adapter, so rows not yet on
        // screen are searched too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // setSelection scrolls the row into the laid-out children. settle lets layout run
                // before the children's texts are read again.
                list.setSelection(i);
                settle();
                assertTrue(texts(list).contains(text));
                return;
            }
        }
        fail(text + " is not listed");
    }

    /** A new user with verified education who offers paid consultation on these topics: {mobile, token, uid}. */
    private String[] answerer(int... topics) throws Exception {
        String[] u = newUser("secret1");
        // is_auth is set straight in the backend's user row before the consultations are opened.
        backend.user(Integer.parseInt(u[2])).put("is_auth", 1);
        JSONArray items = new JSONArray();
        // Each topic id becomes one consultation, described as 咨询 plus the id and priced "5" as a
        // string.
        for (int t : topics) items.put(new JSONObject().put("topic_id", t).put("describe", "咨询" + t).put("price", "5"));
        // The consultations go as one JSON string in the consultats field.
        callForData(u[1], "POST", "user/openpaidconsultation", "consultats", items.toString());
        return u;
    }

    /**
     * This is the follow button's text, which the tests expect to be 已关注 when followed and +关注
     * when not.
     */
    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.guanzhu)).getText().toString();
    }

    /**
     * An answerer's only consultation (topic 21) and only experience (topic 14) are listed, then
     * both rows are marked deleted in the backend. After a refresh, each tab has no adapter rows
     * and no child view showing the old text.
     */
    @Test
    public void topicPageRefreshedToNothingLeavesNoRows() throws Exception {
        // topic 21 takes the only consultation and topic 14 the only experience here
        String[] a = answerer(21);
        // System.nanoTime makes the title unique, so a row left in the backend by another test
        // cannot match it.
        String name = "用户" + a[0].substring(7), title = "编程入门" + System.nanoTime();
        callForData(a[1], "POST", "forum/putexperience", "topic_id", "14", "title", title, "content", "先学一门语言");
        // Two separate TJListActivity screens are used: tab 0 of the topic 21 screen shows
        // answerers, and tab 1 of the topic 14 screen shows experiences.
        TJListActivity answersPage = open(TJListActivity.class, new Intent(context, TJListActivity.class).putExtra("id", "21"));
        ListView answers = ((ViewPager) answersPage.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.listview);
        TJListActivity postsPage = open(TJListActivity.class, new Intent(context, TJListActivity.class).putExtra("id", "14"));
        ListView posts = ((ViewPager) postsPage.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.listview);
        assertTrue(texts(answers).contains(name));
        assertTrue(texts(posts).contains(title));

        // both are withdrawn: each refreshed tab shows no stale row
        synchronized (backend) {
            // newestRow picks the latest consults and experience rows of user a[2]. Both rows are
            // marked inside one block synchronized on backend.
            newestRow("consults", a[2]).put("deleted", true);
            newestRow("experience", a[2]).put("deleted", true);
        }
        pullToRefresh(answers);
        pullToRefresh(posts);
        // Both the adapter count and the shown texts are checked. An emptied adapter alone would
        // not prove that no old child view still shows the row.
        assertEquals(0, answers.getAdapter().getCount());
        assertFalse(texts(answers).contains(name));
        assertEquals(0, posts.getAdapter().getCount());
        assertFalse(texts(posts).contains(title));
    }

    @Test
    public void userCardReusedForAUserWithoutAvatarOrNameShowsNoneOfThePrevious() throws Exception {
        MainActivity main = open(MainActivity.class);
        // The first user has a nickname, topic_tab and an avatar URL on the backend. The second
        // has only a user_id, so every field set by the first must be cleared when the view is
        // reused.
        List<DataBean> users = Arrays.asList(
                new Gson().fromJson("{\"user_id\":\"1\",\"nickname\":\"甲\",\"topic_tab\":\"考研#留学\",\"headimgurl\":\"" + backend.url() + "/static/u1.png\"}", DataBean.class),
                new Gson().fromJson("{\"user_id\":\"2\"}", DataBean.class));
        View row = reboundAfterAvatar(new TuijianListAdapter(main, users, 2), R.id.img);
        // Name, signature text and avatar must all be blank for the user who has none of them.
        assertEquals("", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.jineng)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.img)).getDrawable());
    }

    /**
     * Follows the first hot user while the list's reload is held. The list must keep the same
     * number of rows, and then show the user as followed.
     */
    @Test
    public void hotUsersShowNoOldRowWhileTheReloadAfterAFollowIsHeld() throws Exception {
        String[] me = signedIn();
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        ViewPager pages = fragment(home.getChildFragmentManager(), HomeFragment1.class).getView().findViewById(R.id.viewpager);
        ListView users = pages.getChildAt(1).findViewById(R.id.listview);
        int shown = users.getAdapter().getCount();
        String name = text(users.getChildAt(0), R.id.name);
        // The condition is met once the backend holds one follow for the signed-in user.
        tapWhileReloadHeld(users.getChildAt(0).findViewById(R.id.guanzhu), users, () -> attentions(me).length() == 1);
        assertEquals(shown, users.getAdapter().getCount());
        assertEquals("已关注", label(row(users, name)));
    }

    @Test
    public void followingTabEmptiesWhenItsLastFollowIsDropped() throws Exception {
        String[] me = signedIn();
        String[] other = newUser("secret1");
        callForData(me[1], "GET", "user/doattention/" + other[2]);
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        ListView followed = fragment(home.getChildFragmentManager(), HomeFragment3.class).getView().findViewById(R.id.listview);
        // The single follow made through the API before opening is the only row.
        assertEquals(1, followed.getChildCount());
        click(followed.getChildAt(0).findViewById(R.id.guanzhu));
        assertEquals(0, attentions(me).length());
        assertEquals(0, followed.getAdapter().getCount());
        // The child count must also reach 0. If any child is left, the assertion message lists the
        // texts still shown.
        assertEquals(texts(followed).toString(), 0, followed.getChildCount());
    }

    @Test
    public void topicAnswerersShowNoOldRowWhileTheirReloadIsHeld() throws Exception {
        String[] me = signedIn();
        HTClassListActivity topic = open(HTClassListActivity.class,
                new Intent(context, HTClassListActivity.class).putExtra("id", "11").putExtra("name", "考研"));
        ListView users = topic.findViewById(R.id.listview);
        int shown = users.getAdapter().getCount();
        assertTrue(shown > 0);
        // A held refresh must leave the row count unchanged.
        refreshWhileHeld(users);
        assertEquals(shown, users.getAdapter().getCount());
        String name = text(users.getChildAt(0), R.id.name);
        tapWhileReloadHeld(users.getChildAt(0).findViewById(R.id.guanzhu), users, () -> attentions(me).length() == 1);
        assertEquals(shown, users.getAdapter().getCount());
        assertEquals("已关注", label(row(users, name)));
    }

    /**
     * One paid consultation comment is liked and unliked while the list's reload is held, and each
     * time the count is checked afterwards. Remaking the page's view must then list the comment
     * once, not twice.
     */
    @Test
    public void consultationCommentsShowNoOldRowWhileTheirReloadIsHeldAndLoadOnceWhenTheViewIsMadeAgain() throws Exception {
        String[] teacher = answerer(15);
        String consult = ((JSONArray) callForData(teacher[1], "GET", "user/getpaidconsultation")).getJSONObject(0).getString("id");
        String[] asker = newUser("secret1");
        backend.user(Integer.parseInt(asker[2])).put("balance", 100.0);
        JSONObject order = (JSONObject) callForData(asker[1], "POST", "consult/putquestplaceorder", "consult_id", consult, "description", "问题");
        callForData(asker[1], "POST", "consult/paid/" + order.getString("order_no"), "pay_type", "3");
        callForData(asker[1], "POST", "comment/putbyconsult", "order_id", order.getString("id"), "comment_content", "有帮助", "score", "5");
        String[] me = signedIn();
        // The intent carries the teacher's uid plus two lists that run in parallel, consultation
        // ids and page names: here one of each, so one page.
        HTPingLunActivity comments = open(HTPingLunActivity.class, new Intent(context, HTPingLunActivity.class).putExtra("id", teacher[2])
                .putStringArrayListExtra("ids", new ArrayList<>(Collections.singletonList(consult)))
                .putStringArrayListExtra("names", new ArrayList<>(Collections.singletonList("心理"))));
        HTPingLunFragment page = fragment(comments.getSupportFragmentManager(), HTPingLunFragment.class);
        ListView list = page.getView().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        refreshWhileHeld(list);
        assertEquals(1, list.getAdapter().getCount());

        String comment = "comment/getbyconsult/" + consult;
        tapWhileReloadHeld(row(list, "有帮助").findViewById(R.id.zan), list,
                () -> !((JSONArray) callForData(me[1], "GET", comment)).getJSONObject(0).isNull("praise"));
        assertEquals("1", text(row(list, "有帮助"), R.id.number));
        tapWhileReloadHeld(row(list, "有帮助").findViewById(R.id.zan), list,
                () -> ((JSONArray) callForData(me[1], "GET", comment)).getJSONObject(0).isNull("praise"));
        assertEquals("0", text(row(list, "有帮助"), R.id.number));

        remakeView(comments.getSupportFragmentManager(), page);
        assertEquals(1, ((ListView) page.getView().findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void homeTabsLoadOnceWhenTheirViewIsMadeAgain() throws Exception {
        String[] me = signedIn();
        callForData(me[1], "GET", "user/doattention/" + newUser("secret1")[2]);
        MainActivity main = open(MainActivity.class);
        HomeFragment home = fragment(main.getSupportFragmentManager(), HomeFragment.class);
        HomeFragment1 hot = fragment(home.getChildFragmentManager(), HomeFragment1.class);
        ListView users = ((ViewPager) hot.getView().findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.listview);
        int shown = users.getAdapter().getCount();
        // Remaking the hot page's view must not add a second load: topics stay at 6, and users at
        // the count seen before.
        remakeView(home.getChildFragmentManager(), hot);
        ViewPager pages = hot.getView().findViewById(R.id.viewpager);
        assertEquals(6, ((ListView) pages.getChildAt(0).findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals(shown, ((ListView) pages.getChildAt(1).findViewById(R.id.listview)).getAdapter().getCount());

        HomeFragment3 following = fragment(home.getChildFragmentManager(), HomeFragment3.class);
        remakeView(home.getChildFragmentManager(), following);
        // The following tab likewise holds its one followed user after its view is made again.
        assertEquals(1, ((ListView) following.getView().findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void reusedRowsKeepNothingOfTheItemBoundBefore() throws Exception {
        MainActivity main = open(MainActivity.class);
        DataBean teacher = new DataBean();
        teacher.user_id = "1";
        teacher.nickname = "张老师";
        teacher.headimgurl = backend.url() + "/static/u1.png";
        DataBean.ConsultBean item = new DataBean.ConsultBean();
        item.id = "61";
        item.topic_name = "考研";
        item.price = "10";
        teacher.consult = Collections.singletonList(item);
        // The adapter is built with type 2 and two items: a teacher with one consultation, then an
        // empty DataBean.
        ListView list = shown(main, new HuaTiListAdapter(main, Arrays.asList(teacher, new DataBean()), 2));
        View row = list.getChildAt(0);
        ImageView avatar = row.findViewById(R.id.img);
        // The avatar has to load first, so the rebind below is what must clear it.
        waitFor(() -> avatar.getDrawable() != null);
        // The nested list is expanded before the rebind, so the reused row must also drop its
        // nested items.
        click(row.findViewById(R.id.ll));
        assertEquals(View.VISIBLE, row.findViewById(R.id.listview).getVisibility());
        // Passing the first row as convertView must return that same view, so the checks below are
        // on the reused row.
        assertEquals(row, list.getAdapter().getView(1, row, list));
        assertEquals("", text(row, R.id.name));
        assertEquals(null, avatar.getDrawable());
        ListView items = row.findViewById(R.id.listview);
        assertTrue(items.getAdapter() == null || items.getAdapter().getCount() == 0);

        DataBean post = new DataBean();
        post.title = "护眼台灯";
        post.content = "亮度可调";
        post.userinfo = new DataBean.UserinfoBean();
        post.userinfo.nickname = "王学姐";
        post.userinfo.signature = "留学";
        post.userinfo.headimgurl = backend.url() + "/static/u3.png";
        // Type 1 binds posts: the title, the content and the author's userinfo with nickname,
        // signature and avatar.
        list = shown(main, new HuaTiListAdapter(main, Arrays.asList(post, new DataBean()), 1));
        row = list.getChildAt(0);
        ImageView author = row.findViewById(R.id.userimg);
        waitFor(() -> author.getDrawable() != null);
        assertEquals(row, list.getAdapter().getView(1, row, list));
        for (int id : new int[]{R.id.name, R.id.jineng, R.id.titler, R.id.content}) assertEquals("", text(row, id));
        assertEquals(null, author.getDrawable());
    }

    /** The users the signed-in user follows. */
    private static JSONArray attentions(String[] user) throws Exception {
        return (JSONArray) callForData(user[1], "GET", "user/getattentions");
    }

    /** Takes the fragment's view down and makes it again, the fragment kept, as a back stack return does. */
    private void remakeView(FragmentManager fragments, Fragment fragment) {
        // commitNow runs each transaction at once. Detach takes the view down while the fragment
        // stays in the manager, and attach makes the view again.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        settle();
    }

    /** The activity's screen made a list of the adapter's rows. */
    private ListView shown(MainActivity activity, HuaTiListAdapter adapter) {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // Making the list the content view lays it out, so after settle getChildAt returns bound
        // rows.
        activity.setContentView(list);
        settle();
        return list;
    }
}
