/*
 * Drives SearchActivity, opened from the home or shop search box, from a good-thing detail, or
 * straight by intent, against the AppTest backend. The hot tab (SearchFragment0) shows keywords;
 * tapping one fills the search box, hides the grid and lists the matches. A topic tab is picked by
 * its title, searched with the sousuo button, and found among the fragments by its titler
 * argument. Results start their detail activities with an id extra, and goods open a payment popup
 * whose choice sets the order's pay_type.
 */
package com.obvalia.haowen.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.base.MainActivity;
import com.obvalia.haowen.app.ui.jingyan.TieZiContentActivity;
import com.obvalia.haowen.app.ui.shop.ShopFragment;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** Search: hot keywords, then results for posts, good things and goods, each opening its detail. */
public class SearchActivityTest extends AppTest {

    @Test
    public void homeSearchFindsPostsByHotKeywordAndByTopic() throws Exception {
        signedIn();
        MainActivity main = open(MainActivity.class);
        click(fragment(main, HomeFragment.class).getView().findViewById(R.id.edit));
        Intent intent = nextStarted(main);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = open(SearchActivity.class, intent);

        View hot = fragment(search, SearchFragment0.class).getView();
        AdapterView<?> keywords = hot.findViewById(R.id.gridview);
        assertTrue(texts(keywords).containsAll(Arrays.asList("考研", "复试", "简历", "面试")));
        tapItem(keywords, "考研");
        assertEquals("考研", ((EditText) search.findViewById(R.id.search)).getText().toString());
        // Picking a keyword hides the keyword grid, leaving the results list in its place.
        assertEquals(View.GONE, keywords.getVisibility());
        ViewGroup results = hot.findViewById(R.id.listview);
        assertFalse(texts(results).contains("留学申请时间线"));
        click(row(results, "考研数学一百四十分的复习节奏").findViewById(R.id.ll));
        Intent post = nextStarted(search);
        assertEquals(TieZiContentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("71", post.getStringExtra("id"));

        // The search is narrowed to a topic: switch tab, enter text, tap sousuo, then read that
        // topic's page.
        click(title(search, "留学"));
        ((EditText) search.findViewById(R.id.search)).setText("时间线");
        click(search, R.id.sousuo);
        ViewGroup topic = pageShowing(search, "留学").getView().findViewById(R.id.listview);
        click(row(topic, "留学申请时间线").findViewById(R.id.ll));
        assertEquals("72", nextStarted(search).getStringExtra("id"));
    }

    @Test
    public void goodThingSearchFindsByHotKeywordAndByLabel() throws Exception {
        signedIn();
        // The detail is opened with the intent its list builds (HWTJListFragment: id, laiyuan 3).
        HWTJContentActivity detail = open(HWTJContentActivity.class,
                new Intent(context, HWTJContentActivity.class).putExtra("id", "92").putExtra("laiyuan", 3));
        click(detail, R.id.search);
        SearchActivity search = open(SearchActivity.class, nextStarted(detail));

        View hot = fragment(search, SearchFragment0.class).getView();
        AdapterView<?> keywords = hot.findViewById(R.id.gridview);
        tapItem(keywords, "台灯");
        AdapterView<?> results = hot.findViewById(R.id.listview);
        // Exactly one good thing matches 台灯.
        assertEquals(1, results.getAdapter().getCount());
        tapItem(results, "护眼台灯");
        Intent thing = nextStarted(search);
        assertEquals(HWTJContentActivity.class.getName(), thing.getComponent().getClassName());
        assertEquals("92", thing.getStringExtra("id"));

        click(title(search, "图书"));
        ((EditText) search.findViewById(R.id.search)).setText("写作");
        click(search, R.id.sousuo);
        AdapterView<?> label = pageShowing(search, "图书").getView().findViewById(R.id.listview);
        tapItem(label, "推荐一本写作书");
        assertEquals("91", nextStarted(search).getStringExtra("id"));
    }

    @Test
    public void goodsSearchBuysWithTheMethodPickedFirst() throws Exception {
        String[] me = signedIn();
        MainActivity main = open(MainActivity.class);
        click(fragment(main, ShopFragment.class).getView().findViewById(R.id.edit));
        Intent intent = nextStarted(main);
        // The shop's search box starts the search with type 2, unlike the home box.
        assertEquals(2, intent.getIntExtra("type", 0));
        SearchActivity search = open(SearchActivity.class, intent);

        View hot = fragment(search, SearchFragment0.class).getView();
        tapItem(hot.findViewById(R.id.gridview), "真题");
        click(row(hot.findViewById(R.id.listview), "描述：考研数学真题解析（电子版）").findViewById(R.id.ll));
        // The balance method is chosen first. Going on with it ends in the toast saying the
        // balance is too low.
        click(popup().getContentView().findViewById(R.id.ye));
        assertEquals("余额支付", ((TextView) popup().getContentView().findViewById(R.id.name)).getText().toString());
        click(popup().getContentView().findViewById(R.id.go));
        assertEquals("余额不足，请充值或选择其他支付方式", toast());

        click(title(search, "考研"));
        ViewGroup goods = pageShowing(search, "考研").getView().findViewById(R.id.listview);
        click(row(goods, "描述：考研数学真题解析（电子版）").findViewById(R.id.ll));
        click(popup().getContentView().findViewById(R.id.wx));
        assertEquals("微信支付", ((TextView) popup().getContentView().findViewById(R.id.name)).getText().toString());
        click(popup().getContentView().findViewById(R.id.go));
        // The loop keeps the last orders row of this user, so order is the one just placed with
        // WeChat chosen.
        Map<String, Object> order = null;
        for (Map<String, Object> o : backend.tables.get("orders")) if (me[2].equals(String.valueOf(o.get("user_id")))) order = o;
        assertEquals("goods", order.get("kind"));
        assertEquals(101, order.get("target"));
        assertEquals(2, order.get("pay_type"));
        assertEquals(0, order.get("pay_status"));
    }

    /** The search page of this topic tab. */
    private static Fragment pageShowing(SearchActivity search, String topic) {
        // getFragments also returns fragments of other types, so both the type and the titler
        // argument are checked.
        for (Fragment f : search.getSupportFragmentManager().getFragments())
            if (f instanceof SearchFragment && topic.equals(f.getArguments().getString("titler"))) return f;
        throw new AssertionError("no page " + topic);
    }

    /** The tab title with this text. */
    private static View title(SearchActivity search, String text) {
        // The tab is found by its text inside the tablayout.
        return findTextView(search.findViewById(R.id.tablayout), text);
    }

    @Test
    public void resultsLoadMorePagesOnTheHotAndTopicTabs() throws Exception {
        String[] me = signedIn();
        // System.nanoTime makes the word unique, so only this test's posts match it.
        String word = "分页" + System.nanoTime();
        // Eleven experiences on topic 15 make one more than a page of 10.
        for (int k = 0; k < 11; k++) callForData(me[1], "POST", "forum/putexperience", "topic_id", "15", "title", word + "-" + k, "content", "正文");
        SearchActivity search = open(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search)).setText(word);
        settle();
        AdapterView<?> hot = fragment(search, SearchFragment0.class).getView().findViewById(R.id.listview);
        assertEquals(10, hot.getAdapter().getCount());
        pullToLoadMore(hot);
        assertEquals(11, hot.getAdapter().getCount());

        // The 心理 tab also shows 10 matches for the word, and 11 after loading more.
        click(title(search, "心理"));
        AdapterView<?> topic = pageShowing(search, "心理").getView().findViewById(R.id.listview);
        assertEquals(10, topic.getAdapter().getCount());
        pullToLoadMore(topic);
        assertEquals(11, topic.getAdapter().getCount());
    }

    @Test
    public void searchOpenedWithTypeZeroListsGoodThingsForAKeyword() throws Exception {
        signedIn();
        // With type 0, a keyword search lists good things, and the single match opens with id 92.
        SearchActivity search = open(SearchActivity.class, new Intent(context, SearchActivity.class).putExtra("type", 0));
        ((EditText) search.findViewById(R.id.search)).setText("台灯");
        click(search, R.id.sousuo);
        AdapterView<?> results = fragment(search, SearchFragment0.class).getView().findViewById(R.id.listview);
        assertEquals(1, results.getAdapter().getCount());
        tapItem(results, "护眼台灯");
        assertEquals("92", nextStarted(search).getStringExtra("id"));
    }
}
