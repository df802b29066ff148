package com.obvalia.haowen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.obvalia.haowen.app.views.gdxz.view.ScrollPickerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 4: opening paid consultation (KTFFZXActivity) as a certified user. */
public class KTFFZXActivityTest extends AppTest {

    @Test
    public void consultationRowsAreCheckedSubmittedAndReloaded() throws Exception {
        int uid = Integer.parseInt(signedIn()[2]);
        backend.user(uid).put("is_auth", 1);
        Intent intent = new Intent(context, KTFFZXActivity.class); // as MineFragment starts it
        KTFFZXActivity screen = open(KTFFZXActivity.class, intent);

        click(screen, R.id.go);
        assertEquals("经历（经验/教训）：描述：", toast());
        ((EditText) screen.findViewById(R.id.miaoshu)).setText("考研数学答疑");
        click(screen, R.id.go);
        assertEquals("请选择话题标签", toast());
        click(screen, R.id.biaoqian);
        String topic = pick(0);
        assertEquals(topic, text(screen, R.id.biaoqian));
        click(screen, R.id.go);
        assertEquals("请选择价格", toast());
        click(screen, R.id.jiage);
        String price = pick(2);
        assertTrue(price, price.endsWith("/h"));
        assertEquals(price, text(screen, R.id.jiage));

        click(screen, R.id.add);
        View added = row(screen, 0);
        click(added.findViewById(R.id.biaoqian));
        String topic2 = pick(1);
        click(row(screen, 0).findViewById(R.id.jiage));
        String price2 = pick(3);
        added = row(screen, 0);
        assertEquals(topic2, text(added, R.id.biaoqian));
        EditText describe2 = added.findViewById(R.id.miaoshu);
        describe2.requestFocus();
        describe2.setText("编程入门路线");
        screen.findViewById(R.id.miaoshu).requestFocus();
        click(screen, R.id.go);
        assertTrue(screen.isFinishing());

        List<String> saved = new ArrayList<>();
        for (Map<String, Object> c : backend.tables.get("consults")) {
            if (c.get("user_id").equals(uid) && c.get("deleted") == null) saved.add(c.get("describe") + " " + c.get("price"));
        }
        assertEquals(List.of("考研数学答疑 " + price.replace("/h", ""), "编程入门路线 " + price2.replace("/h", "")), saved);

        KTFFZXActivity again = open(KTFFZXActivity.class, intent);
        assertEquals("考研数学答疑", text(again, R.id.miaoshu));
        assertEquals(topic, text(again, R.id.biaoqian));
        assertEquals(price, text(again, R.id.jiage));
        View reloaded = row(again, 0);
        assertEquals(topic2, text(reloaded, R.id.biaoqian));
        assertEquals(price2.replace("/h", ""), text(reloaded, R.id.jiage));
        assertEquals("编程入门路线", text(reloaded, R.id.miaoshu));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i of the screen's list, after a layout pass. */
    private View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Turns the open picker wheel by rows, confirms, and returns the text it stood on. */
    private String pick(int rows) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ScrollPickerView wheel = popup.getContentView().findViewById(R.id.listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        wheel.smoothScrollBy(0, rows * ((ScrollPickerAdapter<?>) wheel.getAdapter()).getItemHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View middle = wheel.findChildViewUnder(wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        String chosen = ((TextView) middle).getText().toString();
        click(popup.getContentView().findViewById(R.id.yes));
        assertFalse(popup.isShowing());
        return chosen;
    }
}
