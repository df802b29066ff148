package com.obvalia.haowen.app.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.views.gdxz.view.ScrollPickerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PushShopActivityTest extends AppTest {

    @Test
    public void publishedGoodsShowInTheirTopic() throws Exception {
        String[] me = signedIn();
        // the album and camera permissions, granted before
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as the goods tab's add button opens it
        PushShopActivity push = open(PushShopActivity.class);

        click(push, R.id.name);
        pick(push, 5);
        assertEquals("法律", ((TextView) push.findViewById(R.id.name)).getText().toString());
        ((EditText) push.findViewById(R.id.content)).setText("民法典案例精讲");
        ((EditText) push.findViewById(R.id.lianjie)).setText("https://pan.example/s/civil");
        click(push, R.id.price);
        pick(push, 2);
        assertEquals("19.9", ((TextView) push.findViewById(R.id.price)).getText().toString());

        int[] slots = {R.id.img1, R.id.img2, R.id.img3};
        long tapped = 0;
        for (int k = 0; k < 3; k++) {
            assertEquals(View.VISIBLE, push.findViewById(slots[k]).getVisibility());
            // PictureSelector ignores a tap within 800 ms (wall clock) of the one before, as a user's taps are further apart
            Thread.sleep(Math.max(0, tapped + 850 - System.currentTimeMillis()));
            tapped = System.currentTimeMillis();
            click(push, slots[k]);
            ShadowActivity.IntentForResult gallery = shadowOf(push).getNextStartedActivityForResult();
            assertNotNull("gallery " + k, gallery);
            shadowOf(push).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picture("cover" + k)))));
            settle();
        }
        click(push, R.id.go);
        assertTrue(push.isFinishing());

        Map<String, Object> goods = null;
        for (Map<String, Object> g : backend.tables.get("goods")) if (me[2].equals(String.valueOf(g.get("user_id")))) goods = g;
        assertEquals("16", String.valueOf(goods.get("topic_id")));
        assertEquals("19.9", goods.get("price"));
        assertEquals("https://pan.example/s/civil", goods.get("link"));
        for (String cover : new String[]{"cover_img01", "cover_img02", "cover_img03"})
            assertTrue(cover, String.valueOf(goods.get(cover)).startsWith("http"));
        JSONObject first = new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url(backend.url() + "/api/v1/goods/getgoodslists?topic_id=16&page=1&per_page=10").build()).execute().body().string())
                .getJSONArray("data").getJSONObject(0);
        assertEquals("民法典案例精讲", first.getString("content"));
    }

    @Test
    public void emptyFieldsAndUnpickedPriceAreRefused() throws Exception {
        signedIn();
        PushShopActivity push = open(PushShopActivity.class);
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

    /** Turns the open picker's wheel down by rows and confirms. */
    private void pick(Activity screen, int rows) {
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ScrollPickerView wheel = popup.getContentView().findViewById(R.id.listview);
        wheel.smoothScrollBy(0, rows * wheel.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(popup.getContentView().findViewById(R.id.yes));
    }

    /** A small PNG the picker hands back as the compressed file. */
    private static LocalMedia picture(String name) throws Exception {
        File file = File.createTempFile(name, ".png");
        Files.write(file.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setCompressPath(file.getPath());
        media.setCompressed(true);
        return media;
    }
}
