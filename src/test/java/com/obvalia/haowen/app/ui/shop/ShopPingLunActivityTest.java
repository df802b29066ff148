/*
 * Robolectric tests of ShopPingLunActivity, the comments screen for a goods or tutoring listing.
 * Each test first seeds the shared backend through callForData: it posts a listing, makes
 * purchases and adds scored comments. It then opens the screen, either from the Intent a list
 * row's comment count starts or from one built by goodsComments. The tests check the header name
 * and stars, paging by pull-to-load-more, like toggling and emptying on refresh. The last test
 * swaps the process-wide OkHttpUtils client to make reloads fail, then puts the working client
 * back.
 */
package com.obvalia.haowen.app.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.ui.home.TJList2Activity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;

public class ShopPingLunActivityTest extends AppTest {

    @Test
    public void goodsCommentsShowNameStarsPagesAndLikes() throws Exception {
        // newUser's result is used by index: [1] is what callForData takes as the calling user,
        // and [2] is the user's id that backend.user and newestRow take.
        String[] seller = newUser("secret1");
        callForData(seller[1], "POST", "goods/append", "topic_id", "11", "content", "考研政治押题", "link", "https://pan.example/s/politics", "price", "9.9");
        // The goods id is read back from the goods table by seller id rather than from the append
        // call's result.
        String goods = newestRow("goods", seller[2]).get("id").toString();
        // Eleven comments, each from a new buyer with its own order, which is one more than the
        // ten the first page shows, so load-more has exactly one row to add.
        for (int k = 1; k <= 11; k++) {
            String[] buyer = buyer();
            String no = ((JSONObject) callForData(buyer[1], "POST", "goods/buygoods", "goods_id", goods, "pay_type", "3")).getString("order_no");
            // comment/putbygoods takes the order's id, so the order_no from buygoods is looked up
            // in the backend first; the text ends in k, so comment 11 is the last one posted.
            callForData(buyer[1], "POST", "comment/putbygoods", "order_id", String.valueOf(backend.order(no).get("id")), "score", "4", "comment_content", "押题很准" + k);
        }
        String[] me = signedIn();
        // The signed-in user is given a balance and buys the goods too, so the goods shows among
        // this user's purchases in MyShopActivity.
        backend.user(Integer.parseInt(me[2])).put("balance", 50.0);
        callForData(me[1], "POST", "goods/buygoods", "goods_id", goods, "pay_type", "3");

        // from my bought goods (MyShopActivity as a purchase opens it), the row's comment count
        MyShopActivity mine = open(MyShopActivity.class);
        // The row is found by its description text, 描述： followed by the goods content; plnum is
        // its comment count view.
        click(listRow(mine.getWindow().getDecorView(), "描述：考研政治押题").findViewById(R.id.plnum));
        ShopPingLunActivity comments = open(ShopPingLunActivity.class, nextStarted(mine));
        assertEquals("考研", ((TextView) comments.findViewById(R.id.name)).getText().toString());
        // All eleven comments scored 4, so four of the five stars are lit.
        assertStars(comments, 4);
        ListView list = comments.findViewById(R.id.listview);
        // Ten rows on the first page; row 0 holds 押题很准11, the last one posted, so the list is
        // newest first.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(0)).contains("押题很准11"));
        // Load-more fetches the next page, which holds only the eleventh comment.
        pullToLoadMore(comments.findViewById(R.id.slidingLayout));
        assertEquals(11, list.getAdapter().getCount());

        // Liking toggles: the first tap raises the count from 0 to 1 and shows ic_dianzan2, and
        // the second tap undoes both.
        click(list.getChildAt(0).findViewById(R.id.zan));
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.number)).getText().toString());
        assertEquals(R.mipmap.ic_dianzan2, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.zan)).getDrawable()).getCreatedFromResId());
        click(list.getChildAt(0).findViewById(R.id.zan));
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.number)).getText().toString());
        assertEquals(R.mipmap.ic_dianzan1, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.zan)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tutoringCommentsComeFromTheListing() throws Exception {
        String[] teacher = newUser("secret1");
        callForData(teacher[1], "POST", "familyteach/applyteach", "education", "本科", "phases_name", "高中", "disciplines_name", "物理",
                "method_type", "线上授课", "describe", "物理竞赛辅导", "price", "30");
        String[] student = buyer();
        String no = ((JSONObject) callForData(student[1], "POST", "familyteach/pay", "id", newestRow("teach", teacher[2]).get("id").toString(), "type", "teacher", "pay_type", "3"))
                .getString("order_no");
        callForData(student[1], "POST", "comment/putbyfamilyteach", "order_id", String.valueOf(backend.order(no).get("id")), "score", "5", "comment_content", "讲得清楚");
        // signedIn is called before the list opens; its returned user goes unused.
        signedIn();

        // the tutoring list (TJList2Activity, as the home page opens it): the listing's comment count
        TJList2Activity tutors = open(TJList2Activity.class);
        click(listRow(tutors.getWindow().getDecorView(), "描述：物理竞赛辅导").findViewById(R.id.plnum));
        Intent started = nextStarted(tutors);
        // laiyuan jiajiao marks a tutoring source, where a goods row sends shop (see
        // goodsComments).
        assertEquals("jiajiao", started.getStringExtra("laiyuan"));
        ShopPingLunActivity comments = open(ShopPingLunActivity.class, started);
        // The asserted name matches phases_name 高中 followed by disciplines_name 物理.
        assertEquals("高中物理", ((TextView) comments.findViewById(R.id.name)).getText().toString());
        assertStars(comments, 5);
        ListView list = comments.findViewById(R.id.listview);
        // One comment, so one row and nothing for a further page.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(0)).contains("讲得清楚"));
        click(list.getChildAt(0).findViewById(R.id.zan));
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.number)).getText().toString());
        click(list.getChildAt(0).findViewById(R.id.zan));
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void refreshWithNoCommentsLeftEmptiesTheList() throws Exception {
        String[] seller = newUser("secret1");
        callForData(seller[1], "POST", "goods/append", "topic_id", "12", "content", "雅思口语素材", "link", "https://pan.example/s/ielts", "price", "5");
        String goods = newestRow("goods", seller[2]).get("id").toString();
        String[] buyer = buyer();
        String no = ((JSONObject) callForData(buyer[1], "POST", "goods/buygoods", "goods_id", goods, "pay_type", "3")).getString("order_no");
        callForData(buyer[1], "POST", "comment/putbygoods", "order_id", String.valueOf(backend.order(no).get("id")), "score", "3", "comment_content", "素材一般");
        // Opened straight from an Intent like the one a goods row builds, so no list screen is
        // involved.
        ShopPingLunActivity comments = open(ShopPingLunActivity.class, goodsComments(goods));
        ListView list = comments.findViewById(R.id.listview);
        assertTrue(texts(list).contains("素材一般"));

        // the comment is gone from the server: the refreshed list is empty
        synchronized (backend) {
            // target is compared through String.valueOf because the goods id here is a String.
            backend.tables.get("comments").removeIf(c -> "goods".equals(c.get("kind")) && goods.equals(String.valueOf(c.get("target"))));
        }
        // The refresh must drop the old row when the server now returns no comments, not keep it.
        pullToRefresh(list);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(listRow(list, "素材一般"));
    }

    @Test
    public void aFailedReloadStopsTheSpinner() throws Exception {
        String[] seller = newUser("secret1");
        callForData(seller[1], "POST", "goods/append", "topic_id", "12", "content", "托福词汇", "link", "https://pan.example/s/toefl", "price", "5");
        ShopPingLunActivity comments = open(ShopPingLunActivity.class, goodsComments(newestRow("goods", seller[2]).get("id").toString()));
        View refresh = comments.findViewById(R.id.slidingLayout);

        // the network is down while the user pulls, then back: the next pull starts a new reload
        OkHttpClient online = OkHttpUtils.getInstance().getOkHttpClient();
        // Every request now fails with an IOException before it reaches the network.
        OkHttpUtils.initClient(online.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        try {
            pullToRefresh(refresh);
            pullToLoadMore(refresh);
        } finally {
            OkHttpUtils.initClient(online);
        }
        // The test has no assert of its own: it passes if these pulls, made after both failed
        // ones, run through the helpers without error.
        pullToRefresh(refresh);
        pullToLoadMore(refresh);
    }

    /** The comments screen of goods, opened as a goods row's comment count opens it. */
    private Intent goodsComments(String goods) {
        // The name and score extras are fixed values; the tests that use this Intent check only
        // the list, not the header.
        return new Intent(context, ShopPingLunActivity.class).putExtra("laiyuan", "shop").putExtra("name", "留学").putExtra("score", "0").putExtra("id", goods);
    }

    /**
     * Stars img1 to img5: the first lit ones use ic_shoucang2 and the rest ic_shoucang1. For lit
     * 4, img1 to img4 give ic_shoucang2 and img5 gives ic_shoucang1. A failure names the star.
     */
    private static void assertStars(ShopPingLunActivity comments, int lit) {
        int[] stars = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};
        for (int k = 0; k < 5; k++) {
            ImageView star = comments.findViewById(stars[k]);
            assertEquals("star " + (k + 1), k < lit ? R.mipmap.ic_shoucang2 : R.mipmap.ic_shoucang1, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }


    /** A new user with a balance, given by the test. */
    private String[] buyer() throws Exception {
        String[] user = newUser("secret1");
        // A balance of 100 covers the prices the tests use (9.9, 5 and 30).
        backend.user(Integer.parseInt(user[2])).put("balance", 100.0);
        return user;
    }
}
