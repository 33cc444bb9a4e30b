/*
 * Keeps a process-wide map of chat partners by username and draws their avatars from it. Saving
 * and lookup are synchronized on the class, so all threads share one consistent map. setUserAvatar
 * builds a full image URL and loads it through ImageUtil's callback, falling back to the default
 * avatar drawable.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cydanex.translator.Constant.BasicConfig;
import com.cydanex.translator.R;
import com.cydanex.translator.utils.ImageUtil;
import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class UserUtils {

    /**
     * Saving a user with an existing username replaces the earlier entry. A null user or a null
     * username is never stored.
     */
    private static final Map<String, User> users = new HashMap<String, User>();

    /** 保存聊天对方的信息(按 username) */
    public static synchronized void saveUserInfo(User user) {
        if (user != null && user.getUsername() != null) {
            users.put(user.getUsername(), user);
        }
    }

    private static synchronized User getUserInfo(String username) {
        return username == null ? null : users.get(username);
    }

    /** 设置用户头像，没有则用默认头像 */
    public static void setUserAvatar(Context context, String username, final ImageView imageView) {
        User user = getUserInfo(username);
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            String avatar = user.getAvatar();
            // Relative paths are joined to the image base, so "a.jpg" becomes SERVER_IMG_URL +
            // "a.jpg". Anything starting with "http" is used as given.
            String url = avatar.startsWith("http") ? avatar : BasicConfig.SERVER_IMG_URL + avatar;
            ImageUtil.setThumbnailView(url, imageView, context, new ImageUtil.ImageCallback() {
                @Override
                public void loadImage(Bitmap bitmap, String imagePath) {
                    // A null bitmap leaves whatever the view already shows.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }, false);
        } else {
            imageView.setImageResource(R.drawable.default_avatar);
        }
    }
}
