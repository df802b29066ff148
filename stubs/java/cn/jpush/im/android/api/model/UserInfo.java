// Stand-in for JMessage's UserInfo: a snapshot of one user of the in-memory IM service (LocalStore).
package cn.jpush.im.android.api.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

public class UserInfo {

    /** Fields that JMessageClient.updateMyInfo can push. */
    public enum Field {
        nickname
    }

    private final long userId;
    private final String userName;
    private String nickname = "";
    String avatarPath;

    UserInfo(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    UserInfo copy() {
        UserInfo c = new UserInfo(userId, userName);
        c.nickname = nickname;
        c.avatarPath = avatarPath;
        return c;
    }

    public long getUserID() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** "" when none was set. */
    public String getNickname() {
        return nickname;
    }

    /** Changes this snapshot only; JMessageClient.updateMyInfo stores it. */
    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    /** 0 with the decoded avatar file, or 871311 when no avatar was set (or it can't be read). */
    public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
        final Bitmap bitmap = avatarPath == null ? null : BitmapFactory.decodeFile(avatarPath);
        LocalStore.post(() -> {
            if (bitmap != null) {
                callback.gotResult(0, "Success", bitmap);
            } else {
                callback.gotResult(LocalStore.NO_AVATAR, "User avatar not specified", null);
            }
        });
    }

    @Override
    public String toString() {
        return "UserInfo{" + userName + ", " + nickname + "}";
    }
}
