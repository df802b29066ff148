package com.obvalia.haowen.app.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;

public class MyShopActivityTest extends AppTest {

    @Test
    public void showcaseDeletesInEditModeAndBoughtLinkCopies() throws Exception {
        String[] seller = newUser("secret1");
        post(seller, "/api/v1/goods/append", "topic_id", "13", "content", "简历模板大全", "link", "https://pan.example/s/cv", "price", "19.9");
        String[] me = signedIn();
        backend.user(Integer.parseInt(me[2])).put("balance", 30.0);
        post(me, "/api/v1/goods/buygoods", "goods_id", lastGoods(seller).get("id").toString(), "pay_type", "3");
        post(me, "/api/v1/goods/append", "topic_id", "13", "content", "面试题集", "link", "https://pan.example/s/qa", "price", "9.9");
        post(me, "/api/v1/goods/append", "topic_id", "13", "content", "群面技巧", "link", "https://pan.example/s/group", "price", "0");
        Map<String, Object> group = lastGoods(me);

        // as the goods tab's menu opens it
        MyShopActivity mine = open(MyShopActivity.class, new Intent(context, MyShopActivity.class).putExtra("index", "dfas"));
        View screen = mine.getWindow().getDecorView();
        assertEquals(0, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
        View row = row(screen, "描述：群面技巧");
        assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl).getVisibility());
        click(mine, R.id.bianji);
        assertEquals("完成", ((TextView) mine.findViewById(R.id.bianji)).getText().toString());
        row = row(screen, "描述：群面技巧");
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
        click(row.findViewById(R.id.delete));
        assertEquals(true, group.get("deleted"));
        assertNull(row(screen, "描述：群面技巧"));
        assertNotNull(row(screen, "描述：面试题集"));

        click(find(mine.findViewById(R.id.tablayout), "购买商品"));
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.viewpager)).getCurrentItem());
        View bought = row(screen, "描述：简历模板大全");
        assertEquals("https://pan.example/s/cv", ((TextView) bought.findViewById(R.id.lianjie)).getText().toString());
        click(bought.findViewById(R.id.fz));
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pan.example/s/cv", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The list row under root that shows this text. */
    private static View row(View root, String text) {
        if (root instanceof ListView) {
            for (int k = 0; k < ((ListView) root).getChildCount(); k++)
                if (texts(((ListView) root).getChildAt(k)).contains(text)) return ((ListView) root).getChildAt(k);
        } else if (root instanceof android.view.ViewGroup) {
            for (int k = 0; k < ((android.view.ViewGroup) root).getChildCount(); k++) {
                View hit = row(((android.view.ViewGroup) root).getChildAt(k), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        return null;
    }

    private static Map<String, Object> lastGoods(String[] owner) {
        Map<String, Object> last = null;
        for (Map<String, Object> g : backend.tables.get("goods")) if (owner[2].equals(String.valueOf(g.get("user_id")))) last = g;
        return last;
    }

    private static JSONObject post(String[] user, String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int k = 0; k + 1 < form.length; k += 2) body.add(form[k], form[k + 1]);
        Request request = new Request.Builder().url(backend.url() + path).header("token", user[1]).post(body.build()).build();
        JSONObject reply = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        assertEquals(reply.toString(), 200, reply.getInt("result_code"));
        return reply;
    }
}
