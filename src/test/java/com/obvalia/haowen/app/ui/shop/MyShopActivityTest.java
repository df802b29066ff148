package com.obvalia.haowen.app.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;

import java.util.Map;

import org.junit.Test;

public class MyShopActivityTest extends AppTest {

    @Test
    public void showcaseDeletesInEditModeAndBoughtLinkCopies() throws Exception {
        String[] seller = newUser("secret1");
        callForData(seller[1], "POST", "goods/append", "topic_id", "13", "content", "简历模板大全", "link", "https://pan.example/s/cv", "price", "19.9");
        String[] me = signedIn();
        backend.user(Integer.parseInt(me[2])).put("balance", 30.0);
        callForData(me[1], "POST", "goods/buygoods", "goods_id", newestRow("goods", seller[2]).get("id").toString(), "pay_type", "3");
        for (int k = 0; k < 11; k++) callForData(me[1], "POST", "goods/append", "topic_id", "13", "content", "资料" + k, "link", "https://pan.example/s/" + k, "price", "1");
        callForData(me[1], "POST", "goods/append", "topic_id", "13", "content", "面试题集", "link", "https://pan.example/s/qa", "price", "9.9");
        callForData(me[1], "POST", "goods/append", "topic_id", "13", "content", "群面技巧", "link", "https://pan.example/s/group", "price", "0");
        Map<String, Object> group = newestRow("goods", me[2]);

        // as the goods tab's menu opens it
        MyShopActivity mine = open(MyShopActivity.class, new Intent(context, MyShopActivity.class).putExtra("index", "dfas"));
        View screen = mine.getWindow().getDecorView();
        assertEquals(0, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
        View row = listRow(screen, "描述：群面技巧");
        assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl).getVisibility());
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
        assertEquals(10, goods.getAdapter().getCount());
        assertNotNull(listRow(screen, "描述：面试题集"));

        click(findTextView(mine.findViewById(R.id.tablayout), "购买商品"));
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
        View bought = listRow(screen, "描述：简历模板大全");
        assertEquals("https://pan.example/s/cv", ((TextView) bought.findViewById(R.id.lianjie)).getText().toString());
        click(bought.findViewById(R.id.fz));
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pan.example/s/cv", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
