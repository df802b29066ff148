/*
 * Checks the paid-consultation form end to end. Validation toasts come in order for an empty
 * description, a missing topic and a missing price. A second row added to the list is filled
 * through the same wheel pickers. Submitting saves both rows to the backend's consults table and
 * finishes the screen. Reopening with the same Intent shows the saved rows again, the first in the
 * top fields and the second in the list.
 */
package com.obvalia.haowen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Job 4: opening paid consultation (KTFFZXActivity) as a certified user. */
public class KTFFZXActivityTest extends AppTest {

    @Test
    public void consultationRowsAreCheckedSubmittedAndReloaded() throws Exception {
        int uid = Integer.parseInt(signedIn()[2]);
        // is_auth is set to 1 in the backend before the screen loads, which marks the user as
        // certified.
        backend.user(uid).put("is_auth", 1);
        Intent intent = new Intent(context, KTFFZXActivity.class); // as MineFragment starts it
        KTFFZXActivity screen = open(KTFFZXActivity.class, intent);

        click(screen, R.id.go);
        assertEquals("经历（经验/教训）：描述：", toast());
        ((EditText) screen.findViewById(R.id.miaoshu)).setText("考研数学答疑");
        click(screen, R.id.go);
        assertEquals("请选择话题标签", toast());
        click(screen, R.id.biaoqian);
        // pickOnWheel returns the label it chose, and the field must then show that label.
        String topic = pickOnWheel(0);
        assertEquals(topic, text(screen, R.id.biaoqian));
        click(screen, R.id.go);
        assertEquals("请选择价格", toast());
        click(screen, R.id.jiage);
        String price = pickOnWheel(2);
        assertTrue(price, price.endsWith("/h"));
        assertEquals(price, text(screen, R.id.jiage));

        click(screen, R.id.add);
        View added = row(screen, 0);
        click(added.findViewById(R.id.biaoqian));
        String topic2 = pickOnWheel(1);
        // The row is looked up again after each pick rather than reusing the earlier view.
        click(row(screen, 0).findViewById(R.id.jiage));
        String price2 = pickOnWheel(3);
        added = row(screen, 0);
        assertEquals(topic2, text(added, R.id.biaoqian));
        EditText describe2 = added.findViewById(R.id.miaoshu);
        describe2.requestFocus();
        describe2.setText("编程入门路线");
        screen.findViewById(R.id.miaoshu).requestFocus();
        click(screen, R.id.go);
        assertTrue(screen.isFinishing());

        List<String> saved = new ArrayList<>();
        // Only this user's rows without a deleted mark count, in table order.
        for (Map<String, Object> c : backend.tables.get("consults")) {
            if (c.get("user_id").equals(uid) && c.get("deleted") == null) saved.add(c.get("describe") + " " + c.get("price"));
        }
        // Saved prices drop the /h suffix, so a picked price of X/h is stored as X.
        assertEquals(List.of("考研数学答疑 " + price.replace("/h", ""), "编程入门路线 " + price2.replace("/h", "")), saved);

        KTFFZXActivity again = open(KTFFZXActivity.class, intent);
        assertEquals("考研数学答疑", text(again, R.id.miaoshu));
        assertEquals(topic, text(again, R.id.biaoqian));
        assertEquals(price, text(again, R.id.jiage));
        View reloaded = row(again, 0);
        assertEquals(topic2, text(reloaded, R.id.biaoqian));
        // A reloaded list row shows the bare price, while the top field shows it with /h.
        assertEquals(price2.replace("/h", ""), text(reloaded, R.id.jiage));
        assertEquals("编程入门路线", text(reloaded, R.id.miaoshu));
    }

    /** Row i of the screen's list, after a layout pass. */
    private View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        // Idling the main looper for 100 ms lets the list lay out its children; the index is then
        // made relative to the first visible row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }
}
