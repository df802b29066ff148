/*
 * Drives the profile screen and the education and job screens it opens for a signed-in user,
 * checking both the widgets and the matching fields of that user's backend row. Each test goes the
 * same way: open the screen as the mine tab would, edit, save with the screen's own button, then
 * open a fresh copy and check that the saved values come back. A child screen's result reaches the
 * profile only when the test hands it back explicitly. List rows are read through row, which first
 * lets a layout pass run.
 */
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
import android.widget.TextView;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Job 2: personal data, with the self-description, education and job screens it opens. */
public class PersonalDataActivityTest extends AppTest {

    @Test
    public void editModeSavesProfileAvatarAndSelfDescription() throws Exception {
        // signedIn returns an array whose third entry is the user id as text, used here to look up
        // the backend row; the second entry is the token that call and callForData take.
        String[] user = signedIn();
        Map<String, Object> row = backend.user(Integer.parseInt(user[2]));
        // as MineFragment starts it
        PersonalDataActivity screen = open(PersonalDataActivity.class);
        TextView xiugai = screen.findViewById(R.id.xiugai);
        EditText name = screen.findViewById(R.id.name);
        assertEquals(row.get("nickname"), text(screen, R.id.name2));
        // Outside edit mode the sex field takes no clicks. Edit mode is entered through xiugai,
        // whose label then reads 完成.
        assertFalse(screen.findViewById(R.id.sex).isClickable());

        click(xiugai);
        assertEquals("完成", xiugai.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("新昵称");
        ((EditText) screen.findViewById(R.id.jianjie)).setText("每天进步一点");
        click(screen, R.id.sex);
        // Wheel index 1 on the sex picker is 女, which the save below stores as sex 2; index 2 on
        // the identity picker is 大学在读.
        assertEquals("女", pickOnWheel(1));
        click(screen, R.id.shengfen);
        assertEquals("大学在读", pickOnWheel(2));
        assertEquals("女", text(screen, R.id.sex));
        assertEquals("大学在读", text(screen, R.id.shengfen));

        pickPicture(screen, R.id.headerimg);
        // The avatar is checked before 完成 is tapped, so the upload must happen as soon as the
        // picture is picked.
        assertTrue(String.valueOf(row.get("headimgurl")).contains("/uploads/"));

        click(screen, R.id.zishu);
        // The captured intent is used twice: once to open the child screen and once to deliver the
        // child's result back to the profile.
        Intent toZiShu = nextStarted(screen);
        ZiShuActivity ziShu = open(ZiShuActivity.class, toZiShu);
        ((EditText) ziShu.findViewById(R.id.edit)).setText("喜欢数学和编程");
        click(ziShu, R.id.go);
        assertTrue(ziShu.isFinishing());
        // Robolectric does not return a finished child's result by itself, so its result code and
        // intent are passed to the profile here, as the system would on return.
        shadowOf(screen).receiveResult(toZiShu, shadowOf(ziShu).getResultCode(), shadowOf(ziShu).getResultIntent());

        // Tapping 完成 saves everything gathered in edit mode and switches the label back to 修改; the
        // row fields are expected to change only after this.
        click(xiugai);
        assertEquals("修改", xiugai.getText().toString());
        assertEquals(View.GONE, name.getVisibility());
        assertEquals("新昵称", row.get("nickname"));
        assertEquals("每天进步一点", row.get("signature"));
        assertEquals(2, row.get("sex"));
        assertEquals("大学在读", row.get("identity"));
        assertEquals("喜欢数学和编程", row.get("self_description"));

        // A new instance must show the values loaded back from the backend, not the values left in
        // the first screen's widgets.
        PersonalDataActivity again = open(PersonalDataActivity.class);
        assertEquals("新昵称", text(again, R.id.name2));
        assertEquals("每天进步一点", text(again, R.id.jianjie2));
        assertEquals("女", text(again, R.id.sex));
        assertEquals("大学在读", text(again, R.id.shengfen));
        assertEquals("喜欢数学和编程", text(again, R.id.zishu));
    }

    @Test
    public void educationRowsAreSavedAndReloadedAndAnUnpickedEducationIsRefused() throws Exception {
        String[] user = signedIn();
        PersonalDataActivity profile = open(PersonalDataActivity.class);
        click(profile, R.id.jiaoyujingli);
        Intent intent = nextStarted(profile);
        XueLiRZActivity screen = open(XueLiRZActivity.class, intent);

        // Saving with no degree picked is refused with a toast, and the screen stays open.
        click(screen, R.id.go);
        assertEquals("请选择你的学历", toast());
        assertFalse(screen.isFinishing());

        click(screen, R.id.xueli);
        assertEquals("本科", pickOnWheel(3));
        // Picking 本科 (wheel index 3) makes the xuewei field appear.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.xuewei).getVisibility());
        ((EditText) screen.findViewById(R.id.school)).setText("清华大学");
        ((EditText) screen.findViewById(R.id.zhuanye)).setText("数学");
        // add appends an extra education row, which shows 请选择 until its own wheel is used.
        click(screen, R.id.add);
        View added = row(screen, 0);
        assertEquals("请选择", text(added, R.id.xueli));
        click(added.findViewById(R.id.xueli));
        assertEquals("硕士", pickOnWheel(4));
        // The row view is looked up again after the pick, because the list may rebind or replace
        // it.
        added = row(screen, 0);
        assertEquals("硕士", text(added, R.id.xueli));
        // Typing into the row and then moving focus to the main school field is what gets the
        // row's text into its data before go is tapped.
        type(added.findViewById(R.id.school), "北京大学", screen.findViewById(R.id.school));
        click(screen, R.id.go);
        assertTrue(screen.isFinishing());

        XueLiRZActivity again = open(XueLiRZActivity.class, intent);
        assertEquals("本科", text(again, R.id.xueli));
        assertEquals("清华大学", text(again, R.id.school));
        assertEquals("数学", text(again, R.id.zhuanye));
        assertEquals("硕士", text(row(again, 0), R.id.xueli));
        assertEquals("北京大学", text(row(again, 0), R.id.school));
        // Two entries are stored: the main one from the top fields and the added row.
        assertEquals(2, ((List<?>) backend.user(Integer.parseInt(user[2])).get("education")).size());
    }

    @Test
    public void jobRowsAreSavedAndReloadedAndAnUnpickedIndustryIsRefused() throws Exception {
        String[] user = signedIn();
        PersonalDataActivity profile = open(PersonalDataActivity.class);
        click(profile, R.id.zhiyejingli);
        Intent intent = nextStarted(profile);
        ZhiYeActivity screen = open(ZhiYeActivity.class, intent);

        ((EditText) screen.findViewById(R.id.name)).setText("好问科技");
        ((EditText) screen.findViewById(R.id.zhiwei)).setText("工程师");
        click(screen, R.id.go);
        // As with education, a missing industry is refused even though the company and position
        // are filled in.
        assertEquals("请选择你的行业", toast());
        assertFalse(screen.isFinishing());

        click(screen, R.id.hangye);
        String industry = pickOnWheel(1);
        assertEquals(industry, text(screen, R.id.hangye));
        click(screen, R.id.add);
        click(row(screen, 0).findViewById(R.id.hangye));
        String industry2 = pickOnWheel(2);
        View added = row(screen, 0);
        assertEquals(industry2, text(added, R.id.hangye));
        // Each field in the added row is typed and then left by moving focus, so both values are
        // in place before saving.
        type(added.findViewById(R.id.name), "某银行", added.findViewById(R.id.zhiwei));
        type(added.findViewById(R.id.zhiwei), "分析师", screen.findViewById(R.id.name));
        click(screen, R.id.go);
        assertTrue(screen.isFinishing());

        ZhiYeActivity again = open(ZhiYeActivity.class, intent);
        assertEquals(industry, text(again, R.id.hangye));
        assertEquals("好问科技", text(again, R.id.name));
        assertEquals("工程师", text(again, R.id.zhiwei));
        assertEquals(industry2, text(row(again, 0), R.id.hangye));
        assertEquals("某银行", text(row(again, 0), R.id.name));
        assertEquals("分析师", text(row(again, 0), R.id.zhiwei));
        // Two jobs are stored: the top fields and the added row.
        assertEquals(2, ((List<?>) backend.user(Integer.parseInt(user[2])).get("jobs")).size());
    }

    /** Row i of the screen's list, after a layout pass. */
    private View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.listview);
        // Running the main looper for 100 ms lets a pending layout place the rows before they are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only the views on screen, so the adapter position is shifted by the
        // first visible position; with the list at the top, row 0 is child 0.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Types into a field, then moves the focus on, as a user tapping the next field. */
    private void type(View field, String text, View next) {
        field.requestFocus();
        ((EditText) field).setText(text);
        // Focus leaves the field after typing, so code that reads the text when the field loses
        // focus sees the new value; settle then runs whatever that queued.
        next.requestFocus();
        settle();
    }

}
