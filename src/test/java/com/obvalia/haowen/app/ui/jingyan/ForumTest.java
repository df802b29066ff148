/*
 * Drives the forum tab end to end under Robolectric against AppTest's in-process backend. Tests
 * seed posts through the server's endpoints or by editing `backend.tables` directly. They then
 * open the screens, click views, and assert on rendered rows, counters, popups, toasts and the
 * next started Intent. The helpers at the bottom do three jobs: they read and change the backend
 * tables while holding the `backend` monitor, they resolve post and topic ids by title or name,
 * and they find a JingYanFragment page by its "number" argument rather than by its position. Each
 * test prefixes its titles with a fresh `tag()`, so its own rows can be picked out from rows other
 * tests leave in the same backend.
 */
package com.obvalia.haowen.app.ui.jingyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.entitys.DataBean;
import com.obvalia.haowen.app.entitys.MessageEvent;
import com.obvalia.haowen.app.ui.home.SearchActivity;
import com.obvalia.haowen.app.ui.login.LoginActivity;
import com.obvalia.haowen.app.ui.mine.GeRenZhuYeActivity;
import com.youth.banner.Banner;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The forum tab's jobs: experience and tree-hole lists, a post, publishing, tree-hole search, a topic's list. */
public class ForumTest extends AppTest {

    // ---- 1. the forum tab ----

    @Test
    public void experienceTabsPageRefreshAndSwitchToAPickedTopic() throws Exception {
        // `user[1]` is the token that `publish` and `call` send as the signed-in author.
        String[] user = signedIn();
        String tag = tag();
        // Eleven posts make one more than the ten rows the first page holds (asserted below). This
        // gives load-more a second page. Newest comes first, so "经验10" heads the list.
        for (int i = 0; i < 11; i++) publish(user[1], "experience", tag + "经验" + i, "topic_id", topicId("求职"));
        // Collecting "经验3" makes it the only row the collected page (number 2) should show.
        call(user[1], "POST", "forum/experience/" + postId("experience", tag + "经验3") + "/collectbyok");

        MainActivity main = open(MainActivity.class);
        ExperienceFragment forum = forumTab(main);
        JingYanFragment jy = fragment(forum.getChildFragmentManager(), JingYanFragment.class);
        // The three fixed pages come before the topic pages, which is why the check is a prefix
        // plus a "|求职" entry.
        String tabs = String.join("|", texts(jy.getView().findViewById(R.id.magic_indicator)));
        assertTrue(tabs, tabs.startsWith("最新|推荐|收藏|") && tabs.contains("|求职"));

        // Page 0 is the newest list: ten rows with the last published post on top.
        AbsListView newest = listOf(jy, 0);
        assertEquals(10, newest.getCount());
        assertTrue(texts(newest.getChildAt(0)).contains(tag + "经验10"));
        // After loading more, position 10 is the first row of the second page, which is the oldest
        // post, "经验0".
        pullToLoadMore(newest);
        assertTrue(newest.getCount() > 10);
        assertEquals(tag + "经验0", ((DataBean) newest.getItemAtPosition(10)).title);
        publish(user[1], "experience", tag + "经验新", "topic_id", topicId("求职"));
        // A refresh replaces rather than appends, so the count falls back to 10 and the post just
        // published is on top.
        pullToRefresh(newest);
        assertEquals(10, newest.getCount());
        assertTrue(texts(newest.getChildAt(0)).contains(tag + "经验新"));

        // Page 1 rows are expected to show a "热度" heat label.
        assertTrue(String.join("|", texts(listOf(jy, 1))).contains("热度"));
        AbsListView collected = listOf(jy, 2);
        assertEquals(1, collected.getCount());
        assertTrue(texts(collected.getChildAt(0)).contains(tag + "经验3"));

        // the add button opens the topic grid; a pick switches the tab
        click(jy.getView().findViewById(R.id.add));
        // `nextStarted` returns the Intent that `main` last started.
        Intent pick = nextStarted(main);
        assertEquals(TieZiClassActivity.class.getName(), pick.getComponent().getClassName());
        TieZiClassActivity grid = open(TieZiClassActivity.class, pick);
        assertEquals("我的话题", ((TextView) grid.findViewById(R.id.titler)).getText().toString());
        // Picking a topic finishes the grid, and the forum's pager moves to that topic's page.
        // `pageTitle` reads the "titler" argument of the page at the current item.
        tapItem(grid.findViewById(R.id.gridview), "求职");
        assertTrue(grid.isFinishing());
        ViewPager pager = jy.getView().findViewById(R.id.viewpager);
        AbsListView topic = listOf(jy, pager.getCurrentItem());
        assertEquals("求职", pageTitle(jy, pager.getCurrentItem()));
        assertTrue(texts(topic.getChildAt(0)).contains(tag + "经验10"));

        click(forum.getView().findViewById(R.id.search));
        Intent search = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The experience side opens SearchActivity with type 3, while the tree-hole side opens
        // JYSearchActivity with type 1.
        assertEquals(3, search.getIntExtra("type", 0));
    }

