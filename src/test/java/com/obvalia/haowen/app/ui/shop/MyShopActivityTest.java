/*
 * Covers the my-goods screen and the row adapter it shares with the goods tab. The screen has two
 * tabs: the showcase of goods the user published and the goods the user bought. Data is seeded
 * through the backend API with callForData, and the screen is then opened with the extra the goods
 * tab passes. Edit mode, toggled with bianji, shows a delete button on each row. A delete must
 * reach the backend and also change what the list holds.
 */
package com.obvalia.haowen.app.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.entitys.DataBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class MyShopActivityTest extends AppTest {

    @Test
    public void showcaseDeletesInEditModeAndBoughtLinkCopies() throws Exception {
        String[] seller = newUser("secret1");
        callForData(seller[1], "POST", "goods/append", "topic_id", "13", "content", "简历模板大全", "link", "https://pan.example/s/cv", "price", "19.9");
        String[] me = signedIn();
        // A balance of 30 covers the seller's 19.9 price for the purchase on the next line.
        backend.user(Integer.parseInt(me[2])).put("balance", 30.0);
        callForData(me[1], "POST", "goods/buygoods", "goods_id", newestRow("goods", seller[2]).get("id").toString(), "pay_type", "3");
        // These eleven goods plus the two added below give the user 13 goods of their own, the
        // total expected after loading more.
        for (int k = 0; k < 11; k++) callForData(me[1], "POST", "goods/append", "topic_id", "13", "content", "资料" + k, "link", "https://pan.example/s/" + k, "price", "1");
        callForData(me[1], "POST", "goods/append", "topic_id", "13", "content", "面试题集", "link", "https://pan.example/s/qa", "price", "9.9");
        callForData(me[1], "POST", "goods/append", "topic_id", "13", "content", "群面技巧", "link", "https://pan.example/s/group", "price", "0");
        Map<String, Object> group = newestRow("goods", me[2]);

        // as the goods tab's menu opens it
        MyShopActivity mine = open(MyShopActivity.class, new Intent(context, MyShopActivity.class).putExtra("index", "dfas"));
        View screen = mine.getWindow().getDecorView();
        assertEquals(0, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
        // The newest goods, 群面技巧, is on the first page. Outside edit mode its delete and rl parts
        // are hidden.
        View row = listRow(screen, "描述：群面技巧");
        assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl).getVisibility());
        // The row's parent is the list itself, used below for paging and counting.
        AdapterView<?> goods = (AdapterView<?>) row.getParent();
        pullToLoadMore(goods);
        assertEquals(13, goods.getAdapter().getCount());
        click(mine, R.id.bianji);
        assertEquals("完成", ((TextView) mine.findViewById(R.id.bianji)).getText().toString());
        row = listRow(screen, "描述：群面技巧");
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        click(row.findViewById(R.id.delete));
        assertEquals(true, group.get("deleted"));
        assertNull(listRow(screen, "描述：群面技巧"));
        // After the delete the list holds 10 goods, a single page, rather than the 12 that remain;
        // 面试题集 must still be among them.
        assertEquals(10, goods.getAdapter().getCount());
        assertNotNull(listRow(screen, "描述：面试题集"));

        // Switching tabs by the tab's text moves the pager to page 1, the bought goods, where the
        // full link is shown.
        click(findTextView(mine.findViewById(R.id.tablayout), "购买商品"));
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
        View bought = listRow(screen, "描述：简历模板大全");
        assertEquals("https://pan.example/s/cv", ((TextView) bought.findViewById(R.id.lianjie)).getText().toString());
        click(bought.findViewById(R.id.fz));
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // fz puts the link text on the system clipboard.
        assertEquals("https://pan.example/s/cv", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void showcaseEmptiesWhenItsLastGoodsIsGone() throws Exception {
        String[] me = signedIn();
        callForData(me[1], "POST", "goods/append", "topic_id", "13", "content", "笔试真题", "link", "https://pan.example/s/exam", "price", "1");
        MyShopActivity mine = open(MyShopActivity.class, new Intent(context, MyShopActivity.class).putExtra("index", "dfas"));
        View screen = mine.getWindow().getDecorView();
        AdapterView<?> goods = (AdapterView<?>) listRow(screen, "描述：笔试真题").getParent();

        // taken down from another device, then the user refreshes
        callForData(me[1], "DELETE", "goods/" + newestRow("goods", me[2]).get("id") + "/delete");
        // A refresh after a delete made elsewhere must drop the last goods, leaving an empty list
        // rather than the stale row.
        pullToRefresh(goods);
        assertEquals(0, goods.getAdapter().getCount());
        assertNull(listRow(screen, "描述：笔试真题"));

        // deleted here in edit mode
        callForData(me[1], "POST", "goods/append", "topic_id", "13", "content", "行测速算", "link", "https://pan.example/s/calc", "price", "1");
        // The new goods appears only after a refresh. Deleting it in edit mode must leave the list
        // empty again.
        pullToRefresh(goods);
        click(mine, R.id.bianji);
        click(listRow(screen, "描述：行测速算").findViewById(R.id.delete));
        assertEquals(true, newestRow("goods", me[2]).get("deleted"));
        assertEquals(0, goods.getAdapter().getCount());
        assertNull(listRow(screen, "描述：行测速算"));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnGoods() {
        MyShopActivity mine = open(MyShopActivity.class);
        DataBean bought = new DataBean();
        bought.topic_name = "求职";
        bought.content = "简历模板";
        bought.price = "19.9";
        bought.link = "https://pan.example/s/cv";
        // A second, blank DataBean is included so row 0's view can be rebound to it.
        ShopListAdapter adapter = new ShopListAdapter(mine, new ArrayList<>(Arrays.asList(bought, new DataBean())), 3);
        ListView parent = new ListView(mine);
        View row = adapter.getView(0, null, parent);
        assertTrue(texts(row).containsAll(Arrays.asList("求职", "描述：简历模板", "¥19.9", "https://pan.example/s/cv")));

        // the same row view bound to goods without a name, description, price or link
        assertSame(row, adapter.getView(1, row, parent));
        for (int id : new int[]{R.id.jineng, R.id.miaoshu, R.id.price, R.id.lianjie}) assertEquals("", text(row, id));
    }
}
