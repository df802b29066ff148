/*
 * Submits an education or industry proof picture from the certification menu, then checks how the
 * status screen words each review state. To set a review result, the test edits the user's auth
 * map in the backend directly. It then reopens the status screen with the same intent and reads
 * the new wording.
 */
package com.obvalia.haowen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.obvalia.haowen.app.AppTest;
import com.obvalia.haowen.app.R;

import java.util.Map;

import org.junit.Test;

/** Job 3: certification, from MyRenZhengActivity to XinXiActivity (type 1 education, 2 industry). */
@SuppressWarnings("unchecked")
public class XinXiActivityTest extends AppTest {

    @Test
    public void educationProofIsUploadedThenShowsPendingAndARejectionWithItsReason() throws Exception {
        Map<String, Object> user = backend.user(Integer.parseInt(signedIn()[2]));
        Intent intent = submitProof(R.id.xueli, "学历认证");
        Map<String, Object> auth = (Map<String, Object>) user.get("edu_auth");
        assertTrue(String.valueOf(auth.get("auth_img")).contains("/uploads/"));

        XinXiActivity screen = open(XinXiActivity.class, intent);
        // With no review status set yet, the screen shows the pending text and hides go.
        assertEquals("你的认证正在审核中，请耐心等待", text(screen, R.id.content));
        assertEquals(View.GONE, screen.findViewById(R.id.go).getVisibility());

        Map<String, Object> log = (Map<String, Object>) auth.get("check_log");
        // Status 2 is shown as a rejection, with check_content appended after the fixed prefix.
        log.put("check_status", "2");
        log.put("check_content", "照片不清晰");
        assertEquals("您的认证被拒绝，原因是： 照片不清晰", text(open(XinXiActivity.class, intent), R.id.content));
    }

    @Test
    public void industryProofIsUploadedThenShowsApproved() throws Exception {
        Map<String, Object> user = backend.user(Integer.parseInt(signedIn()[2]));
        Intent intent = submitProof(R.id.zhiye, "行业认证");
        Map<String, Object> auth = (Map<String, Object>) user.get("job_auth");
        assertTrue(String.valueOf(auth.get("auth_img")).contains("/uploads/"));

        ((Map<String, Object>) auth.get("check_log")).put("check_status", "1");
        assertEquals("审核通过", text(open(XinXiActivity.class, intent), R.id.content));
    }

    /** Picks the kind on MyRenZhengActivity, uploads a picture and submits it; returns the XinXiActivity intent. */
    private Intent submitProof(int kind, String title) throws Exception {
        MyRenZhengActivity choose = open(MyRenZhengActivity.class); // as MineFragment starts it
        click(choose, kind);
        Intent intent = nextStarted(choose);
        XinXiActivity screen = open(XinXiActivity.class, intent);
        assertEquals(title, text(screen, R.id.titler));

        pickPicture(screen, R.id.img);
        // go appears only after a picture has been picked; tapping it uploads the picture and
        // closes the screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.go).getVisibility());
        click(screen, R.id.go);
        assertTrue(screen.isFinishing());
        return intent;
    }
}
