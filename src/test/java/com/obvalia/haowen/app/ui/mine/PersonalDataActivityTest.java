package com.obvalia.haowen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;
import com.obvalia.haowen.app.views.gdxz.adapter.ScrollPickerAdapter;
import com.obvalia.haowen.app.views.gdxz.view.ScrollPickerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 2: personal data, with the self-description, education and job screens it opens. */
public class PersonalDataActivityTest extends AppTest {

    @Test
    public void editModeSavesProfileAvatarAndSelfDescription() throws Exception {
        String[] user = signedIn();
        Map<String, Object> row = backend.user(Integer.parseInt(user[2]));
        // as MineFragment starts it
        PersonalDataActivity screen = open(PersonalDataActivity.class);
        TextView xiugai = screen.findViewById(R.id.xiugai);
        EditText name = screen.findViewById(R.id.name);
        assertEquals(row.get("nickname"), text(screen, R.id.name2));
        assertFalse(screen.findViewById(R.id.sex).isClickable());

        click(xiugai);
        assertEquals("完成", xiugai.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("新昵称");
        ((EditText) screen.findViewById(R.id.jianjie)).setText("每天进步一点");
        click(screen, R.id.sex);
        assertEquals("女", pick(1));
        click(screen, R.id.shengfen);
        assertEquals("大学在读", pick(2));
        assertEquals("女", text(screen, R.id.sex));
        assertEquals("大学在读", text(screen, R.id.shengfen));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(screen, R.id.headerimg);
        answerPictureSelector(screen);
        assertTrue(String.valueOf(row.get("headimgurl")).contains("/uploads/"));

        click(screen, R.id.zishu);
        Intent toZiShu = nextStarted(screen);
        ZiShuActivity ziShu = open(ZiShuActivity.class, toZiShu);
        ((EditText) ziShu.findViewById(R.id.edit)).setText("喜欢数学和编程");
        click(ziShu, R.id.go);
        assertTrue(ziShu.isFinishing());
        shadowOf(screen).receiveResult(toZiShu, shadowOf(ziShu).getResultCode(), shadowOf(ziShu).getResultIntent());

        click(xiugai);
        assertEquals("修改", xiugai.getText().toString());
        assertEquals(View.GONE, name.getVisibility());
        assertEquals("新昵称", row.get("nickname"));
        assertEquals("每天进步一点", row.get("signature"));
        assertEquals(2, row.get("sex"));
        assertEquals("大学在读", row.get("identity"));
        assertEquals("喜欢数学和编程", row.get("self_description"));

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

        click(screen, R.id.go);
        assertEquals("请选择你的学历", toast());
        assertFalse(screen.isFinishing());

        click(screen, R.id.xueli);
        assertEquals("本科", pick(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.xuewei).getVisibility());
        ((EditText) screen.findViewById(R.id.school)).setText("清华大学");
        ((EditText) screen.findViewById(R.id.zhuanye)).setText("数学");
        click(screen, R.id.add);
        View added = row(screen, 0);
        assertEquals("请选择", text(added, R.id.xueli));
        click(added.findViewById(R.id.xueli));
        assertEquals("硕士", pick(4));
        added = row(screen, 0);
        assertEquals("硕士", text(added, R.id.xueli));
        type(added.findViewById(R.id.school), "北京大学", screen.findViewById(R.id.school));
        click(screen, R.id.go);
        assertTrue(screen.isFinishing());

        XueLiRZActivity again = open(XueLiRZActivity.class, intent);
        assertEquals("本科", text(again, R.id.xueli));
        assertEquals("清华大学", text(again, R.id.school));
        assertEquals("数学", text(again, R.id.zhuanye));
        assertEquals("硕士", text(row(again, 0), R.id.xueli));
        assertEquals("北京大学", text(row(again, 0), R.id.school));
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
        assertEquals("请选择你的行业", toast());
        assertFalse(screen.isFinishing());

        click(screen, R.id.hangye);
        String industry = pick(1);
        assertEquals(industry, text(screen, R.id.hangye));
        click(screen, R.id.add);
        click(row(screen, 0).findViewById(R.id.hangye));
        String industry2 = pick(2);
        View added = row(screen, 0);
        assertEquals(industry2, text(added, R.id.hangye));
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
        assertEquals(2, ((List<?>) backend.user(Integer.parseInt(user[2])).get("jobs")).size());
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

    /** Types into a field, then moves the focus on, as a user tapping the next field. */
    private void type(View field, String text, View next) {
        field.requestFocus();
        ((EditText) field).setText(text);
        next.requestFocus();
        settle();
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

    /** Answers the PictureSelector the screen started with one picked PNG. */
    private void answerPictureSelector(Activity screen) throws Exception {
        Intent started = nextStarted(screen);
        File png = File.createTempFile("picked", ".png");
        Files.write(png.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        media.setCompressPath(png.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked));
        settle();
    }
}
