/*
 * Fills in and publishes a goods listing through the publish screen, then checks the stored
 * backend row and the public topic listing. Category and price come from wheel pickers, content
 * and link from text fields, and cover pictures from three image slots. The other tests check
 * which missing field the form refuses first, and that a refused form stores nothing.
 */
package com.obvalia.haowen.app.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class PushShopActivityTest extends AppTest {

    @Test
    public void publishedGoodsShowInTheirTopic() throws Exception {
        String[] me = signedIn();
        // as the goods tab's add button opens it
        PushShopActivity push = open(PushShopActivity.class);

        click(push, R.id.name);
        pickOnWheel(5);
        // Wheel index 5 on the category picker is 法律, which is stored as topic 16.
        assertEquals("法律", ((TextView) push.findViewById(R.id.name)).getText().toString());
        ((EditText) push.findViewById(R.id.content)).setText("民法典案例精讲");
        ((EditText) push.findViewById(R.id.lianjie)).setText("https://pan.example/s/civil");
        click(push, R.id.price);
        pickOnWheel(2);
        // Wheel index 2 on the price picker is 19.9.
        assertEquals("19.9", ((TextView) push.findViewById(R.id.price)).getText().toString());

        int[] slots = {R.id.img1, R.id.img2, R.id.img3};
        // Each slot must be visible by the time the previous one has been filled, so all three
        // covers can be picked in turn.
        for (int k = 0; k < 3; k++) {
            assertEquals(View.VISIBLE, push.findViewById(slots[k]).getVisibility());
            pickPicture(push, slots[k]);
        }
        click(push, R.id.go);
        assertTrue(push.isFinishing());

        Map<String, Object> goods = null;
        // The last goods row owned by this user is taken as the one just published.
        for (Map<String, Object> g : backend.tables.get("goods")) if (me[2].equals(String.valueOf(g.get("user_id")))) goods = g;
        assertEquals("16", String.valueOf(goods.get("topic_id")));
        assertEquals("19.9", goods.get("price"));
        assertEquals("https://pan.example/s/civil", goods.get("link"));
        for (String cover : new String[]{"cover_img01", "cover_img02", "cover_img03"})
            assertTrue(cover, String.valueOf(goods.get(cover)).startsWith("http"));
        // An empty token reads the topic the way any visitor would; the new goods must be first on
        // page 1.
        JSONObject first = call("", "GET", "goods/getgoodslists?topic_id=16&page=1&per_page=10").getJSONArray("data").getJSONObject(0);
        assertEquals("民法典案例精讲", first.getString("content"));
    }

    @Test
    public void emptyFieldsAndUnpickedPriceAreRefused() throws Exception {
        signedIn();
        PushShopActivity push = open(PushShopActivity.class);
        // With everything empty, the content is refused first, then the link, then the price, each
        // only after the earlier field has been filled.
        click(push, R.id.go);
        assertEquals("请输入商品介绍", toast());
        ((EditText) push.findViewById(R.id.content)).setText("民法典案例精讲");
        click(push, R.id.go);
        assertEquals("请输入商品下载链接", toast());
        ((EditText) push.findViewById(R.id.lianjie)).setText("https://pan.example/s/civil");
        click(push, R.id.go);
        assertEquals("请选择商品价格", toast());
        assertFalse(push.isFinishing());
    }

    @Test
    public void anUnpickedCategoryIsRefused() throws Exception {
        String[] me = signedIn();
        PushShopActivity push = open(PushShopActivity.class);
        ((EditText) push.findViewById(R.id.content)).setText("民法典案例精讲");
        ((EditText) push.findViewById(R.id.lianjie)).setText("https://pan.example/s/civil");
        click(push, R.id.price);
        pickOnWheel(2);
        // With content, link and price filled but no category, the submit is refused, and no goods
        // row for this user reaches the backend.
        click(push, R.id.go);
        assertEquals("请选择商品分类", toast());
        assertFalse(push.isFinishing());
        assertTrue(backend.tables.get("goods").stream().noneMatch(g -> me[2].equals(String.valueOf(g.get("user_id")))));
    }
}