    @Test
    public void experienceTabBuiltAgainAfterItsViewWasDroppedStillFollowsAPickedTopic() throws Exception {
        signedIn();
        MainActivity main = open(MainActivity.class);
        ExperienceFragment forum = forumTab(main);
        JingYanFragment jy = fragment(forum.getChildFragmentManager(), JingYanFragment.class);
        // as a pager does with a page out of its range: the view goes, the fragment stays
        forum.getChildFragmentManager().beginTransaction().detach(jy).commitNow();
        forum.getChildFragmentManager().beginTransaction().attach(jy).commitNow();
        // Lets the rebuilt view finish its pending work before the event is posted.
        settle();
        EventBus.getDefault().post(new MessageEvent("jingyan", 1));
        // The pager is read from the rebuilt view, so this passes only if the re-created view, not
        // the dropped one, reacts to the event.
        assertEquals(4, ((ViewPager) jy.getView().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void experienceTabLeftBeforeItsTopicsComeBuildsNothing() throws Exception {
        MainActivity main = open(MainActivity.class);
        JingYanFragment gone = new JingYanFragment();
        // The fragment is removed in the next step, before its topic request can answer.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gone).commitNow();
        main.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        settle(); // the topics come back to a fragment without an activity
        // The test passes only if the late answer builds no view and throws nothing during
        // `settle()`.
        assertNull(gone.getView());
    }

    @Test
    public void topicGridOpenedWithoutASourceIsTheTopicGrid() throws Exception {
        // Opened with no extras at all, it still shows the topic grid's title.
        TieZiClassActivity grid = open(TieZiClassActivity.class);
        assertEquals("我的话题", text(grid, R.id.titler));
    }

    @Test
    public void treeHoleTabListsNewestAndHottestAndRefreshes() throws Exception {
        String[] user = signedIn();
        String tag = tag();
        MainActivity main = open(MainActivity.class);
        ExperienceFragment forum = forumTab(main);
        // "tabtwo" moves the forum's inner pager to item 1, the tree-hole page.
        click(forum.getView().findViewById(R.id.tabtwo));
        assertEquals(1, ((ViewPager) forum.getView().findViewById(R.id.viewpager)).getCurrentItem());
        ShuDongFragment holes = fragment(forum.getChildFragmentManager(), ShuDongFragment.class);
        String tabs = String.join("|", texts(holes.getView().findViewById(R.id.magic_indicator)));
        assertEquals("最新|热榜", tabs);
        // The tree-hole page offers no topic "add" button.
        assertFalse(holes.getView().findViewById(R.id.add).isShown());

        // `viewsOf` lists the AbsListViews in view order, so index 0 is the newest list and index
        // 1 is the hottest.
        List<AbsListView> lists = viewsOf(holes.getView(), AbsListView.class);
        AbsListView newest = lists.get(0), hottest = lists.get(1);
        assertTrue(newest.getCount() > 0);
        assertTrue(String.join("|", texts(hottest)).contains("热度"));

        // Tree-hole posts are published with no `topic_id`.
        publish(user[1], "treehole", tag + "树洞");
        pullToRefresh(newest);
        assertTrue(texts(newest.getChildAt(0)).contains(tag + "树洞"));

        click(forum.getView().findViewById(R.id.search));
        Intent search = nextStarted(main);
        assertEquals(JYSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("type", 0));
    }

    // ---- 2. a post ----

    @Test
    public void experiencePostLikesCollectsCommentsSharesAndOpensItsAuthor() throws Exception {
        // `newUser` returns the phone, the token and the user id. The id in `author[2]` is checked
        // against the homepage extra at the end.
        String[] author = newUser("secret1");
        String tag = tag();
        // Both picture URLs point at the backend's static path. Two pictures should give the
        // banner two real pages.
        String pic = backend.url() + "/static/" + tag + ".png";
        publish(author[1], "experience", tag + "经验", "topic_id", topicId("求职"), "img01", pic, "img02", pic + "2");
        // The viewer signs in as a different user from the author.
        signedIn();

        MainActivity main = open(MainActivity.class);
        JingYanFragment jy = fragment(forumTab(main).getChildFragmentManager(), JingYanFragment.class);
        click(listOf(jy, 0).getChildAt(0));
        Intent intent = nextStarted(main);
        // "laiyuan" tells the post screen where it came from: 0 for experience and 1 for tree
        // hole.
        assertEquals(0, intent.getIntExtra("laiyuan", -1));
        TieZiContentActivity post = open(TieZiContentActivity.class, intent);

        assertEquals(tag + "经验", text(post, R.id.titler));
        assertEquals(tag + "经验的内容", text(post, R.id.content));
        assertEquals("求职", text(post, R.id.bq1));
        // `counts` reads comments|collects|reads|likes. Opening the post already counted one read.
        assertEquals("0评论|0收藏|1阅读|0点赞", counts(post));
        Banner banner = post.findViewById(R.id.banner);
        assertEquals(2, banner.getRealCount());

        // Each like or collect reloads the post, and each load adds a read. Like gives 2 reads and
        // 1 like, collect gives 3 reads and 1 collect, and undoing both gives 5 reads with 0 likes
        // and 0 collects.
        tap(post.findViewById(R.id.img4));
        assertEquals("0评论|0收藏|2阅读|1点赞", counts(post));
        tap(post.findViewById(R.id.img2));
        assertEquals("0评论|1收藏|3阅读|1点赞", counts(post));
        assertEquals(2, banner.getRealCount()); // each reload shows the post's own two pictures
        tap(post.findViewById(R.id.img4));
        tap(post.findViewById(R.id.img2));
        assertEquals("0评论|0收藏|5阅读|0点赞", counts(post));

        // a comment from the popup, then one typed there and sent from the bottom box
        EditText box = commentPopup(post);
        box.setText("写得真好");
        click(popup().getContentView().findViewById(R.id.tv_finish));
        AbsListView comments = post.findViewById(R.id.listview);
        assertTrue(texts(comments).contains("写得真好"));
        assertEquals("添加评论…", text(post, R.id.edit));
        // With nothing typed, the bottom send button only shows a toast.
        click(post, R.id.go);
        assertEquals("请输入评论", toast());
        commentPopup(post).setText("底部发送");
        // Dismissing the popup copies its unsent text into the bottom box, and the bottom send
        // posts it. The list is newest first, so this comment is row 0 of 2.
        popup().dismiss();
        assertEquals("底部发送", text(post, R.id.edit));
        click(post, R.id.go);
        assertEquals(2, comments.getCount());
        assertTrue(texts(comments.getChildAt(0)).contains("底部发送"));

        // Liking a comment raises its own count from 0 to 1.
        click(comments.getChildAt(0).findViewById(R.id.zan));
        assertEquals("1", ((TextView) comments.getChildAt(0).findViewById(R.id.number)).getText().toString());

        // share: the popup closes and the message is handed to WeChat (not installed here)
        click(post, R.id.share);
        PopupWindow share = popup();
        assertTrue(share.isShowing());
        click(share.getContentView().findViewById(R.id.weixin));
        assertFalse(share.isShowing());
        // Only the target package of the share Intent is checked.
        assertEquals("com.tencent.mm", nextStarted(post).getComponent().getPackageName());

        // The avatar opens the author's homepage with the author's id as "id".
        click(post, R.id.img);
        Intent home = nextStarted(post);
        assertEquals(GeRenZhuYeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(author[2], home.getStringExtra("id"));
    }

    @Test
    public void treeHolePostLikesAndCommentsButHasNoCollect() throws Exception {
        String[] author = newUser("secret1");
        String tag = tag();
        publish(author[1], "treehole", tag + "树洞");
        signedIn();

        MainActivity main = open(MainActivity.class);
        ExperienceFragment forum = forumTab(main);
        click(forum.getView().findViewById(R.id.tabtwo));
        List<AbsListView> lists = viewsOf(fragment(forum.getChildFragmentManager(), ShuDongFragment.class).getView(), AbsListView.class);
        click(lists.get(0).getChildAt(0));
        Intent intent = nextStarted(main);
        assertEquals(1, intent.getIntExtra("laiyuan", -1));
        TieZiContentActivity post = open(TieZiContentActivity.class, intent);

        assertEquals(tag + "树洞", text(post, R.id.titler));
        // A tree-hole post hides the topic row, the picture banner and the collect control, so
        // `tap` on "img2" would fail here.
        assertFalse(post.findViewById(R.id.bqll).isShown());
        assertFalse(post.findViewById(R.id.banner).isShown());
        assertFalse(post.findViewById(R.id.img2).isShown());
        tap(post.findViewById(R.id.img4));
        // Only the like and comment counters are read, since the collect counter belongs to the
        // hidden part.
        assertEquals("1点赞", text(post, R.id.tv4));
        assertEquals("0评论", text(post, R.id.tv1));

        commentPopup(post).setText("抱抱");
        click(popup().getContentView().findViewById(R.id.tv_finish));
        AbsListView comments = post.findViewById(R.id.listview);
        click(comments.getChildAt(0).findViewById(R.id.zan));
        assertEquals("抱抱", ((TextView) comments.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals("1", ((TextView) comments.getChildAt(0).findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void postThatFailedToLoadSharesNothingOpensNoAuthorAndNamesNoOneInTheCommentBox() throws Exception {
        String[] author = newUser("secret1");
        String tag = tag();
        publish(author[1], "experience", tag + "删了", "topic_id", topicId("求职"));
        String id = postId("experience", tag + "删了");
        // The post is deleted through the server before the viewer opens it by id.
        callForData(author[1], "DELETE", "forum/experience/" + id + "/del");
        signedIn();

        TieZiContentActivity post = open(TieZiContentActivity.class,
                new Intent(context, TieZiContentActivity.class).putExtra("id", id).putExtra("laiyuan", 0));
        // A post that can't be loaded shows this toast and leaves the screen open.
        assertEquals("内容不存在或已删除", toast());
        click(post, R.id.share);
        // A null latest popup means the share tap showed no popup at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        click(post, R.id.img);
        // A null next Intent means the avatar tap started nothing.
        assertNull(nextStarted(post));
        click(post, R.id.edit);
        // The comment popup's "tv" line names no author when the post never loaded.
        assertEquals("", ((TextView) popup().getContentView().findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void recycledRowsShowNothingOfTheAuthorOrTextsAnItemLacks() throws Exception {
        // The activity is used only as the adapters' context.
        TieZiClassActivity screen = open(TieZiClassActivity.class, new Intent(context, TieZiClassActivity.class).putExtra("laiyuan", "jingyan"));
        DataBean full = new DataBean();
        full.title = "标题";
        full.content = "正文";
        full.create_time = "2024-01-01";
        full.comment_content = "评论";
        full.userinfo = new DataBean.UserinfoBean();
        full.userinfo.nickname = "甲";
        full.userinfo.signature = "签名";
        full.userinfo.is_auth = 1;
        DataBean noAuthor = new DataBean();
        DataBean blankAuthor = new DataBean();
        blankAuthor.userinfo = new DataBean.UserinfoBean();
        // Rows 0 and 2 are fully filled. Row 1 has no userinfo, and row 3 has userinfo with every
        // field unset.
        List<DataBean> items = java.util.Arrays.asList(full, noAuthor, full, blankAuthor);

        TieZiListAdapter posts = new TieZiListAdapter(screen, items, 2, 0);
        for (int k : new int[]{1, 3}) {
            // Row k is built on the recycled view of row k-1, which showed `full`. Any field the
            // adapter left as is would keep "甲" or "标题".
            View row = posts.getView(k, posts.getView(k - 1, null, null), null);
            // Both the null-author and the blank-author rows must clear the name and "jineng"
            // fields.
            for (int field : new int[]{R.id.name, R.id.jineng}) assertEquals("", text(row, field));
            // Only row 1 is checked for its own texts, because row 3 has `title`, `content` and
            // `create_time` unset as well, but it is built over `full`.
            if (k == 1) for (int field : new int[]{R.id.titler, R.id.content, R.id.time2}) assertEquals("", text(row, field));
            if (k == 1) assertFalse(row.findViewById(R.id.renzhen).getVisibility() == View.VISIBLE);
        }

        PingLunAdapter comments = new PingLunAdapter(screen, items);
        // The comment adapter is checked the same way: row 1 on top of row 0's view.
        View row = comments.getView(1, comments.getView(0, null, null), null);
        assertEquals("", text(row, R.id.name));
        assertFalse(row.findViewById(R.id.renzhen).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signedOutUserIsSentToLoginToPublishLikeCollectOrComment() throws Exception {
        String[] author = newUser("secret1");
        String tag = tag();
        publish(author[1], "experience", tag + "经验", "topic_id", topicId("考研"));
        MainActivity main = open(MainActivity.class);
        JingYanFragment jy = fragment(forumTab(main).getChildFragmentManager(), JingYanFragment.class);
        // Signed out, even the publish button goes to login.
        click(jy.getView().findViewById(R.id.push));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        click(listOf(jy, 0).getChildAt(0));
        TieZiContentActivity post = open(TieZiContentActivity.class, nextStarted(main));
        // Like, collect, the comment box and send each start LoginActivity instead of acting.
        for (int id : new int[]{R.id.img4, R.id.img2, R.id.edit, R.id.go}) {
            tap(post.findViewById(id));
            assertEquals(LoginActivity.class.getName(), nextStarted(post).getComponent().getClassName());
        }
        // Only the read counted when opening changed. None of the four taps altered the post.
        assertEquals("0评论|0收藏|1阅读|0点赞", counts(post));
    }

    // ---- 3. publishing ----

    @Test
    public void experiencePostIsCheckedPublishedWithThreePicturesAndListed() throws Exception {
        signedIn();
        String tag = tag();
        MainActivity main = open(MainActivity.class);
        JingYanFragment jy = fragment(forumTab(main).getChildFragmentManager(), JingYanFragment.class);
        click(jy.getView().findViewById(R.id.push));
        Intent intent = nextStarted(main);
        assertEquals(0, intent.getIntExtra("type", -1));
        PushActivity push = open(PushActivity.class, intent);
        assertEquals("经验发帖", text(push, R.id.titler));

        // Publishing checks the title first, then the content, then the topic, with one toast
        // each.
        click(push, R.id.go);
        assertEquals("请输入标题", toast());
        ((EditText) push.findViewById(R.id.name)).setText(tag + "发帖");
        click(push, R.id.go);
        assertEquals("请输入内容", toast());
        ((EditText) push.findViewById(R.id.content)).setText("正文");
        click(push, R.id.go);
        assertEquals("请选择标签", toast());

        click(push, R.id.biaoqian);
        PopupWindow picker = popup();
        assertEquals("选择标签", ((TextView) picker.getContentView().findViewById(R.id.title)).getText().toString());
        // Confirming without moving the picker takes its preselected topic. The button then shows
        // a name instead of the "请选择" prompt.
        click(picker.getContentView().findViewById(R.id.yes));
        assertFalse(picker.isShowing());
        String topic = text(push, R.id.biaoqian);
        assertFalse(topic.contains("请选择"));

        // the first pick asks for the album permission; granting it opens the picker
        click(push, R.id.img1);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(push).getAction());
        String[] asked = shadowOf(push).getLastRequestedPermission().requestedPermissions;
        shadowOf((Application) context).grantPermissions(asked);
        // A new int array is all zeros, and 0 is `PackageManager.PERMISSION_GRANTED`, so every
        // asked permission reads as granted.
        int[] granted = new int[asked.length];
        push.onRequestPermissionsResult(shadowOf(push).getLastRequestedPermission().requestCode, asked, granted);
        // Each picked picture fills its slot and shows the next one: img1 reveals img2, and img2
        // reveals img3.
        answerPictureSelector(push);
        assertTrue(push.findViewById(R.id.img1).isShown());
        assertTrue(push.findViewById(R.id.img2).isShown());
        pickPicture(push, R.id.img2);
        assertTrue(push.findViewById(R.id.img2).isShown());
        assertTrue(push.findViewById(R.id.img3).isShown());
        pickPicture(push, R.id.img3);
        assertTrue(push.findViewById(R.id.img3).isShown());

        click(push, R.id.go);
        assertTrue(push.isFinishing());
        // The published row is read straight from the backend table. Its `topic_id` must map back
        // to the topic name the button showed.
        Map<String, Object> row = row("experience", tag + "发帖");
        assertEquals(topic, topicName(row.get("topic_id")));
        // Each of the three picture columns must hold an uploaded path.
        for (String k : new String[]{"img01", "img02", "img03"}) assertTrue(k, String.valueOf(row.get(k)).contains("/uploads/"));

        AbsListView newest = listOf(jy, 0);
        // The list shows the new post only after a refresh.
        pullToRefresh(newest);
        assertTrue(texts(newest.getChildAt(0)).contains(tag + "发帖"));
    }

    @Test
    public void treeHolePostNeedsNoTopicAndShowsInTheList() throws Exception {
        signedIn();
        String tag = tag();
        MainActivity main = open(MainActivity.class);
        ExperienceFragment forum = forumTab(main);
        click(forum.getView().findViewById(R.id.tabtwo));
        ShuDongFragment holes = fragment(forum.getChildFragmentManager(), ShuDongFragment.class);
        click(holes.getView().findViewById(R.id.push));
        PushActivity push = open(PushActivity.class, nextStarted(main));
        assertEquals("树洞发帖", text(push, R.id.titler));
        // With the topic row hidden, validation goes from the title straight to the content.
        assertFalse(push.findViewById(R.id.bqll).isShown());
        ((EditText) push.findViewById(R.id.name)).setText(tag + "心事");
        click(push, R.id.go);
        assertEquals("请输入内容", toast());
        ((EditText) push.findViewById(R.id.content)).setText("说出来好多了");
        click(push, R.id.go);
        assertTrue(push.isFinishing());

        List<AbsListView> lists = viewsOf(holes.getView(), AbsListView.class);
        pullToRefresh(lists.get(0));
        assertTrue(texts(lists.get(0).getChildAt(0)).contains(tag + "心事"));
    }

    // ---- 4. tree-hole search ----

    @Test
    public void treeHoleSearchFromAKeywordMarksItAndOpensThePost() throws Exception {
        String[] user = signedIn();
        String tag = tag();
        publish(user[1], "treehole", tag + "压力山大");
        MainActivity main = open(MainActivity.class);
        ExperienceFragment forum = forumTab(main);
        click(forum.getView().findViewById(R.id.tabtwo));
        click(forum.getView().findViewById(R.id.search));
        JYSearchActivity search = open(JYSearchActivity.class, nextStarted(main));

        // An empty search only shows a toast. The keyword grid offers suggestions such as "压力" and
        // "失眠".
        click(search, R.id.sousuo);
        assertEquals("请输入搜索内容", toast());
        AbsListView grid = search.findViewById(R.id.gridview);
        assertTrue(texts(grid).containsAll(java.util.Arrays.asList("压力", "失眠")));
        // Tapping a keyword runs the search, hides the grid and shows the results list.
        tapItem(grid, "压力");
        assertFalse(grid.isShown());
        AbsListView results = search.findViewById(R.id.listview);
        assertTrue(results.isShown());
        TextView title = results.getChildAt(0).findViewById(R.id.titler);
        assertEquals(tag + "压力山大", title.getText().toString());
        // The title is a Spanned, and its first ForegroundColorSpan marks the keyword.
        Spanned marked = (Spanned) title.getText();
        ForegroundColorSpan span = marked.getSpans(0, marked.length(), ForegroundColorSpan.class)[0];
        // The keyword follows the tag, and `tag()` varies in length. For a tag "T123456" (7
        // chars), "压力" spans 7 to 9.
        assertEquals(tag.length(), marked.getSpanStart(span));
        assertEquals(tag.length() + 2, marked.getSpanEnd(span));

        click(results.getChildAt(0));
        Intent intent = nextStarted(search);
        // A search result opens as a tree-hole post.
        assertEquals(1, intent.getIntExtra("laiyuan", -1));
        TieZiContentActivity post = open(TieZiContentActivity.class, intent);
        assertEquals(tag + "压力山大", text(post, R.id.titler));

        // a later search that matches nothing shows none of the earlier rows
        ((EditText) search.findViewById(R.id.search)).setText(tag + "无人提起");
        click(search, R.id.sousuo);
        assertEquals(0, results.getCount());
        assertFalse(texts(results).contains(tag + "压力山大"));
    }

    // ---- 5. a topic's list ----

    @Test
    public void topicListShowsTheTopicsExperiencesAndOpensOne() throws Exception {
        String[] user = signedIn();
        String tag = tag();
        // Eleven "法律" posts give the topic list a full first page of ten and a second page.
        for (int i = 0; i < 11; i++) publish(user[1], "experience", tag + "法" + i, "topic_id", topicId("法律"));
        // nothing in the app starts it; the extras it reads
        Intent intent = new Intent(context, TieZiListActivity.class)
                .putExtra("laiyuan", "jingyan").putExtra("id", topicId("法律")).putExtra("name", "法律");
        TieZiListActivity list = open(TieZiListActivity.class, intent);
        assertEquals("法律", text(list, R.id.titler));
        AbsListView rows = list.findViewById(R.id.listview);
        assertEquals(10, rows.getCount());
        assertTrue(texts(rows.getChildAt(0)).contains(tag + "法10"));
        // The sliding layout around the list handles the load-more pull.
        pullToLoadMore(list.findViewById(R.id.slidingLayout));
        assertEquals(tag + "法0", ((DataBean) rows.getItemAtPosition(10)).title);

        click(rows.getChildAt(0));
        Intent open = nextStarted(list);
        assertEquals(TieZiContentActivity.class.getName(), open.getComponent().getClassName());
        // The opened post is the newest one, matched by the id the backend gave it.
        assertEquals(postId("experience", tag + "法10"), open.getStringExtra("id"));

        // with the topic's posts gone, a refresh leaves the list empty
        String law = topicId("法律");
        // `hide` marks every live "法律" post deleted and returns the step that undoes it.
        Runnable restore = hide("experience", r -> law.equals(String.valueOf(r.get("topic_id"))));
        try {
            pullToRefresh(list.findViewById(R.id.slidingLayout));
            assertEquals(0, rows.getCount());
            assertFalse(texts(rows).contains(tag + "法10"));
        } finally {
            // Restoring in `finally` brings the posts back even when an assertion fails, so later
            // tests on the same backend still find them.
            restore.run();
        }
    }

    @Test
    public void topicListStartedWithOnlyItsIdAndNameOpensAPost() throws Exception {
        String[] user = signedIn();
        String tag = tag();
        publish(user[1], "experience", tag + "编程", "topic_id", topicId("编程"));
        // No "laiyuan" extra is passed here, unlike the test above.
        TieZiListActivity list = open(TieZiListActivity.class, new Intent(context, TieZiListActivity.class)
                .putExtra("id", topicId("编程")).putExtra("name", "编程"));
        // `tapItem` finds the row by its text rather than its position.
        tapItem(list.findViewById(R.id.listview), tag + "编程");
        Intent open = nextStarted(list);
        assertEquals(TieZiContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(postId("experience", tag + "编程"), open.getStringExtra("id"));
    }

    // ---- helpers ----

    private static String tag() {
        // "T" plus `nanoTime` mod 1,000,000, so 1 to 6 digits. Tests that need offsets use
        // `tag.length()`, not a fixed width.
        return "T" + System.nanoTime() % 1000000;
    }

    /** Publishes a post through the server's endpoint, as PushActivity sends it. */
    private void publish(String token, String kind, String title, String... extra) throws Exception {
        // The content is always the title plus "的内容", which the post test asserts.
        List<String> form = new ArrayList<>(java.util.Arrays.asList("title", title, "content", title + "的内容"));
        // Extras are alternating key/value strings, for example "topic_id", id, "img01", url.
        Collections.addAll(form, extra);
        // The endpoint name is "forum/put" plus the kind, for example "forum/putexperience" or
        // "forum/puttreehole".
        callForData(token, "POST", "forum/put" + kind, form.toArray(new String[0]));
    }

    private static Map<String, Object> row(String table, String title) {
        // Holds the backend's monitor, the same lock the other table helpers take while they read
        // or change rows.
        synchronized (backend) {
            // Returns the first row whose title matches, or fails the test with the table and
            // title.
            for (Map<String, Object> r : backend.tables.get(table)) if (title.equals(r.get("title"))) return r;
        }
        throw new AssertionError("no " + table + " " + title);
    }

    /** Marks the live rows of the table that match as deleted, as the server does; the step that brings them back. */
    private static Runnable hide(String table, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> hidden = new ArrayList<>();
        synchronized (backend) {
            for (Map<String, Object> r : backend.tables.get(table)) {
                // Already deleted rows are skipped, so the restore step revives only rows this
                // call marked. A post deleted through the server stays deleted.
                if (!Boolean.TRUE.equals(r.get("deleted")) && which.test(r)) {
                    r.put("deleted", true);
                    hidden.add(r);
                }
            }
        }
        return () -> {
            synchronized (backend) {
                // The flag is removed rather than set to false, which returns the row to its
                // earlier state.
                for (Map<String, Object> r : hidden) r.remove("deleted");
            }
        };
    }

    private static String postId(String kind, String title) {
        return String.valueOf(row(kind, title).get("id"));
    }

    private static String topicId(String name) {
        synchronized (backend) {
            // The id is returned as a string, whatever type the table stores.
            for (Map<String, Object> t : backend.tables.get("topics")) if (name.equals(t.get("topic_name"))) return String.valueOf(t.get("id"));
        }
        throw new AssertionError("no topic " + name);
    }

    private static String topicName(Object id) {
        synchronized (backend) {
            // Both sides are compared as strings, so a numeric id and its text form match. It
            // returns null when nothing matches, while `topicId` throws.
            for (Map<String, Object> t : backend.tables.get("topics")) if (String.valueOf(id).equals(String.valueOf(t.get("id")))) return (String) t.get("topic_name");
        }
        return null;
    }

    /** Clicks the bottom tab 论坛 of MainActivity. */
    private ExperienceFragment forumTab(MainActivity main) {
        // The "论坛" text sits inside the tab. The walk goes up its parents to the
        // CommonPagerTitleView, which is the view that takes the click.
        View title = findTextView(main.findViewById(R.id.magic_indicator), "论坛");
        while (!(title instanceof CommonPagerTitleView)) title = (View) title.getParent();
        click(title);
        // Item 1 of the bottom pager is the forum tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        return fragment(main.getSupportFragmentManager(), ExperienceFragment.class);
    }

    private static DataListFragment page(JingYanFragment jy, int number) {
        for (Fragment f : jy.getChildFragmentManager().getFragments())
            if (f instanceof DataListFragment && f.getArguments().getInt("number") == number) return (DataListFragment) f;
        throw new AssertionError("no page " + number);
    }

    private static AbsListView listOf(JingYanFragment jy, int number) {
        return page(jy, number).getView().findViewById(R.id.listview);
    }

    private static String pageTitle(JingYanFragment jy, int number) {
        return page(jy, number).getArguments().getString("titler");
    }

    /** A tap on a view the user can see. */
    private void tap(View view) {
        // A tap on a hidden control fails here instead of firing `click` on a view the user
        // couldn't reach.
        assertTrue("not shown: " + view, view.isShown());
        click(view);
    }

    private static String counts(Activity post) {
        return text(post, R.id.tv1) + "|" + text(post, R.id.tv2) + "|" + text(post, R.id.tv3) + "|" + text(post, R.id.tv4);
    }

    private EditText commentPopup(TieZiContentActivity post) {
        click(post, R.id.edit);
        PopupWindow p = popup();
        assertTrue(p.isShowing());
        // The popup's own input box, separate from the screen's bottom "edit" box.
        return p.getContentView().findViewById(R.id.edit_content);
    }
}
